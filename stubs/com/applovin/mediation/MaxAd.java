package com.applovin.mediation;

/** Stand-in for an ad that AppLovin MAX filled: its unit, format, network and revenue. */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * Gives the ad unit id, where the library gives the network's own placement id.
     */
    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return format.getLabel() + "-" + adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }
}
