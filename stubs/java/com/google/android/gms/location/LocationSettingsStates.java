// Stand-in for Google Play services' LocationSettingsStates: whether the device has a location
// provider and whether one is switched on.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    private final boolean locationPresent;
    private final boolean locationUsable;

    LocationSettingsStates(boolean locationPresent, boolean locationUsable) {
        this.locationPresent = locationPresent;
        this.locationUsable = locationUsable;
    }

    public boolean isLocationPresent() {
        return locationPresent;
    }

    public boolean isLocationUsable() {
        return locationUsable;
    }
}
