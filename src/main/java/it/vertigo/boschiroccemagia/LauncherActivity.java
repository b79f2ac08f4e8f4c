/*
 * Start screen that gets the app's data ready, then shows three town buttons, each opening
 * InternalActivity. After creation, permissions are checked and checkData runs, either now or from
 * onRequestPermissionsResult. Online, it fetches JSON; otherwise it checks local data and may
 * offer a download and unzip. Every path that does not close the activity or fail ends in
 * enableBT, which turns on Bluetooth and GPS and reveals the home layout. Beacon monitoring and
 * ranging of one region start at creation and are torn down by the back key, by onBackPressed and
 * by onDestroy. State is shared through UpdatesHelper.updates and the MyApplicationName fields
 * online and mostrati.
 */
package it.vertigo.boschiroccemagia;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;

import it.vertigo.boschiroccemagia.customcontrols.CustomTextView;
import it.vertigo.boschiroccemagia.librerie.Download;
import it.vertigo.boschiroccemagia.librerie.Permissions;
import it.vertigo.boschiroccemagia.librerie.UpdatesHelper;
import it.vertigo.boschiroccemagia.tasks.CheckDataTask;
import it.vertigo.boschiroccemagia.tasks.GetJsonTask;
import it.vertigo.boschiroccemagia.tasks.UnzipDataTask;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class LauncherActivity extends AppCompatActivity implements RangeNotifier, BeaconConsumer {
    /**
     * Matched in onActivityResult to reveal the home layout; enableBT here switches the adapter on
     * directly rather than issuing this request.
     */
    private static final int REQUEST_ENABLE_BT = 1111;
    private BeaconManager beaconManager;
    private CustomTextView txtMessage;
    private static final String TAG = InternalActivity.class.getSimpleName();
    /**
     * Matches beacons by proximity UUID alone, since the null second and third identifiers act as
     * wildcards in AltBeacon.
     */
    private Region region = new Region("Tra boschi, rocce e magia", Identifier.fromUuid(UUID.fromString("F91183F7-61E8-48B1-AAF2-591597DCA927")), null, null);


    /**
     * Back key teardown: stop beacon work, unbind, cancel notifications, finish the task and end
     * the process, so super.onKeyDown is reached only for other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(this.getClass().getName(), "back button pressed");

            // Any exception from the stop calls is only printed, so the remaining teardown still
            // runs.
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
                beaconManager.stopMonitoringBeaconsInRegion(region);
                beaconManager.disableForegroundServiceScanning();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kept outside the try so the service is released even when a stop call throws.
            beaconManager.unbind(this);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplication());
            notificationManager.cancelAll();
            notificationManager.cancel(456);
            notificationManager.cancel(9999);

            // finishAndRemoveTask exists only from Lollipop; older versions fall back to
            // finishAffinity.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            else
                finishAffinity();
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        txtMessage = findViewById(R.id.txtMessage);

        // If permissions are still missing, the request with code REQUEST_PERMISSIONS is made and
        // onRequestPermissionsResult continues the flow.
        if (PermissionsHelper.checkPermissions(this, Permissions.REQUEST_PERMISSIONS)) {
            // Runs now only when every permission is already granted.
            checkData();
        }


        // Overwrites the stored language with "ita" on every creation of this screen.
        getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("lang", "ita").apply();

        // The three buttons differ only in the town name passed in the "paese" extra.
        findViewById(R.id.btnLaurenzana).setOnClickListener((view) -> {
            Intent intent = new Intent(LauncherActivity.this, InternalActivity.class);
            intent.putExtra("paese", "laurenzana");
            startActivity(intent);
        });
        findViewById(R.id.btnAlbano).setOnClickListener((view) -> {
            Intent intent = new Intent(LauncherActivity.this, InternalActivity.class);
            intent.putExtra("paese", "albano di lucania");
            startActivity(intent);
        });
        findViewById(R.id.btnBrindisi).setOnClickListener((view) -> {
            Intent intent = new Intent(LauncherActivity.this, InternalActivity.class);
            intent.putExtra("paese", "brindisi montagna");
            startActivity(intent);
        });


        // bind connects asynchronously and later calls onBeaconServiceConnect; the start calls
        // below run right after bind, and a RemoteException from them is only printed.
        beaconManager = BeaconManager.getInstanceForApplication(getApplication());
        beaconManager.bind(this);
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; beacon teardown and notification clearing follow.
        super.onBackPressed();
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
            beaconManager.stopMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        beaconManager.unbind(this);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Cancels each notification id recorded in MyApplicationName.mostrati and drops it from
        // that collection before cancelling all the rest.
        for (Integer background : MyApplicationName.mostrati) {
            notificationManager.cancel(background);
            MyApplicationName.mostrati.remove(background);
            Log.d("TAG", "GET " + background);
        }


        notificationManager.cancelAll();
        notificationManager.cancel(456);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the beacon service when the activity is destroyed, even if neither back path
        // ran.
        beaconManager.unbind(this);
    }


    //region COSE DEI BEACON
    @Override
    public void onBeaconServiceConnect() {
        // Entering the region starts ranging and registers this activity, so ranging results reach
        // didRangeBeaconsInRegion; exit and state changes are only logged.
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.i(TAG, "I just saw an beacon for the first time!");
                try {
                    beaconManager.startRangingBeaconsInRegion(region);
                    beaconManager.addRangeNotifier(LauncherActivity.this);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                Log.i(TAG, "I no longer see an beacon");
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: " + state);
            }
        });

        try {
            // Monitoring is started again once the service is connected.
            beaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
    }
    //endregion


    /**
     * ***************************** PERMISSIONS RELATED *********************************
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored: any return from this request reveals the home layout, the
        // same end state as enableBT.
        if (requestCode == REQUEST_ENABLE_BT) {
            findViewById(R.id.layoutHome).setVisibility(View.VISIBLE);
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            findViewById(R.id.txtMessage).setVisibility(View.GONE);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Permissions.REQUEST_PERMISSIONS) {
            // PermissionsHelper.checkPermissions asks for four permissions; from Q onward the first
            // three must be granted, below Q the first two. Any denied or missing result closes the
            // activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The length check covers an interrupted request, which delivers an empty array.
                // Example below Q: results [GRANTED, DENIED] fail the check, so the activity
                // finishes.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                    checkData();
                else
                    finish();
            } else {
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    checkData();
                else
                    finish();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * ******************************** DATA RELATED *************************************
     */

    private void enableBT() {
        //noinspection ConstantConditions
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so the code goes straight to GPS.
        if (mBluetoothAdapter != null)
            if (!mBluetoothAdapter.isEnabled())
                mBluetoothAdapter.enable();

        // The GPS outcome is only printed; the home layout is shown at once without waiting for
        // this callback.
        GpsUtils gpsUtils = new GpsUtils(this);
        gpsUtils.turnGPSOn(isGPSEnable -> {
            System.out.println(isGPSEnable);
        });

        findViewById(R.id.layoutHome).setVisibility(View.VISIBLE);
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.txtMessage).setVisibility(View.GONE);

    }

    /**
     * When the application is online, GetJsonTask runs and enableBT follows whatever its result.
     * Otherwise a true result from CheckDataTask offers the package described in
     * UpdatesHelper.updates, and false continues with the existing data.
     */
    private void checkData() {
        if (((MyApplicationName) getApplicationContext()).online) {
            txtMessage.setText(R.string.txtScaricamentoDati);
            new GetJsonTask(LauncherActivity.this, (esito, s) -> {
                enableBT();
            }).execute();
        } else {
            new CheckDataTask(this, (esito, s) -> {
                if (esito) {
                    try {
                        // the download needs free space of 2.5 times the data size
                        double spazioLibero = Environment.getDataDirectory().getUsableSpace();
                        // Example: a 100 MB package needs more than 250 MB free, or the activity
                        // closes with no dialog.
                        double spazioNecessario = UpdatesHelper.updates.getDimensioni();
                        if (spazioLibero > spazioNecessario * 2.5)
                            new AlertDialog.Builder(LauncherActivity.this).setTitle(getString(R.string.download_data)).setMessage(String.format(getString(R.string.download_data_msg), (UpdatesHelper.updates.getDimensioni() / 1024 / 1024))).setCancelable(false).setPositiveButton(R.string.str_si, (dialogInterface, i) -> {
                                txtMessage.setText(R.string.txtScaricamentoDati);
                                downloadData();
                            }).setNegativeButton(R.string.str_no, (dialogInterface, i) -> {
                                // Declining with stored data version 0 closes the activity; with
                                // any other version the app carries on with the data it already
                                // has.
                                if (Integer.parseInt(UpdatesHelper.getDataVersion(this)) == 0) {
                                    finish();
                                } else {
                                    enableBT();
                                }
                            }).create().show();
                        else
                            finish();
                    } catch (Exception e) {
                        // Any exception here, such as from reading UpdatesHelper.updates, is shown
                        // in a snackbar that stays until dismissed. No enableBT call follows, so
                        // the home layout stays hidden.
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "Si è verificato un errore", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("OK", view -> snackbar.dismiss());
                        snackbar.show();
                    }
                } else
                    enableBT();
            }).execute();
        }
    }

    private void downloadData() {

        // Builds the package URL from the base string, the build date with colons and spaces
        // turned into hyphens, and ".zip". For example, "d h:m" becomes "d-h-m.zip".
        String url = getString(R.string.url_data_base) + UpdatesHelper.updates.getBuildDate().replace(":", "-").replace(" ", "-") + ".zip";

        // A failed download skips unzipping and falls back to enableBT with the current data.
        Download.download(this, url, (esito, result) -> {
            if (esito) {
                txtMessage.setText(R.string.txtDecompressioneDati);
                // result from the download is handed to UnzipDataTask, which reports success and a
                // path.
                new UnzipDataTask(this, result, (esito1, path) -> {
                    System.out.println(esito1);
                    // The home screen follows even when path is null or the file is gone.
                    if (path != null) {
                        // Once the file is deleted, UpdatesHelper is refreshed whether or not
                        // unzipping succeeded. The new build date and version number are stored
                        // only on success.
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                            UpdatesHelper.refreshFromJson(LauncherActivity.this);

                            if (esito1) {
                                UpdatesHelper.putLocalDataChanges(this, UpdatesHelper.updates.getBuildDate());
                                UpdatesHelper.putDataVersion(this, UpdatesHelper.updates.getNumber());
                            }
                        }
                    }
                    enableBT();
                }).execute();
            } else
                enableBT();
        });
    }

}
