package com.amazon.blueshift.types;

/**
 * Location Resolution type that represents user location to country code or Geo coordinates
 */
public enum LocationResolutionType {
    /**
     * Each constant carries its wire string. COUNTRY_CODE maps to country_code, and GEO_LOCATION
     * maps to lat_long.
     */
    COUNTRY_CODE("country_code"),
    GEO_LOCATION("lat_long");

    private final String resolutionType;

    private LocationResolutionType(final String resolutionType) {
        this.resolutionType = resolutionType;
    }

    public String getResolutionType() {
        return resolutionType;
    }
}
