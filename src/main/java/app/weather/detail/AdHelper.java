package app.weather.detail;

/**
 * Where the ads go among the rows of an adapter: the first ad slot comes after {@code start} rows,
 * the next ones after every {@code spacing} rows, and each slot holds {@code interval} ads. A slot
 * is only made before a row that exists.
 */
public class AdHelper {

    private final AdAware adapter;
    private int start;
    private int spacing;
    private int interval = 1;

    public AdHelper(AdAware adapter) {
        this.adapter = adapter;
    }

    /**
     * Returns 0 when the delegate has no row at or after start.
     */
    private int getSlotCount() {
        int rows = adapter.getDelegateCount();
        if (rows <= start) {
            return 0;
        }
        // With spacing 0 there is a single slot, at start. For example, 8 rows with start 2 and
        // spacing 3 give (8 - 2 - 1) / 3 + 1 = 2 slots.
        return spacing > 0 ? (rows - start - 1) / spacing + 1 : 1;
    }

    /** Number of ads among the positions before {@code position}. */
    private int getAdsBefore(int position) {
        if (position < start) {
            return 0;
        }
        int slots = getSlotCount();
        // A block is one slot's ads plus the rows after it. With start 2, spacing 3 and interval 1
        // the list reads r r A r r r A r r r, with ads at positions 2 and 6. Because interval is
        // at least 1, block is never 0.
        int block = spacing + interval;
        int slot = (position - start) / block;
        // Past the last slot, the count stays at the total number of ads, so later positions map
        // straight to rows.
        if (slot >= slots) {
            return slots * interval;
        }
        return slot * interval + Math.min((position - start) % block, interval);
    }

    public int getAdCount() {
        return getSlotCount() * interval;
    }

    public boolean isAdPosition(int position) {
        // Position p holds an ad exactly when one more ad is counted before p + 1 than before p.
        return getAdsBefore(position + 1) > getAdsBefore(position);
    }

    /** Index of the ad at an ad position, counted from 0. */
    public int getAdIndex(int position) {
        return getAdsBefore(position);
    }

    public int toDelegatePosition(int position) {
        // Meaningful only where isAdPosition is false. In the example above, position 9 gives row
        // 7.
        return position - getAdsBefore(position);
    }

    public void setInterval(int interval) {
        // Clamped to at least 1 so that block (spacing + interval) can never be 0 and divide by
        // zero.
        this.interval = Math.max(1, interval);
    }

    public void setSpacing(int spacing) {
        this.spacing = Math.max(0, spacing);
    }

    public void setStart(int start) {
        this.start = Math.max(0, start);
    }
}
