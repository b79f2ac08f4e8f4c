/*
 * Static helpers that check Android runtime permissions from an activity and, when any is missing,
 * start a permission request with the caller's requestCode. Each returns true only when everything
 * it checks is already granted. A false result therefore means the answer arrives later through
 * the activity's callback.
 */
package it.vertigo.boschiroccemagia;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsHelper {


    /**
     * When false is returned, a request has been started and its answer arrives in the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static boolean checkStoragePermission(Activity context, int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return false;
        }
    }


    /**
     * Same pattern as checkStoragePermission, for precise location alone.
     */
    public static boolean checkPositionPermission(Activity context, int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    requestCode);
            return false;
        }
    }


    /**
     * Checks storage, precise location, camera and microphone together.
     */
    public static boolean checkPermissions(Activity context, int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionCheck2 = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION);

        int permissionCheck3 = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        int permissionCheck4 = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);
        // A single missing permission triggers a request for all four at once, including those
        // already granted; true needs all four granted.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED || permissionCheck3 != PackageManager.PERMISSION_GRANTED || permissionCheck4 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                    requestCode);
            return false;
        } else {
            return true;
        }
    }
}
