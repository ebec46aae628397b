// Stand-in for the Google Maps SDK's SquareCap: a polyline end squared off past its last point.
package com.google.android.gms.maps.model;

public final class SquareCap extends Cap {

    public SquareCap() {
    }
}
