/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places), written for the
 * talronix.wephrms app: the served versions lack Places.initialize(Context, String) and need
 * Java 21 (see android-build.md). Only the members the app calls; no network use.
 */
package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.libraries.places.api.net.PlacesClient;

/** Keeps the API key; createClient works once initialize has been called. */
public final class Places {
    private static volatile String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    /**
     * A client that does nothing. Throws IllegalStateException before initialize (the app always
     * calls initialize first, in the same try block).
     */
    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient() {
        };
    }
}
