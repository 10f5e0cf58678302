package com.facebook.appevents;

/** Stand-in for Facebook's app event parameter names. */
public final class AppEventsConstants {
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
