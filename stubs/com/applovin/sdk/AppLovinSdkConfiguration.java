package com.applovin.sdk;

/** Stand-in for the configuration AppLovin hands over when it is initialised; the SDK reads none of it. */
public class AppLovinSdkConfiguration {
}
