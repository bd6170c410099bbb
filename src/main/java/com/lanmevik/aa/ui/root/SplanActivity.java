/*
 * Launch screen that resolves a location once, stores it in a static field, then opens login and
 * closes itself. The location comes from the first enabled provider holding a last known fix,
 * reverse-geocoded into country, province and city; without coarse-location permission or any fix,
 * an empty LocationInfo is stored instead.
 */
package com.lanmevik.aa.ui.root;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.List;

/**
 * Launcher: takes the device's last known location, then opens the login screen.
 */
public class SplanActivity extends Activity {

    /**
     * Null until onCreate runs, and never null afterwards, since locate always returns an object.
     */
    public static LocationInfo mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocation = locate();
        startActivity(new Intent(this, LoginActivity.class));
        // finish removes this screen, so going back from login does not return here.
        finish();
    }

    private LocationInfo locate() {
        LocationInfo info = new LocationInfo();
        // Only coarse permission is checked; without it no provider is queried and the empty info
        // is returned.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return info;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getProviders(true) lists enabled providers only; if gps has no cached fix but network
        // has one, network's coordinates are used.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            info.latitude = location.getLatitude();
            info.longitude = location.getLongitude();
            try {
                // Asks for at most one address; on IOException the coordinates are kept and the
                // names stay empty.
                List<Address> addresses = new Geocoder(this).getFromLocation(info.latitude, info.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    info.country = textOf(addresses.get(0).getCountryName());
                    info.province = textOf(addresses.get(0).getAdminArea());
                    info.city = textOf(addresses.get(0).getLocality());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stops at the first provider with a fix, even if geocoding failed.
            break;
        }
        return info;
    }

    private static String textOf(String s) {
        // Geocoder names can be null; mapping them to "" keeps LocationInfo's names non-null.
        return s == null ? "" : s;
    }

    /**
     * Where the device is: empty names and 0 where it is not known.
     */
    public static class LocationInfo {
        private String country = "";
        private String province = "";
        private String city = "";
        private double latitude;
        private double longitude;

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
