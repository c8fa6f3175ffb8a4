package app.weather;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the city search lists: one label a row, with the city behind each label. The server
 * has already filtered the results, so the filter keeps every label.
 */
public class CityArrayAdapter extends ArrayAdapter<String> {
    private final List<String> labels = new ArrayList<>();
    private final List<CityItem> cities = new ArrayList<>();

    public CityArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Both lists are copied, so later changes to the caller's lists do not show. They must be the
     * same length and in the same order, because getItem(i) and getCity(i) describe the same row.
     */
    public void setCities(List<String> labels, List<CityItem> cities) {
        this.labels.clear();
        this.labels.addAll(labels);
        this.cities.clear();
        this.cities.addAll(cities);
    }

    /**
     * Throws IndexOutOfBoundsException when position is past the end of the city list.
     */
    public CityItem getCity(int position) {
        return cities.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from labels alone, so items added through ArrayAdapter's own add methods
        // are never shown.
        return labels.size();
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Every label passes whatever text was typed, and the results hold the adapter's
                // own list, not a copy.
                results.values = labels;
                results.count = labels.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
