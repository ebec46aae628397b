// Stand-in for Google Play services' LocationSettingsResponse: the successful answer of
// SettingsClient.checkLocationSettings, carrying the LocationSettingsStates.
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
