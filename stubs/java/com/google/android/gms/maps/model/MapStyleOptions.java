// Stand-in for the Google Maps SDK's MapStyleOptions: a map style given as JSON, which
// loadRawResourceStyle reads from a raw resource.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the style JSON read as UTF-8 from the raw resource.
 */
public final class MapStyleOptions {

    private final String json;

    /**
     * Private here, unlike the SDK, where the JSON-string constructor is public.
     */
    private MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Resources.NotFoundException("Cannot read the map style " + resourceId);
        }
    }

    public String getJson() {
        return json;
    }
}
