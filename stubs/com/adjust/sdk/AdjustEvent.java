package com.adjust.sdk;

/** Stand-in for an Adjust event. */
public class AdjustEvent {
    final String token;
    private Double revenue;
    private String currency;

    public AdjustEvent(String token) {
        this.token = token;
    }

    /**
     * Stores any revenue without the checks that Adjust's setRevenue makes.
     */
    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return token + (revenue == null ? "" : " revenue " + revenue + " " + currency);
    }
}
