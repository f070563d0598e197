// Stand-in for a shown AppLovin ad.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final double revenue;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, String networkName, double revenue, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public MaxAdFormat getFormat() {
        return format;
    }
}
