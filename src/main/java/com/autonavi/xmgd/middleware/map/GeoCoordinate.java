/*
 * Plain holder for a longitude and latitude stored as integers scaled by one million.
 */
package com.autonavi.xmgd.middleware.map;

public final class GeoCoordinate {
    private int longitudeE6;

    private int latitudeE6;

    public GeoCoordinate(int longitudeE6, int latitudeE6) {
        this.longitudeE6 = longitudeE6;
        this.latitudeE6 = latitudeE6;
    }

    /**
     * Scales by 1,000,000 and truncates toward zero, so 120.5 becomes 120500000.
     */
    public GeoCoordinate(double longitude, double latitude) {
        this.longitudeE6 = (int) (longitude * 1000000);
        this.latitudeE6 = (int) (latitude * 1000000);
    }

    public int getLongitude() {
        return longitudeE6;
    }

    public int getLatitude() {
        return latitudeE6;
    }
}
