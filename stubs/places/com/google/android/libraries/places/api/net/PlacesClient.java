/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places), written for the
 * talronix.wephrms app: the served versions lack the app's calls (see android-build.md). Only
 * what the app uses: it creates a client and ignores it, so the client has no members.
 */
package com.google.android.libraries.places.api.net;

/** The client returned by Places.createClient; the app never calls it. */
public interface PlacesClient {
}
