package com.welravo.ivchannels.country;

import android.content.res.Resources;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.network.MyApplication;
import com.welravo.ivchannels.pojo.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The countries the sign-in offers, in the order of the list it shows: res/raw/countries.txt holds
 * each region that libphonenumber knows as its name, region code and calling code. A Country's
 * code is the calling code with its '+'; its image id is 0, as no flags are shipped.
 */
public class CountryDataSource {

    private final Resources resources;

    public CountryDataSource() {
        this(MyApplication.getAppResources());
    }

    public CountryDataSource(Resources resources) {
        this.resources = resources;
    }

    public ArrayList<Country> getCountries() {
        ArrayList<Country> countries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                resources.openRawResource(R.raw.countries), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split("\t");
                if (line.startsWith("#") || fields.length < 3) {
                    continue;
                }
                countries.add(new Country(fields[0], fields[1], "+" + fields[2], 0));
            }
        } catch (IOException e) {
            throw new IllegalStateException("res/raw/countries.txt cannot be read", e);
        }
        return countries;
    }
}
