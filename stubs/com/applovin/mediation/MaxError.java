package com.applovin.mediation;

/** Stand-in for an AppLovin MAX error. The stand-in's loads always fill, so only tests make one. */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getAdLoadFailureInfo() {
        return message;
    }

    public String getWaterfall() {
        return "";
    }
}
