/*
 * Filters WeatherLocation entries by name, ignoring case and accents. Each name is normalized once
 * in the constructor and cached in a map. The filter normalizes the query the same way, keeps the
 * locations whose cached name contains it, and publishes the matches by replacing the adapter's
 * contents.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.bralevex.calendardc.bean.WeatherLocation;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceAdapter extends ArrayAdapter<WeatherLocation> {

    private final List<WeatherLocation> originalList;
    private List<WeatherLocation> filteredList;
    /**
     * The cache is filled only in the constructor and is keyed by the location objects, so lookups
     * rely on the WeatherLocation instances from the original list.
     */
    private final Map<WeatherLocation, String> normalizedNames = new HashMap<>();

    public ProvinceAdapter(Context context, List<WeatherLocation> list) {
        // Three separate copies are made: the adapter's displayed list, originalList as the fixed
        // source for every filter pass, and filteredList with the last published result.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(list));
        this.originalList = new ArrayList<>(list);
        this.filteredList = new ArrayList<>(list);
        for (WeatherLocation pr : list) {
            normalizedNames.put(pr, normalize(pr.getName()));
        }
    }

    private static String normalize(String text) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // then removes the marks. For example, "Huế" becomes "hue", so a query "hue" matches it.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A null or empty query restores the whole original list.
                if (constraint == null || constraint.length() == 0) {
                    results.values = new ArrayList<>(originalList);
                    results.count = originalList.size();
                    return results;
                }

                String query = normalize(constraint.toString());
                List<WeatherLocation> matched = new ArrayList<>();
                for (WeatherLocation pr : originalList) {
                    // This is a substring test, so the query "ha" matches any name that contains
                    // "ha" anywhere after normalization.
                    if (normalizedNames.get(pr).contains(query)) {
                        matched.add(pr);
                    }
                }

                results.values = matched;
                results.count = matched.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredList = (List<WeatherLocation>) results.values;
                // clear and addAll replace the displayed rows with the filter result.
                clear();
                addAll(filteredList);
                notifyDataSetChanged();
            }
        };
    }
}
