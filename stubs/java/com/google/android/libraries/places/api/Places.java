// Stand-in for the Places SDK's Places entry point: initialize takes the API key, which the bundled
// search does not need, and createClient hands out a PlacesClient that searches the place list
// bundled as places.tsv on the class path.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        return new BundledPlacesClient(BundledPlacesClient.loadPlaces());
    }
}
