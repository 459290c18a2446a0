package com.standin.drone;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's geocoding service under Robolectric (registered in
 * robolectric.properties): it answers a position with the country whose rough bounding box holds
 * it, from a small table, or with nothing outside them.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    /** Code, name, south, north, west, east. */
    private static final Object[][] COUNTRIES = {
            {"CN", "China", 18.0, 53.6, 73.5, 135.1},
            {"US", "United States", 24.5, 49.4, -125.0, -66.9},
            {"GB", "United Kingdom", 49.9, 58.7, -8.2, 1.8},
            {"DE", "Germany", 47.3, 55.1, 5.9, 15.0},
            {"AU", "Australia", -44.0, -10.0, 113.0, 154.0},
    };

    /** How long a lookup takes, in ms, as a phone's network geocoder may; 0 answers at once. */
    public static volatile long delayMillis;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<Address> found = new ArrayList<>();
        for (Object[] c : COUNTRIES) {
            if (latitude >= (double) c[2] && latitude <= (double) c[3] && longitude >= (double) c[4] && longitude <= (double) c[5]) {
                Address address = new Address(Locale.getDefault());
                address.setCountryCode((String) c[0]);
                address.setCountryName((String) c[1]);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                found.add(address);
                break;
            }
        }
        return found;
    }
}
