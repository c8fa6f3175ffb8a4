package app.weather;

/** Forecast day counted from the server's start date (DAY_ONE). */
public enum ForecastDay {
    NONE, CURRENT, DAY_ONE, DAY_TWO, DAY_THREE, DAY_FOUR, DAY_FIVE, DAY_SIX, DAY_SEVEN, DAY_EIGHT, DAY_NINE,
    DAY_TEN, DAY_ELEVEN, DAY_TWELVE, DAY_THIRTEEN, DAY_FOURTEEN, DAY_FIFTEEN;

    /** 0 gives DAY_ONE up to 14 for DAY_FIFTEEN; any other index gives null. */
    public static ForecastDay fromIndex(int index) {
        if (index < 0 || index > 14) {
            return null;
        }
        // The index is an offset from DAY_ONE; for example, 2 gives DAY_THREE. The 0..14 bound
        // keeps it within the fifteen day constants.
        return values()[DAY_ONE.ordinal() + index];
    }

    /** Days after the start date: 0 for DAY_ONE (and for CURRENT and NONE). */
    public int getDayOffset() {
        // max keeps CURRENT and NONE, which come before DAY_ONE, from giving a negative offset.
        return Math.max(0, ordinal() - DAY_ONE.ordinal());
    }
}
