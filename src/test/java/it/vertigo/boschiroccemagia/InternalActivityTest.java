/*
 * Drives the town screen, InternalActivity, under Robolectric. It covers the place list and map
 * pins, distances from a simulated GPS location, and the detail panel with its audio. It also
 * covers location updates tied to permission and lifecycle, covers loaded in the background,
 * navigation intents, the filter panel and the language switch. Screens open as a user would open
 * them, through a launcher button. After each action, settle runs a second of main-looper time so
 * posted and delayed UI work is done before the assertions.
 */
package it.vertigo.boschiroccemagia;

import static it.vertigo.boschiroccemagia.Fixtures.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.librerie.DataHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class InternalActivityTest {
    /**
     * This is where Castello's Italian audio lies under the files folder: UUID, major 23, minor
     * 10, then audio.
     */
    private static final String CASTELLO_AUDIO = "/" + Fixtures.UUID + "/23/10/audio/audio.mp3";

    @Before
    public void setUp() throws IOException {
        Fixtures.prepareTown();
    }

    /** Laurenzana's screen, opened with the launcher's button, its map loaded. */
    static InternalActivity openLaurenzana() {
        return openTown(R.id.btnLaurenzana);
    }

    private static InternalActivity openTown(int button) {
        // Going through the launcher makes the town's intent the same one the app builds.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(button).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        InternalActivity activity = Robolectric.buildActivity(InternalActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static void settle() {
        // Runs main-thread work that falls due within the next second of Robolectric's clock, such
        // as delayed posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the location to the listeners registered for the GPS provider, then
        // settle lets the screen react.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    static View row(InternalActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.horizontalScrollview);
        // Only a row that is laid out has a holder here; for any other position the lookup gives
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void theTownsPlacesFillTheListAndTheMapAndAFixGivesDistances() {
        InternalActivity activity = openLaurenzana();
        RecyclerView list = activity.findViewById(R.id.horizontalScrollview);
        // The three rows are Laurenzana's places in both spellings, without Albano's church.
        assertEquals(3, list.getAdapter().getItemCount());
        // The rows come in an order unlike the catalogue's, which lists Castello first.
        assertEquals("Bosco", text(row(activity, 0), R.id.txtItemTitolo));
        assertEquals("Fontana", text(row(activity, 1), R.id.txtItemTitolo));
        assertEquals("Castello", text(row(activity, 2), R.id.txtItemTitolo));
        assertTrue(titles(activity.map.getMarkers()).containsAll(List.of("Fontana", "Castello", "Bosco")));
        assertFalse(titles(activity.map.getMarkers()).contains("Chiesa madre"));

        locate(40.4600, 15.9690);
        // The location adds a fourth marker to the three place pins.
        assertEquals(4, activity.map.getMarkers().size());
        Circle circle = activity.map.getCircles().get(0);
        // The circle around the location starts at 300 m, the radius the filter panel can later
        // change.
        assertEquals(300, circle.getRadius(), 0);
        assertEquals(40.4600, circle.getCenter().latitude, 0);
        // Castello lies 0.001 degrees of longitude east of the location at latitude 40.46: 0.001 ×
        // 111320 m × cos 40.46° is about 84.7 m, shown as 85m.
        assertEquals("85m", text(row(activity, 2), R.id.txtItemDistanza));
        assertEquals("2 min", text(row(activity, 2), R.id.txtItemTempoDettaglio));
    }

    private static void assertOneLine(TextView view) {
        // A single line with nothing ellipsized means the text fits the view whole.
        assertEquals(1, view.getLineCount());
        assertEquals(0, view.getLayout().getEllipsisCount(0));
    }

    /**
     * A phone's width and native graphics make text and icons measure with real fonts and bitmaps.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void atAPhonesWidthTheTopBarAndTheRowsFit() {
        InternalActivity brindisi = openTown(R.id.btnBrindisi);
        TabLayout.TabView tab = ((TabLayout) brindisi.findViewById(R.id.tab_layout)).getTabAt(0).view;
        for (int i = 0; i < tab.getChildCount(); i++)
            if (tab.getChildAt(i) instanceof TextView) assertOneLine((TextView) tab.getChildAt(i));
        int width = brindisi.getWindow().getDecorView().getWidth();
        // Each top-bar button must be at least as wide as its icon and end inside the window.
        for (int id : new int[]{R.id.btnBack, R.id.btnLingua, R.id.btnCerca, R.id.btnFiltri}) {
            ImageButton button = brindisi.findViewById(id);
            assertTrue(button.getWidth() >= button.getDrawable().getIntrinsicWidth());
            assertTrue(button.getRight() <= width);
        }

        InternalActivity activity = openLaurenzana();
        locate(40.4600, 15.9690);
        assertOneLine(row(activity, 2).findViewById(R.id.txtItemDistanza));
        assertOneLine(row(activity, 2).findViewById(R.id.txtItemTempoDettaglio));
    }

    @Test
    public void aRowOpensTheDetailWhoseAudioPlaysAndPausesAndCloseHidesIt() {
        InternalActivity activity = openLaurenzana();
        locate(40.4600, 15.9690);
        row(activity, 2).performClick();
        settle();
        View detail = activity.findViewById(R.id.layoutEsterno);
        assertEquals(View.VISIBLE, detail.getVisibility());
        // The title is looked up in the whole window, since it sits outside the detail view.
        assertEquals("Castello", text(activity.getWindow().getDecorView(), R.id.txtTitoloDettaglio));
        // The description's bold tags are rendered rather than shown, so the text reads without
        // them.
        assertEquals("Castello descrizione", text(detail, R.id.txtDescrizioneDettaglio));
        assertEquals("Via Castello", text(detail, R.id.txtViaDettaglio));
        assertEquals("85m", text(detail, R.id.txtDistanzaDettaglio));
        // Opening a place starts its audio at once, from the file under the files folder.
        assertEquals(DataSource.toDataSource(app().getFilesDir() + CASTELLO_AUDIO), shadowOf(MyApplicationName.mp).getDataSource());
        assertTrue(MyApplicationName.mp.isPlaying());

        ImageButton play = activity.findViewById(R.id.btnPlay);
        play.performClick();
        assertFalse(MyApplicationName.mp.isPlaying());
        // Pausing swaps the button's icon to the play drawable.
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(MyApplicationName.mp.isPlaying());

        activity.findViewById(R.id.btnCloseDettaglio).performClick();
        settle();
        assertEquals(View.GONE, detail.getVisibility());
        assertFalse(MyApplicationName.mp.isPlaying());
    }

    @Test
    public void aGrantedLocationStartsUpdatesAndClosingTheScreenStopsThem() {
        // Location is denied first so the screen has to ask for it.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The screen is opened straight with the town extra rather than through the launcher.
        ActivityController<InternalActivity> town = Robolectric.buildActivity(InternalActivity.class, new Intent().putExtra("paese", "laurenzana")).setup();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(town.get()).getLastRequestedPermission();
        Fixtures.grantPermissions();
        // The grant is delivered by hand, followed by a pause and resume, after which exactly one
        // GPS request must be active.
        town.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        town.pause().resume();
        settle();
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        town.destroy();
        // No request may survive destroy, so the closed screen no longer listens to GPS.
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private static Drawable cover(InternalActivity activity, int position) {
        return ((ImageView) row(activity, position).findViewById(R.id.imgItemPreview)).getDrawable();
    }

    @Test
    public void aRowBoundAgainToAPlaceWithoutACoverShowsNone() throws IOException {
        // A cover file is placed for each of Laurenzana's three places, under
        // UUID/major/minor/cover.
        for (String place : new String[]{"23/9", "23/10", "24/3"}) {
            File file = new File(app().getFilesDir(), Fixtures.UUID + "/" + place + "/cover/cover.png");
            file.getParentFile().mkdirs();
            Files.copy(new File("stubs/data/cover.png").toPath(), file.toPath());
        }
        InternalActivity activity = openLaurenzana();
        // Covers load off the main thread, so the test waits until all three rows show one.
        Fixtures.waitUntil(() -> cover(activity, 0) != null && cover(activity, 1) != null && cover(activity, 2) != null);
        assertNotNull(cover(activity, 0));

        Data.DataDescriptor bosco = DataHelper.getLuogo(app(), Fixtures.UUID, "24", "3");
        // Bosco's cover list is emptied and the list rebound to Bosco alone. Row 0, which showed a
        // cover, must then clear it rather than keep the old image.
        bosco.cover.clear();
        RecyclerView list = activity.findViewById(R.id.horizontalScrollview);
        ((LocationAdapter) list.getAdapter()).swapItems(new ArrayList<>(List.of(bosco)), null, "ita");
        settle();
        assertNull(cover(activity, 0));
    }

    @Test
    public void aPinsInfoWindowOpensItsDetail() {
        InternalActivity activity = openLaurenzana();
        Marker bosco = activity.map.getMarkers().get(titles(activity.map.getMarkers()).indexOf("Bosco"));
        // The info-window listener is called directly, as a tap on the pin's bubble would call it.
        activity.map.getOnInfoWindowClickListener().onInfoWindowClick(bosco);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutEsterno).getVisibility());
        assertEquals("Bosco", text(activity.getWindow().getDecorView(), R.id.txtTitoloDettaglio));
    }

    @Test
    public void theNavigationButtonsAskAMapsAppToWalkThere() {
        InternalActivity activity = openLaurenzana();
        row(activity, 2).findViewById(R.id.btnNaviga).performClick();
        // With no app handling google.navigation URIs, the button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A maps activity with a matching VIEW filter is registered so the intent can resolve.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, filter);

        row(activity, 2).findViewById(R.id.btnNaviga).performClick();
        // The URI holds Castello's coordinates and mode=w, which asks for walking directions.
        assertEquals("google.navigation:q=40.46,15.97&mode=w", shadowOf(activity).getNextStartedActivity().getData().toString());
        row(activity, 0).performClick();
        settle();
        activity.findViewById(R.id.btnNavigaDettaglio).performClick();
        // The detail's button does the same for Bosco, row 0: 40.461 and 15.969.
        assertEquals("google.navigation:q=40.461,15.969&mode=w", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theFilterPanelSetsTheRadiusAndKeepsTheCategories() {
        InternalActivity activity = openLaurenzana();
        locate(40.4600, 15.9690);
        View panel = activity.findViewById(R.id.viewFiltri);
        activity.findViewById(R.id.btnFiltri).performClick();
        settle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1f, panel.getAlpha(), 0);

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(9);
        assertEquals("500m", text(panel, R.id.txt300m));
        assertEquals(500, activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("distanza", 0));
        assertEquals(500, activity.map.getCircles().get(0).getRadius(), 0);
        // This unchecks the eat category, which starts checked like the sleep one.
        activity.findViewById(R.id.chkMangia).performClick();

        activity.findViewById(R.id.btnFiltri).performClick();
        settle();
        assertEquals(View.GONE, panel.getVisibility());

        // A new screen restores the unchecked box, the checked one and the seek bar position, so
        // the filter state outlives the screen.
        InternalActivity again = openLaurenzana();
        assertFalse(((CheckBox) again.findViewById(R.id.chkMangia)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chkDormi)).isChecked());
        assertEquals(9, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void theLanguageButtonSwitchesLabelsTitlesAndAudio() {
        InternalActivity activity = openLaurenzana();
        row(activity, 2).performClick();
        settle();
        // The Italian player is kept so the test can check that the switch releases it.
        MediaPlayer italian = MyApplicationName.mp;
        activity.findViewById(R.id.btnLingua).performClick();
        settle();
        // END is the state a released player ends in; the English audio then plays on a new
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(italian).getState());
        assertEquals("Distance", text(activity.getWindow().getDecorView(), R.id.txtDistanza));
        assertEquals("Eat", text(activity.getWindow().getDecorView(), R.id.chkMangia));
        assertEquals("Castle", text(activity.getWindow().getDecorView(), R.id.txtTitoloDettaglio));
        assertEquals(DataSource.toDataSource(app().getFilesDir() + "/" + Fixtures.UUID + "/23/10/audio/audio_en.mp3"),
                shadowOf(MyApplicationName.mp).getDataSource());
        assertEquals("eng", activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).getString("lang", null));

        activity.findViewById(R.id.btnCloseDettaglio).performClick();
        settle();
        // Once the detail is closed, the list rows show the new language too.
        assertEquals("Castle", text(row(activity, 2), R.id.txtItemTitolo));

        // A second press goes back to Italian.
        activity.findViewById(R.id.btnLingua).performClick();
        settle();
        assertEquals("Distanza", text(activity.getWindow().getDecorView(), R.id.txtDistanza));
        assertEquals("Castello", text(row(activity, 2), R.id.txtItemTitolo));
    }
}
