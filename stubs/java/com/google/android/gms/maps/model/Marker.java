// Stand-in for the Google Maps SDK's Marker: a marker on a GoogleMap, made from MarkerOptions.
// Its position can change, and remove() takes it off the map. getPosition/setPosition also serve
// android.util.Property.of(Marker.class, LatLng.class, "position").
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final String title;
    private boolean removed;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        removed = true;
    }

    /** True once remove() was called or the map was cleared. */
    public boolean isRemoved() {
        return removed;
    }
}
