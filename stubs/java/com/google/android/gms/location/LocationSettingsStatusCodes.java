// Stand-in for Google Play services' LocationSettingsStatusCodes: the status codes of a failed
// location settings check, here only RESOLUTION_REQUIRED, which comes from CommonStatusCodes.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    private LocationSettingsStatusCodes() {
    }
}
