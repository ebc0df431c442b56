/*
 * Plain holder for a location, with public mutable address fields and latitude/longitude.
 */
package com.kwai.kanas.location;

/**
 * The user's location as the app reports it.
 */
public class Location {
    public String mAddress;
    public String mCountry;
    public String mProvince;
    public String mCity;
    public String mCounty;
    public String mStreet;
    public double mLatitude;
    public double mLongitude;

    @Override
    public String toString() {
        // Unset string fields print as "null". Latitude and longitude print as 0.0 unless they are
        // set.
        return mCountry + " " + mProvince + " " + mCity + " " + mCounty + " " + mStreet + " " + mAddress
                + " (" + mLatitude + "," + mLongitude + ")";
    }
}
