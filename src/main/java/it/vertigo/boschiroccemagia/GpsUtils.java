/*
 * Reports to an OnGpsListener whether GPS location is available, and if it is not, runs a Play
 * services location settings check that may show the system dialog. For each turnGPSOn call the
 * listener is called at most once. It gets true at once when the GPS provider is already on or the
 * check passes, and false on any failure of the check.
 */
package it.vertigo.boschiroccemagia;

import android.app.Activity;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Tells the listener whether GPS is on. When it is off, the location settings check asks the user
 * to turn it on; the answer arrives in the activity's onActivityResult with AppConstants.GPS_REQUEST.
 */
public class GpsUtils {
    private final Activity activity;
    private final LocationManager locationManager;

    public interface OnGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    public GpsUtils(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
    }

    public void turnGPSOn(OnGpsListener onGpsListener) {
        // The fast path needs no Play services round trip, so the listener is called before
        // turnGPSOn returns.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsListener.gpsStatus(true);
            return;
        }
        // Because the settings check is made for a high-accuracy request, it judges whether
        // high-accuracy location is switched on.
        LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest request = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
        LocationServices.getSettingsClient(activity)
                .checkLocationSettings(request)
                .addOnSuccessListener(activity, response -> onGpsListener.gpsStatus(true))
                .addOnFailureListener(activity, e -> {
                    if (((ApiException) e).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, AppConstants.GPS_REQUEST);
                        } catch (IntentSender.SendIntentException sie) {
                            Log.i("GpsUtils", "PendingIntent unable to execute request.");
                        }
                    }
                    // This also runs after the dialog has been started, so false here is not the
                    // final answer while the user may still accept.
                    onGpsListener.gpsStatus(false);
                });
    }
}
