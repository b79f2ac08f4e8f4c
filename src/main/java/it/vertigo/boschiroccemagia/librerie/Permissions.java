/*
 * Checks runtime permissions and requests the missing ones from an Activity. Each method returns
 * true only when everything it checks is already granted; on false the user's answer arrives later
 * through the activity's permission-result callback, tagged with the given requestCode. The three
 * constants are distinct request codes for telling those answers apart.
 */
package it.vertigo.boschiroccemagia.librerie;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissions {
	public static final int REQUEST_STORAGE_PERMISSION = 1000;
	public static final int REQUEST_POSITION_PERMISSION = 1001;
	public static final int REQUEST_PERMISSIONS = 1002;

	public static boolean checkStoragePermission(Activity context, int requestCode) {

		int hasStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Returning false does not mean denied, only that a request is now pending.
		if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			return false;
		}
		return true;
	}

	public static boolean checkPositionPermission(Activity context, int requestCode) {

		int hasPositionPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

		if (hasPositionPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
			return false;
		}
		return true;
	}

	public static boolean checkPermissions(Activity context, int requestCode) {

		int hasStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		int hasPositionPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

		// If either permission is missing, both are requested together under one request code.
		if (hasPositionPermission != PackageManager.PERMISSION_GRANTED || hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			return false;
		}
		return true;
	}

}
