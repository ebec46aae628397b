// Stand-in for the Google Maps SDK's BitmapDescriptor: the image of a marker. Nothing is drawn, so
// it holds no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
