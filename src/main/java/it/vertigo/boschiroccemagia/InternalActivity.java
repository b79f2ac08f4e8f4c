/*
 * Shows the map and detail screen for one paese: it loads every place from DataHelper, keeps those
 * whose categoria matches paese, draws them as pins, follows the device with fused location
 * updates, and opens a detail panel with distance, walking time, cover image and audio. onCreate
 * resolves paese from the beacon or paese extra, wires the views and starts the location settings
 * check. onMapReady and then the map-loaded callback add the pins and, when launched from a
 * beacon, open that place. Each location fix flows through updateUI, which moves the arrow and
 * circle and refreshes the list. Info-window taps and search results feed showDettaglio, which
 * shares the static MyApplicationName.mp player and the preference keys lang, filtri_* and
 * distanza with other screens.
 */
package it.vertigo.boschiroccemagia;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.BiMap;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashBiMap;
import com.google.gson.Gson;

import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.customcontrols.CustomCheckbox;
import it.vertigo.boschiroccemagia.customcontrols.CustomSeekBar;
import it.vertigo.boschiroccemagia.customcontrols.CustomTextView;
import it.vertigo.boschiroccemagia.librerie.DataHelper;
import it.vertigo.boschiroccemagia.librerie.Permissions;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The activity itself is the listener for the four filter checkboxes, the search, language and
 * filter buttons, the distance seek bar and the map-ready callback, so onClick and
 * onCheckedChanged tell senders apart by view id.
 */
