package com.google.android.gms.common;

/** Stand-in for Play services' error when Play services need repair. */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
