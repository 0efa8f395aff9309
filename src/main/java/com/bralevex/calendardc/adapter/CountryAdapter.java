/*
 * Offers country suggestions that match typed text while ignoring accents and case. Each name is
 * normalised once in the constructor and cached per Country. Filtering normalises the typed text
 * the same way and keeps the countries whose cached name contains it. publishResults then replaces
 * the adapter's contents with those matches. The adapter, originalList and filteredList each start
 * from their own new ArrayList copy of the input, so filtering leaves the caller's list unchanged.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.bralevex.calendardc.bean.Country;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryAdapter extends ArrayAdapter<Country> {
    private final List<Country> originalList;
    private List<Country> filteredList;
    /**
     * Keyed by Country, so lookups depend on Country's equals and hashCode.
     */
    private final Map<Country, String> normalizedNames = new HashMap<>();

    public CountryAdapter(Context context, List<Country> countries) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(countries));
        this.originalList = new ArrayList<>(countries);
        this.filteredList = new ArrayList<>(countries);
        for (Country country : countries) {
            normalizedNames.put(country, normalize(country.getName()));
        }
    }
    /**
     * Decomposes accented letters with NFD, strips the combining marks, then lower-cases. For
     * example, "Việt Nam" becomes "viet nam".
     */
    private static String normalize(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A null or empty constraint restores the full original list.
                if (constraint == null || constraint.length() == 0) {
                    results.values = new ArrayList<>(originalList);
                    results.count = originalList.size();
                } else {
                    // Matches a substring anywhere in the name, so "nam" matches "Việt Nam".
                    String input = normalize(constraint.toString());
                    List<Country> filtered = new ArrayList<>();

                    for (Country country : originalList) {
                        String normalizedName = normalizedNames.get(country);
                        if (normalizedName.contains(input)) {
                            filtered.add(country);
                        }
                    }

                    results.values = filtered;
                    results.count = filtered.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after performFiltering: the adapter's own items are cleared and refilled
                // with the matches, then observers are told to redraw.
                filteredList = (List<Country>) results.values;
                clear();
                addAll(filteredList);
                notifyDataSetChanged();
            }
        };
    }
}
