package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's ad: its unit, its format, the network that served it and
 * the revenue of an impression, 0 unless test code sets it.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private double revenue = 0;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }
}
