package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' advertising id: an id for this device, made once and kept. A device
 * without Play services (playServicesInstalled false) has none.
 */
public class AdvertisingIdClient {
    public static boolean playServicesInstalled = true;

    /**
     * Has no main-thread check, where the library throws IllegalStateException when called on the
     * main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (!playServicesInstalled) throw new GooglePlayServicesNotAvailableException(1);
        SharedPreferences device = context.getSharedPreferences("play_services_adid", Context.MODE_PRIVATE);
        String id = device.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            device.edit().putString("adid", id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
