/*
 * Has fewer fields than Adjust's attribution, for example no tracker token.
 */
package com.adjust.sdk;

/** Stand-in for the attribution that Adjust's servers answer. */
public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String adid;
    public Double costAmount;
    public String costCurrency;

    @Override
    public String toString() {
        return "network:" + network + " campaign:" + campaign + " adgroup:" + adgroup + " creative:" + creative
                + " adid:" + adid + " cost:" + costAmount + " " + costCurrency;
    }
}
