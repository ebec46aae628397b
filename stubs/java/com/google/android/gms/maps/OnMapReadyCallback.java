// Stand-in for the Google Maps SDK's OnMapReadyCallback: told when a SupportMapFragment's
// GoogleMap is ready to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
