package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The country a position lies in, from the phone's geocoder.
 */
public class ReverseGeocodingUtils {

    /**
     * The country, or null when there is no geocoder or no answer.
     */
    public static Country getCountry(Context context, Location location) {
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getCountryCode() == null) return null;
            Address address = addresses.get(0);
            return new Country(address.getCountryCode(), address.getCountryName());
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.e(e);
            return null;
        }
    }
}