public class InternalActivity extends AppCompatActivity implements OnMapReadyCallback, CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Null until onMapReady runs; updateUI and addPins check it before drawing.
     */
    GoogleMap map;
    /**
     * Built once after addPins as the inverse of allmarkers, so a tapped marker can be turned back
     * into its UUID|MAJOR|MINOR key.
     */
    BiMap<Marker, String> allmarkersreversed;
    /**
     * Keyed by uuid|major|minor in upper case, as written by addPins; a second place with the same
     * key replaces the earlier marker here.
     */
    HashMap<String, Marker> allmarkers = new HashMap<>();
    private static final String TAG = InternalActivity.class.getSimpleName();
    /**
     * Passed to PermissionsHelper in startLocationUpdates; onRequestPermissionsResult restarts
     * updates when this code comes back granted.
     */
    private static final int REQUEST_PERMISSION_POSITION = 2;
    /**
     * Request code for the system dialog that offers to change location settings; its result falls
     * through to super in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private TabLayout tabLayout;
    private MapView mapView;
    private ImageButton btnLingua;
    private ConstraintLayout viewFiltri, layoutEsterno;
    private CustomTextView txtDistanza, txt300m, txtFiltri, txtDescrizioneLabelDettaglio;
    private CustomSeekBar seekBar;
    private RecyclerView mRecyclerView;

    /**
     * Set by addPins after map.clear(), which also removes the position arrow and circle, so the
     * next updateUI draws them again instead of moving the removed objects.
     */
    boolean mapCleared = false;
    /**
     * Either "ita" or "eng"; showDettaglio picks Italian audio only for "ita" and English audio
     * for any other value.
     */
    private String lang = "";

    private CustomCheckbox chkMangia, chkAttrazioni, chkServizi, chkDormi;
    /**
     * Groups the markers by the place's categoria exactly as spelled in the data; HashMap lookups
     * here are case-sensitive, unlike the equalsIgnoreCase checks used to choose icons.
     */
    private HashMap<String, ArrayList<Marker>> markers = new HashMap<>();
    /**
     * The category every shown place must match, taken from the fourth beacon token or the paese
     * extra.
     */
    private String paese = "";
    /**
     * Rebuilt by filtraDati to hold only paese.
     */
    private ArrayList<String> filtri = new ArrayList<>();
    private LocationAdapter adapter;
    /**
     * True once startLocationUpdates has run and false after stopLocationUpdates; onResume only
     * touches location updates while it is true.
     */
    private boolean started = false;
    /**
     * Read by showDettaglio to choose the "2" variant of a pin icon when it holds the place's
     * uuid|major|minor key, which is not upper-cased there.
     */
    private ArrayList<String> visibleBeacons = new ArrayList<String>();
    /**
     * The place last shown in the detail panel, set at the end of showDettaglio; the audio logic
     * compares the next place with it to decide whether to start a new player.
     */
    private Data.DataDescriptor current;

    /**
     * The green arrow for the device; with cerchio it is created by updateUI when null or after
     * the map is cleared, and moved otherwise.
     */
    private Marker myPosition = null;
    /**
     * The distance circle around the device, sized (progress + 1) * 50 metres from the seek bar.
     */
    private Circle cerchio = null;

    /**
     * Request code for the fine-location permission asked by requestPermissions, either directly
     * or from the snackbar action.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Bundle keys under which onSaveInstanceState stores the update flag, the last fix and its
     * time string.
     */
    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    /**
     * Provides access to the Fused Location Provider API.
     */
    protected FusedLocationProviderClient mFusedLocationClient;

    /**
     * Provides access to the Location Settings API.
     */
    protected SettingsClient mSettingsClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Callback for Location events.
     */
    public LocationCallback mLocationCallback;

    /**
     * Represents a geographical location.
     */
    public Location mCurrentLocation;

    /**
     * Time when the location was updated represented as a String.
     */
    private String mLastUpdateTime;

    /**
     * Tracks the status of the location updates request.
     */
    private boolean mRequestingLocationUpdates;

    /**
     * Request code shared by the search screen and the navigation launch; onActivityResult acts
     * only on results with this code.
     */
    private static final int SEARCH = 11312;
    /**
     * Raw beacon extra from the launching intent; its tokens are split on "|", and it is set back
     * to null once tab 0 is selected.
     */
    private String beacon;
    /**
     * Private preferences file named after app_name, holding lang, the filtri_* flags and
     * distanza.
     */
    private SharedPreferences preferences;
    /**
     * Holds only the places of paese once onCreate has filtered the full list; the adapter,
     * addPins and updateUI all read this list.
     */
    private ArrayList<Data.DataDescriptor> data;
    private Marker myPositionPin;

    /**
     * Order matters: paese must be known before filtering data, listeners are set before
     * setupFilters so restoring the saved values also runs the change handlers, and the adapter is
     * created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal);

        // A beacon extra with at least four "|"-separated tokens supplies paese from its fourth
        // token, e.g. "a|b|c|Borgo" gives "Borgo"; with fewer tokens or no beacon the paese extra
        // is used instead.
        this.beacon = getIntent().getStringExtra("beacon");
        if (this.beacon != null) {
            String tokens[] = this.beacon.split("\\|");
            if (tokens.length >= 4) {
                this.paese = tokens[3];
            } else {
                this.paese = getIntent().getStringExtra("paese");
            }
        } else {
            this.paese = getIntent().getStringExtra("paese");
        }
        data = DataHelper.getData(this);
        // Keeps only places whose categoria equals paese, ignoring case; new ArrayList copies the
        // filtered view into a list the later code can index.
        Collection<Data.DataDescriptor> tmp = Collections2.filter(data, ff -> ff.categoria.equalsIgnoreCase(paese));
        data = new ArrayList(tmp);

        preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        preferences.edit().putString("lang", "ita").apply();

        // setupGPS runs before the views are looked up, which works because the settings-check
        // listeners are delivered on the main thread only after onCreate has returned and the
        // fields are set.
        setupGPS();

        layoutEsterno = findViewById(R.id.layoutEsterno);
        btnLingua = findViewById(R.id.btnLingua);
        ImageButton btnFiltri = findViewById(R.id.btnFiltri);
        viewFiltri = findViewById(R.id.viewFiltri);
        txtDistanza = findViewById(R.id.txtDistanza);
        seekBar = findViewById(R.id.seekBar);
        txt300m = findViewById(R.id.txt300m);
        txtFiltri = findViewById(R.id.txtFiltri);
        chkMangia = findViewById(R.id.chkMangia);
        chkAttrazioni = findViewById(R.id.chkAttrazioni);
        chkServizi = findViewById(R.id.chkServizi);
        chkDormi = findViewById(R.id.chkDormi);
        ImageButton btnNavigaDettaglio = findViewById(R.id.btnNavigaDettaglio);
        // Starts turn-by-turn walking navigation (mode=w) to the place in current; the button
        // lives in the detail panel, which only showDettaglio makes visible, and nothing is
        // launched when no app handles the Google Maps package.
        btnNavigaDettaglio.setOnClickListener(v -> {
            Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s&mode=w", current.getLatLng().latitude, current.getLatLng().longitude));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                // Uses the SEARCH code, so onActivityResult also sees this result; it is ignored
                // unless it is RESULT_OK with an intent.
                startActivityForResult(mapIntent, SEARCH);
            }
        });
        txtDescrizioneLabelDettaglio = findViewById(R.id.txtDescrizioneLabelDettaglio);

        tabLayout = findViewById(R.id.tab_layout);

        findViewById(R.id.btnBack).setOnClickListener(v -> {
            InternalActivity.this.finish();

            // Plays the exit slide pair after finish so the screen leaves with the same animations
            // used when opening the search.
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);


        });
        // Each step checks the panel's resting alpha, so a tap mid-animation skips that step; the
        // shared player is paused, not released, so showDettaglio can reuse it.
        findViewById(R.id.btnCloseDettaglio).setOnClickListener(v -> {
            if (layoutEsterno.getAlpha() == 1) {
                hideDettaglio();
            }
            if (mRecyclerView.getAlpha() == 0) {
                showLista();
            }
            if (MyApplicationName.mp != null) {
                MyApplicationName.mp.pause();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting tab 0 resets the screen to the list and Ascolta pins; a detail opened
                // for a launch beacon stays open once, because beacon is cleared right after, so
                // later selections close the detail.
                if (tab.getPosition() == 0) {
                    hideFiltri();
                    showLista();
                    showPinsAscolta();
                    if (InternalActivity.this.beacon == null) {
                        hideDettaglio();
                    }
                    InternalActivity.this.beacon = null;
                }
                // Runs for every tab, rebuilding filtri from paese.
                filtraDati();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        changeTabsFont();

        lang = preferences.getString("lang", "ita");
        seekBar.setOnSeekBarChangeListener(this);

        chkMangia.setOnCheckedChangeListener(this);
        chkAttrazioni.setOnCheckedChangeListener(this);
        chkServizi.setOnCheckedChangeListener(this);
        chkDormi.setOnCheckedChangeListener(this);
        findViewById(R.id.btnCerca).setOnClickListener(this);
        btnLingua.setOnClickListener(this);
        btnFiltri.setOnClickListener(this);

        // Starts the filter panel transparent so the alpha checks in onClick treat it as closed.
        viewFiltri.setAlpha(0);

        setupLingua();
        // setChecked and setProgress fire the listeners set above, which write the same values
        // back to preferences.
        setupFilters();
        filtraDati();

        tabLayout.getTabAt(0).setText(paese.toUpperCase());
        mapView = findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded; onResume, onPause, onLowMemory and onDestroy pass
        // the matching calls on.
        mapView.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.getMapAsync(this);

        // Only recolours markers already stored in markers, so it changes nothing until addPins
        // has filled that map.
        resetIcons();
        mRecyclerView = findViewById(R.id.horizontalScrollview);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The adapter starts without a map; onMapReady hands it the GoogleMap once one exists.
        adapter = new LocationAdapter(data, lang, null);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(horizontalLayoutManager);

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The callback must exist before createGPScalls stores it and before startLocationUpdates
     * registers it with the fused client.
     */
    private void setupGPS() {
        createLocationCallback();
        createGPScalls(mLocationCallback);
        startLocationUpdates();
    }

    /**
     * Prepares the clients and both request objects; startLocationUpdates needs
     * mLocationSettingsRequest from here, so this must run first.
     */
    public void createGPScalls(LocationCallback locationCallback) {
        // Locations fired every 10 seconds interval
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);
        mLocationCallback = locationCallback;

        createLocationRequest();
        buildLocationSettingsRequest();
    }

    /**
     * Uses a Builder to add the information required for use of the location request
     * when checking location settings.
     */
    private void buildLocationSettingsRequest() {
        // The settings check is based on mLocationRequest, so createLocationRequest must already
        // have run.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        this.mLocationSettingsRequest = builder.build();
    }

    /**
     * Asks for high-accuracy fixes every 10000 ms, never faster than 5000 ms, which is half the
     * interval.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Checks the device location settings first; only after they pass and permission is held does
     * it register the callback, so updates start asynchronously and possibly never if either check
     * fails.
     */
    public void startLocationUpdates() {
        started = true;
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, locationSettingsResponse -> {
                    Log.i(TAG, "All location settings are satisfied.");

                    // When the helper does not report permission, no updates are registered and
                    // mRequestingLocationUpdates stays as it was; a later grant arrives in
                    // onRequestPermissionsResult with this code.
                    if (PermissionsHelper.checkPositionPermission(this, REQUEST_PERMISSION_POSITION)) {
                        //noinspection MissingPermission
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());
                        mRequestingLocationUpdates = true;
                    }

                    // Draws whatever fix is already stored, even before the first new result
                    // arrives.
                    updateUI();
                })
                .addOnFailureListener(this, e -> {
                    // Settings failures are delivered as ApiException, whose status code picks the
                    // branch; other codes only fall through to updateUI.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                    "location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // Shows the system dialog offering to turn on the needed location
                                // settings; its outcome returns to onActivityResult with
                                // REQUEST_CHECK_SETTINGS.
                                rae.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i(TAG, "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                    "fixed here. Fix in Settings.";
                            Log.e(TAG, errorMessage);
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                            // Marks updates as not requested so onResume will not try to restart
                            // them.
                            mRequestingLocationUpdates = false;
                    }
                    updateUI();
                });
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        if (started) {
            if (mRequestingLocationUpdates && checkPermissions()) {
                startLocationUpdates();
            } else if (!checkPermissions()) {
                requestPermissions();
            }
        }
        updateUI();
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only the fine-location permission is checked, matching what requestPermissions asks for.
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * LENGTH_INDEFINITE keeps the bar over the content root until it is dismissed or the action is
     * tapped, and the action runs the given listener.
     */
    private void showSnackbar(final String mainTextStringId, final String actionStringId, View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content),
                mainTextStringId,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(actionStringId, listener).show();
    }

    /**
     * When Android says a rationale should be shown, the permission is asked only after the user
     * taps the snackbar action; otherwise it is asked at once, both with
     * REQUEST_PERMISSIONS_REQUEST_CODE.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");

            showSnackbar(getString(R.string.position_permission_rationale),
                    getString(R.string.response_ok), view -> {
                        // Request permission
                        ActivityCompat.requestPermissions(InternalActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_PERMISSIONS_REQUEST_CODE);
                    });

        } else {
            Log.i(TAG, "Requesting permission");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Each result batch keeps only its last location and the local time of arrival, then redraws
     * through updateUI.
     */
    public void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateUI();
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the update flag, the last fix as a Parcelable and its time string before calling
        // super.
        savedInstanceState.putBoolean(
                KEY_REQUESTING_LOCATION_UPDATES, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(KEY_LOCATION, mCurrentLocation);
        savedInstanceState.putString(KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Clears started first so onResume will not restart updates; removal is skipped when nothing
     * was requested, and the flag is reset only when the removal task completes.
     */
    public void stopLocationUpdates() {
        started = false;
        if (!mRequestingLocationUpdates) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.");
            return;
        }

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, task -> mRequestingLocationUpdates = false);
    }

    /**
     * Restores the four filter flags, each true by default, and the radius, whose default is 300
     * metres.
     */
    private void setupFilters() {
        chkMangia.setChecked(preferences.getBoolean("filtri_mangia", true));
        chkAttrazioni.setChecked(preferences.getBoolean("filtri_attrazioni", true));
        chkServizi.setChecked(preferences.getBoolean("filtri_servizi", true));
        chkDormi.setChecked(preferences.getBoolean("filtri_dormi", true));
        // Reverses the (progress + 1) * 50 mapping: 300 gives (300 - 50) / 50 = 5, and
        // onProgressChanged then turns 5 back into 300; a stored 325 also gives 5 by integer
        // division, so 300 is written back when the progress changes.
        int opp = (preferences.getInt("distanza", 300) - 50) / 50;
        seekBar.setProgress(opp);
        txt300m.setText(String.format("%sm", preferences.getInt("distanza", 300)));
        filtraDati();
    }

    /**
     * filtri ends up with exactly one entry, paese.
     */
    private void filtraDati() {
        filtri.clear();
        filtri.add(paese);
    }

    /**
     * Localises the toggle icon, tab 0 and every label; the "eng" check ignores case and any other
     * value gives the Italian texts.
     */
    private void setupLingua() {
        if (this.lang.equalsIgnoreCase("eng")) {
            btnLingua.setImageResource(R.drawable.ic_inglese);
            tabLayout.getTabAt(0).setText(R.string.ascolta_en);

            txtDistanza.setText(R.string.distanza_en);
            txtFiltri.setText(R.string.filtri_en);
            chkMangia.setText(R.string.mangia_en);
            chkAttrazioni.setText(R.string.attrazioni_en);
            chkServizi.setText(R.string.bagni_en);
            chkDormi.setText(R.string.dormi_en);
            txtDescrizioneLabelDettaglio.setText(R.string.descrizione_en);
        } else {
            btnLingua.setImageResource(R.drawable.ic_italiano);
            tabLayout.getTabAt(0).setText(R.string.ascolta_it);

            txtDistanza.setText(getString(R.string.distanza_it));
            txtFiltri.setText(R.string.filtri_it);
            chkMangia.setText(R.string.mangia_it);
            chkAttrazioni.setText(R.string.attrazioni_it);
            chkServizi.setText(R.string.bagni_it);
            chkDormi.setText(R.string.dormi_it);
            txtDescrizioneLabelDettaglio.setText(R.string.descrizione_it);
        }
        // A visible detail panel is rebuilt with isLangChanged true, so showDettaglio switches the
        // titles and starts the audio of the new language.
        if (this.current != null) {
            if (layoutEsterno.getVisibility() == View.VISIBLE) {
                showDettaglio(this.current, true);
            }
        }
        filtraDati();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Does nothing until a fix exists; the arrow and circle are created only when the map is
     * ready, and the detail distance and the list are refreshed on every fix.
     */
    private void updateUI() {
        Location mCurrentLocation = this.mCurrentLocation;
        if (mCurrentLocation != null) {
            LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            // A null arrow or a cleared map means new objects; otherwise the existing arrow and
            // circle are moved and the arrow rotated to the fix's bearing.
            if (myPosition == null || mapCleared) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(bitmapDescriptorFromVector(this, R.drawable.ic_greenarrow))
                        .position(currentLatLng)
                        .rotation(mCurrentLocation.getBearing())
                        .anchor(0.5f, 0.5f);
                if (map != null) {
                    myPosition = map.addMarker(markerOptions);
                    // With progress 5 the radius is (5 + 1) * 50 = 300 metres, the same value
                    // onProgressChanged stores as distanza.
                    cerchio = map.addCircle(new CircleOptions().center(currentLatLng).radius((seekBar.getProgress() + 1) * 50).strokeWidth(5).strokeColor(0xFFF49D12).fillColor(0x55F49D12));
                }
                // Reset even when map is null; in that case myPosition is still null, so the next
                // fix tries again.
                mapCleared = false;
            } else {
                myPosition.setPosition(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                myPosition.setRotation(mCurrentLocation.getBearing());
                cerchio.setCenter(currentLatLng);
            }
            // The panel's distance and time are refreshed only while the panel is fully shown and
            // a place is selected.
            if (layoutEsterno.getAlpha() == 1 && current != null) {
                CustomTextView txtDistanza = findViewById(R.id.txtDistanzaDettaglio);
                CustomTextView txtTempo = findViewById(R.id.txtTempoDettaglio);
                Location location = new Location("currentItem");
                location.setLatitude(current.getLatLng().latitude);
                location.setLongitude(current.getLatLng().longitude);
                // distanceTo gives metres, rounded up; 1234 m shows as ceil(12.34) / 10 = 1.3km,
                // and 350 m takes 350 / 1.4 = 250 seconds, which is 60 or more, so it shows
                // ceil(250 / 60) = 5 min.
                int distanza = (int) Math.ceil(mCurrentLocation.distanceTo(location));
                txtDistanza.setText((distanza < 1000) ? distanza + "m" : Math.ceil(distanza / 100.0) / 10.0 + "km");
                double distanzasec = distanza / 1.4;
                txtTempo.setText((distanzasec < 60) ? (int) Math.ceil(distanzasec) + " sec" : (int) Math.ceil(distanzasec / 60.0) + " min");
            }
            // Hands the adapter the same list with the new fix, presumably so it can show
            // distances, together with the current language.
            adapter.swapItems(data, mCurrentLocation, lang);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        stopLocationUpdates();

    }

    /**
     * Puts the default icon back on every stored marker by its category, compared ignoring case;
     * unknown categories get the green pin, as in addPins.
     */
    private void resetIcons() {
        for (String key : markers.keySet()) {
            ArrayList<Marker> array = markers.get(key);
            if (array != null) {
                for (Marker value : array) {
                    if (key.equalsIgnoreCase("mangia")) {
                        value.setIcon(bitmapDescriptorFromVector(this, R.drawable.ic_yellowpin));
                    } else if (key.equalsIgnoreCase("attrazioni")) {
                        value.setIcon(bitmapDescriptorFromVector(this, R.drawable.ic_orangepin));
                    } else if (key.equalsIgnoreCase("servizi")) {
                        value.setIcon(bitmapDescriptorFromVector(this, R.drawable.ic_bluepin));
                    } else if (key.equalsIgnoreCase("dormi")) {
                        value.setIcon(bitmapDescriptorFromVector(this, R.drawable.ic_redpin));
                    } else if (key.equalsIgnoreCase("ascolta")) {
                        value.setIcon(bitmapDescriptorFromVector(this, R.drawable.ic_greenpin));
                    } else if (key.equalsIgnoreCase("visita")) {
                        value.setIcon(bitmapDescriptorFromVector(this, R.drawable.ic_graypin));
                    } else {
                        value.setIcon(bitmapDescriptorFromVector(this, R.drawable.ic_greenpin));
                    }
                }
            }
        }
    }

    /**
     * Both of this class's location codes restart startLocationUpdates on a grant; an empty grant
     * array, which means the request was cancelled, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Permissions.REQUEST_POSITION_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
        } else if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE || requestCode == REQUEST_PERMISSION_POSITION) {
            // The location permission asked for by requestPermissions or startLocationUpdates.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Markers take bitmaps, so the vector drawable is drawn at its intrinsic size onto an
     * ARGB_8888 bitmap, which is then wrapped.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from SearchActivity and from the navigation launch both arrive here; only
        // RESULT_OK with an intent is handled, and the luogo extra is parsed from JSON.
        if (requestCode == SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Gson gson = new Gson();
                Data.DataDescriptor luogo = gson.fromJson(data.getStringExtra("luogo"), Data.DataDescriptor.class);

                showDettaglio(luogo, false);
                // The camera is animated to the chosen place, and its info window opens only when
                // a marker exists for its key.
                CameraUpdate update = CameraUpdateFactory.newLatLng(luogo.getLatLng());
                map.animateCamera(update);
                // Marker keys are stored upper case in addPins()
                Marker marker = allmarkers.get(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor).toUpperCase());
                if (marker != null) {
                    marker.showInfoWindow();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Unlisted ids do nothing.
        switch (v.getId()) {
            case R.id.btnFiltri:
                if (layoutEsterno.getVisibility() == View.GONE) {
                    // The filter panel toggles only while the detail panel is GONE and only from a
                    // resting alpha of exactly 0 or 1, so taps during the 400 ms fade are ignored.
                    if (viewFiltri.getAlpha() == 0) {
                        showFiltri();
                    } else if (viewFiltri.getAlpha() == 1) {
                        hideFiltri();
                    }
                }
                break;
            case R.id.btnCerca:
                // Passes paese so the search can stay within the same category; the chosen place
                // comes back in onActivityResult.
                Intent search = new Intent(this, SearchActivity.class);
                search.putExtra("paese", this.paese);
                startActivityForResult(search, SEARCH);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);


                break;
            case R.id.btnLingua:
                // Flips between "ita" and "eng", then relabels the screen and the list in the new
                // language.
                lang = lang.equalsIgnoreCase("eng") ? "ita" : "eng";
                // SearchActivity reads the language from the same preference.
                preferences.edit().putString("lang", lang).apply();
                setupLingua();
                adapter.swapItems(data, mCurrentLocation, lang);
                break;
        }
    }

    /**
     * Fades the panel from 0 to 1 over 400 ms; clearing the listener stops an earlier hide
     * listener from setting it GONE when this animation ends.
     */
    private void showFiltri() {
        viewFiltri.setAlpha(0);
        viewFiltri.setVisibility(View.VISIBLE);
        viewFiltri.animate()
                .alpha(1)
                .setDuration(400)
                .setListener(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Moves the Google logo from the bottom to the top, on the start side for API 17 and later
        // and on the left before that, by rewriting its RelativeLayout rules.
        View mapView = this.mapView.findViewWithTag("GoogleWatermark");
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
        } else {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        mapView.setLayoutParams(rlp);
        this.map = googleMap;
        // Styles the map from the raw JSON resource and hides the built-in my-location button.
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.gmaps_config));
        map.getUiSettings().setMyLocationButtonEnabled(false);
        adapter.setMap(map);
        // Pins and the beacon's place are handled once the map has loaded, because newLatLngBounds
        // in addPins needs the map to have a size; any exception is printed and the rest of the
        // work is skipped.
        map.setOnMapLoadedCallback(() -> {
            try {
                addPins();

                // Must come after addPins so the inverse contains every marker; a HashBiMap
                // rejects two keys sharing one marker, which addPins never creates because each
                // place gets its own marker.
                allmarkersreversed = HashBiMap.create(allmarkers).inverse();
                map.setOnInfoWindowClickListener(marker -> {
                    marker.hideInfoWindow();
                    // A marker without a key leaves the tap with nothing more than the hidden info
                    // window.
                    String key = allmarkersreversed.get(marker);
                    if (key != null) {
                        showDettaglio(DataHelper.getLuogo(this, key), false);
                    }
                });
                // Re-read from the intent because tab 0 selection may already have cleared the
                // field.
                this.beacon = getIntent().getStringExtra("beacon");
                if (this.beacon != null) {
                    System.out.println("Beacon: " + this.beacon);
                    Data.DataDescriptor luogo = DataHelper.getLuogo(this, this.beacon);
                    tabLayout.getTabAt(0).select();
                    // Builds the numeric id as major * 1000 + minor, so major "3" and minor "42"
                    // give 3042, and removes it from MyApplicationName.mostrati; non-numeric
                    // values throw and end up in the outer catch.
                    int id = Integer.parseInt(luogo.major) * 1000 + Integer.parseInt(luogo.minor);
                    MyApplicationName.mostrati.remove(Integer.valueOf(id));

                    showDettaglio(luogo, false);
                    try {
                        // Marker keys are stored upper case in addPins()
                        Marker marker = allmarkers.get(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor).toUpperCase());
                        if (marker != null) {
                            LatLng coordinate = marker.getPosition();
                            // Center the map on the beacon's marker
                            map.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
                            // After centring on the marker, the zoom is animated to level 20.
                            map.animateCamera(
                                    CameraUpdateFactory.zoomTo(20));
                            marker.showInfoWindow();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Rebuilds all markers for data from scratch and then fits the camera to them and limits
     * panning to that area; it must run after the map has loaded.
     */
    private void addPins() {
        if (this.map != null) {
            // Clearing removes the arrow and the circle as well, hence mapCleared.
            this.map.clear();
            mapCleared = true;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Data.DataDescriptor luogo : this.data) {
                String key = luogo.categoria;
                LatLng latLng = luogo.getLatLng();
                MarkerOptions mmarker = new MarkerOptions().position(latLng).title(luogo.title);
                // Appends to the category's existing list, so markers of one categoria accumulate
                // in a single list.
                ArrayList<Marker> m = this.markers.get(key);
                if (m == null) m = new ArrayList<Marker>();

                // For the four filter categories the last visible call decides, so these pins
                // start hidden whatever the stored filter flag is; visita starts hidden too.
                if (key.equalsIgnoreCase("mangia")) {
                    mmarker.visible(preferences.getBoolean("filtri_mangia", true));
                    mmarker.icon(bitmapDescriptorFromVector(this, R.drawable.ic_yellowpin));
                    mmarker.visible(false);
                } else if (key.equalsIgnoreCase("attrazioni")) {
                    mmarker.visible(preferences.getBoolean("filtri_attrazioni", true));
                    mmarker.icon(bitmapDescriptorFromVector(this, R.drawable.ic_orangepin));
                    mmarker.visible(false);
                } else if (key.equalsIgnoreCase("servizi")) {
                    mmarker.visible(preferences.getBoolean("filtri_servizi", true));
                    mmarker.icon(bitmapDescriptorFromVector(this, R.drawable.ic_bluepin));
                    mmarker.visible(false);
                } else if (key.equalsIgnoreCase("dormi")) {
                    mmarker.visible(preferences.getBoolean("filtri_dormi", true));
                    mmarker.icon(bitmapDescriptorFromVector(this, R.drawable.ic_redpin));
                    mmarker.visible(false);
                } else if (key.equalsIgnoreCase("visita")) {
                    mmarker.icon(bitmapDescriptorFromVector(this, R.drawable.ic_graypin));
                    mmarker.visible(false);
                } else if (key.equalsIgnoreCase("ascolta")) {
                    // Ascolta and any category not listed are shown with the green pin.
                    mmarker.icon(bitmapDescriptorFromVector(this, R.drawable.ic_greenpin));
                    mmarker.visible(true);
                } else {
                    mmarker.icon(bitmapDescriptorFromVector(this, R.drawable.ic_greenpin));
                    mmarker.visible(true);
                }
                // The tag carries the category, and the same marker is stored both in allmarkers
                // by its key and in markers by its category.
                Marker marker = this.map.addMarker(mmarker);
                marker.setTag(key);
                allmarkers.put(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor).toUpperCase(), marker);
                m.add(marker);
                this.markers.put(luogo.categoria, m);
                builder.include(luogo.getLatLng());

            }
            // build throws when no point was included, for instance when data is empty, which the
            // map-loaded callback catches.
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
            this.map.moveCamera(cu);
            // Keeps the camera target inside the pins' bounding box from now on.
            this.map.setLatLngBoundsForCameraTarget(bounds);
        }
    }

    /**
     * Hides the four filter categories and Visita, shows every Ascolta marker and fits the camera
     * to the shown ones, using exact-case keys in markers.
     */
    private void showPinsAscolta() {
        if (this.markers != null) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            String[] mcat = {"Mangia", "Dormi", "Attrazioni", "Servizi"};
            for (String key : mcat) {
                if (this.markers.get(key) != null) {
                    for (Marker marker : this.markers.get(key)) {
                        marker.setVisible(false);
                    }
                }
            }
            if (this.markers.get("Visita") != null) {
                for (Marker marker : this.markers.get("Visita")) {
                    marker.setVisible(false);
                }
            }
            if (this.markers.get("Ascolta") != null) {
                for (Marker marker : this.markers.get("Ascolta")) {
                    marker.setVisible(true);
                    builder.include(marker.getPosition());
                }
            }
            // Without Ascolta markers the builder is empty and build throws, so the camera is left
            // where it was.
            try {
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                this.map.moveCamera(cu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SharedPreferences.Editor editor = preferences.edit();
        // Progress 0 means 50 m and each step adds 50, so progress 5 gives 300 m.
        int i = (progress + 1) * 50;
        editor.putInt("distanza", i).apply();
        txt300m.setText(String.format("%sm", i));
        if (cerchio != null) cerchio.setRadius(i);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The id picks the key, and any other id falls to filtri_dormi, which is correct only
        // because just these four boxes are registered.
        String key = id == R.id.chkMangia ? "filtri_mangia" : id == R.id.chkAttrazioni ? "filtri_attrazioni" : id == R.id.chkServizi ? "filtri_servizi" : "filtri_dormi";
        preferences.edit().putBoolean(key, isChecked).apply();
    }

    /**
     * Fills the detail panel for luogo and manages its audio; isLangChanged forces a fresh player
     * for the same place, and current is updated last so the checks below compare with the
     * previously shown place.
     */
    public void showDettaglio(Data.DataDescriptor luogo, boolean isLangChanged) {

        CustomTextView txtTitolo = findViewById(R.id.txtTitoloDettaglio);
        CustomTextView txtDescrizione = findViewById(R.id.txtDescrizioneDettaglio);
        CustomTextView txtVia = findViewById(R.id.txtViaDettaglio);
        if (this.lang.equalsIgnoreCase("eng")) {
            txtTitolo.setText(luogo.title_en);
            txtDescrizione.setText(HtmlCompat.fromHtml(luogo.desc_en, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            txtTitolo.setText(luogo.title);
            txtDescrizione.setText(HtmlCompat.fromHtml(luogo.desc, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        // For categories other than Visita and Ascolta the description label is emptied;
        // setupLingua is what puts the text back.
        if (!luogo.categoria.equalsIgnoreCase("Visita") && !luogo.categoria.equalsIgnoreCase("Ascolta")) {
            txtDescrizioneLabelDettaglio.setText("");
        }
        ImageView imgBig = findViewById(R.id.imgBig);
        // Loads only the first entry the cover key set yields, with corners rounded by 14 px; with
        // no cover the image view keeps its previous content.
        if (luogo.cover.size() > 0) {
            String key = luogo.cover.keySet().iterator().next();
            Data.ImageDescriptor image = luogo.cover.get(key);
            if (image != null) {
                Glide
                        .with(this)
                        .load(image.getUrl(this))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                        .into(imgBig);
            }
        }

        // Visible before the fade-in check below, so the panel counts as open for the VISIBLE test
        // in setupLingua.
        layoutEsterno.setVisibility(View.VISIBLE);
        ((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
        ImageView imgPinDettaglio = findViewById(R.id.imgPinDettaglio);

        String key = luogo.categoria;
        // The pin shown in the panel follows the category ignoring case and switches to the "2"
        // variant when visibleBeacons holds the place's key.
        if (key.equalsIgnoreCase("mangia"))
            imgPinDettaglio.setImageResource(visibleBeacons.contains(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor)) ? R.drawable.ic_yellowpin2 : R.drawable.ic_yellowpin);
        else if (key.equalsIgnoreCase("attrazioni"))
            imgPinDettaglio.setImageResource(visibleBeacons.contains(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor)) ? R.drawable.ic_orangepin2 : R.drawable.ic_orangepin);
        else if (key.equalsIgnoreCase("servizi"))
            imgPinDettaglio.setImageResource(visibleBeacons.contains(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor)) ? R.drawable.ic_bluepin2 : R.drawable.ic_bluepin);
        else if (key.equalsIgnoreCase("dormi"))
            imgPinDettaglio.setImageResource(visibleBeacons.contains(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor)) ? R.drawable.ic_redpin2 : R.drawable.ic_redpin);
        else if (key.equalsIgnoreCase("visita"))
            imgPinDettaglio.setImageResource(visibleBeacons.contains(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor)) ? R.drawable.ic_graypin2 : R.drawable.ic_graypin);
        else if (key.equalsIgnoreCase("ascolta"))
            imgPinDettaglio.setImageResource(visibleBeacons.contains(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor)) ? R.drawable.ic_greenpin2 : R.drawable.ic_greenpin);
        else
            imgPinDettaglio.setImageResource(visibleBeacons.contains(String.format("%s|%s|%s", luogo.uuid, luogo.major, luogo.minor)) ? R.drawable.ic_greenpin2 : R.drawable.ic_greenpin);


        txtVia.setText(luogo.indirizzo);
        CustomTextView txtDistanza = findViewById(R.id.txtDistanzaDettaglio);
        CustomTextView txtTempo = findViewById(R.id.txtTempoDettaglio);
        // Without a fix both fields are cleared; otherwise they use the same rounding as updateUI.
        if (mCurrentLocation != null) {
            Location location = new Location("currentItem");
            location.setLatitude(luogo.getLatLng().latitude);
            location.setLongitude(luogo.getLatLng().longitude);
            int distanza = (int) Math.ceil(mCurrentLocation.distanceTo(location));
            txtDistanza.setText((distanza < 1000) ? distanza + "m" : Math.ceil(distanza / 100.0) / 10.0 + "km");
            double distanzasec = distanza / 1.4;
            txtTempo.setText((distanzasec < 60) ? (int) Math.ceil(distanzasec) + " sec" : (int) Math.ceil(distanzasec / 60.0) + " min");
        } else {
            txtDistanza.setText("");
            txtTempo.setText("");
        }
        // Closing the filter panel and the list depends on their resting alpha, just like the
        // button handlers.
        if (viewFiltri.getAlpha() == 1) {
            hideFiltri();
        }
        if (mRecyclerView.getAlpha() == 1) {
            hideLista();
        }
        // Fades in only when the panel was fully hidden; a panel already shown just gets its
        // content replaced.
        if (layoutEsterno.getAlpha() == 0f) {
            layoutEsterno.setAlpha(0);
            layoutEsterno.setVisibility(View.VISIBLE);
            layoutEsterno.animate()
                    .alpha(1)
                    .setDuration(400)
                    .setListener(null);
        }
        ImageButton btnPlay = findViewById(R.id.btnPlay);
        // Defaults to an empty set so a place without an audio map in the current language hides
        // the play button.
        Set<String> iterbase = new HashSet<>();
        if (this.lang.equalsIgnoreCase("ita")) {
            if (luogo.audio != null)
                iterbase = luogo.audio.keySet();
        } else {
            if (luogo.audio_en != null)
                iterbase = luogo.audio_en.keySet();
        }
        if (iterbase.size() > 0) {
            key = iterbase.iterator().next();
            Data.FileDescriptor audio;
            if (this.lang.equalsIgnoreCase("ita")) {
                audio = luogo.audio.get(key);
            } else {
                audio = luogo.audio_en.get(key);
            }
            // Scrolls the list to the shown place when the adapter reports a position within its
            // range; -1 skips it.
            int position = adapter.getItemSelected(luogo);
            if (position > -1 && position < adapter.getItemCount()) {
                mRecyclerView.scrollToPosition(position);
            }
            // Clears the play or pause icon until the player reports it is prepared.
            btnPlay.setImageResource(0);
            if (audio != null && audio.url.length() > 0) {
                btnPlay.setVisibility(View.VISIBLE);

                String audiourl;


                // A new player is built for the first place, after a language change, or when the
                // place differs from current by equals; otherwise the same place simply toggles
                // play and pause.
                if (current == null || isLangChanged || !current.equals(luogo)) {
                    if (MyApplicationName.mp != null) {
                        MyApplicationName.mp.stop();
                        MyApplicationName.mp.release();
                    }
                    // Online mode streams through the application's proxy URL, and offline mode
                    // uses the local audio file named by uuid, major and minor.
                    if (((MyApplicationName) getApplicationContext()).online)
                        audiourl = MyApplicationName.getProxy(this).getProxyUrl(audio.getUrl(this));
                    else
                        audiourl = audio.getUrl(this, "audio", luogo.uuid, luogo.major, luogo.minor);
                    // The shared static player is replaced, and the old one is stopped and
                    // released first.
                    MyApplicationName.mp = new MediaPlayer();
                    MyApplicationName.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        MyApplicationName.mp.setDataSource(audiourl);
                        MyApplicationName.mp.prepareAsync(); // prepare async to not block main thread
                    } catch (IOException e) {
                        Toast.makeText(this, "mp3 not found", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        btnPlay.setVisibility(View.GONE);
                    }
                    // Playback starts once preparation finishes, and only then does the button get
                    // a handler toggling play and pause on the shared player.
                    MyApplicationName.mp.setOnPreparedListener(mp -> {
                        mp.start();
                        btnPlay.setImageResource(R.drawable.ic_pause);
                        btnPlay.setOnClickListener(clickView -> {
                            if (MyApplicationName.mp.isPlaying()) {
                                System.out.println(MyApplicationName.mp.getCurrentPosition());
                                btnPlay.setImageResource(R.drawable.ic_play);
                                MyApplicationName.mp.pause();
                            } else {
                                btnPlay.setImageResource(R.drawable.ic_pause);
                                MyApplicationName.mp.start();
                            }
                        });
                    });

                } else {
                    // The same place shown again acts as a play/pause toggle on the existing
                    // player.
                    if (MyApplicationName.mp.isPlaying()) {
                        System.out.println(MyApplicationName.mp.getCurrentPosition());
                        btnPlay.setImageResource(R.drawable.ic_play);
                        MyApplicationName.mp.pause();
                    } else {
                        btnPlay.setImageResource(R.drawable.ic_pause);
                        MyApplicationName.mp.start();
                    }
                }
            } else {
                btnPlay.setVisibility(View.GONE);
            }
        } else {
            btnPlay.setVisibility(View.GONE);
        }
        // Set only after all the comparisons above have used the previous value.
        current = luogo;
    }

    /**
     * Fades from 1 to 0 over 400 ms and sets GONE at the end, which onClick needs before the
     * filter button responds.
     */
    private void hideDettaglio() {
        layoutEsterno.setAlpha(1);
        layoutEsterno.animate()
                .alpha(0f)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutEsterno.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fades from 1 to 0 over 400 ms and sets GONE when done; showFiltri clears this listener
     * before fading back in.
     */
    private void hideFiltri() {
        viewFiltri.setAlpha(1);
        viewFiltri.animate()
                .alpha(0f)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewFiltri.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Animates from whatever alpha the list has to 1 and clears the hide listener so the list is
     * not set GONE afterwards.
     */
    private void showLista() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.animate()
                .alpha(1f)
                .setDuration(400)
                .setListener(null);
    }

    /**
     * Fades from 1 to 0 over 400 ms and sets GONE at the end; showDettaglio calls it only when the
     * list is at alpha 1.
     */
    private void hideLista() {
        mRecyclerView.setAlpha(1);
        mRecyclerView.animate()
                .alpha(0f)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRecyclerView.setVisibility(View.GONE);
                    }
                });
    }

    private void changeTabsFont() {
    }

}
