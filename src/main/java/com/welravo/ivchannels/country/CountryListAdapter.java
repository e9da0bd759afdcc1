/*
 * Adapts the country list for a ListView and indexes it for fast scrolling. The constructor loads
 * the countries once and walks them in order, giving every row the index of a section; a new
 * section opens whenever a row's first letter, stripped of its accent, differs from the previous
 * row's. getView fills recycled or new rows from the list, and both SectionIndexer lookups read
 * only the per-row section array built then.
 */
package com.welravo.ivchannels.country;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.Country;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The rows of the sign-in's country list (name and calling code), in CountryDataSource's order, and
 * their index for the IndexableListView: one section a first letter, accents set aside.
 */
public class CountryListAdapter extends BaseAdapter implements SectionIndexer {

    private final LayoutInflater inflater;
    private final ArrayList<Country> countries;
    private final ArrayList<String> sections = new ArrayList<>();
    /** The section of each row. */
    private final int[] rowSections;

    public CountryListAdapter(Context context, Resources res) {
        inflater = LayoutInflater.from(context);
        countries = new CountryDataSource(res).getCountries();
        rowSections = new int[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            // NFD splits an accented letter into its base letter and a combining mark, so the
            // second substring keeps only the base: "Å" gives "A".
            String letter = Normalizer.normalize(countries.get(i).getCountryName().substring(0, 1), Normalizer.Form.NFD)
                    .substring(0, 1).toUpperCase(Locale.ENGLISH);
            // Only a change from the previous row opens a section, so a letter that comes back
            // after another letter gets a second section.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
            }
            rowSections[i] = sections.size() - 1;
        }
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_country, parent, false);
        Country country = countries.get(position);
        ((TextView) row.findViewById(R.id.tv_country_name)).setText(country.getCountryName());
        ((TextView) row.findViewById(R.id.tv_country_code)).setText(country.getCountryCode());
        return row;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first row whose section is at or past the asked one, so a section with no
        // rows leads to the next one.
        for (int i = 0; i < rowSections.length; i++) {
            if (rowSections[i] >= section) {
                return i;
            }
        }
        return rowSections.length - 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions out of range are clamped to the first or last row.
        return rowSections[Math.max(0, Math.min(position, rowSections.length - 1))];
    }
}
