/*
 * Only keeps what its setters are given, for Adjust.trackAdRevenue to log. Nothing is sent to
 * Adjust.
 */
package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's ad revenue record.
 */
public class AdjustAdRevenue {
    final String source;
    Double revenue;
    String currency;
    String network;
    Integer impressions;
    String placement;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String network) {
        this.network = network;
    }

    public void setAdImpressionsCount(Integer impressions) {
        this.impressions = impressions;
    }

    public void setAdRevenuePlacement(String placement) {
        this.placement = placement;
    }
}
