/*
 * Each call logs and returns a new FirebaseApp, whereas Firebase returns the already initialized
 * default app again.
 */
package com.google.firebase;

import android.content.Context;

import standin.Received;

/** Stand-in for Firebase's app. */
public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        Received.log("firebase", "app initialized");
        return new FirebaseApp();
    }
}
