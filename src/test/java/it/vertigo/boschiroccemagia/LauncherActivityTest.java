/*
 * Drives the launcher screen under Robolectric against a local HTTP data server, whose files each
 * test writes into a temporary folder, and checks where startup ends: the home screen, a settings
 * or permission request, an update dialog, an error snackbar or a finished activity. serve writes
 * every file before the server starts. home and dialog are polled through Fixtures.waitUntil
 * because the launcher settles only after setup returns. tearDown frees the shared port and turns
 * the application's online flag back off, so no test inherits another's server or mode.
 */
package it.vertigo.boschiroccemagia;

import static it.vertigo.boschiroccemagia.Fixtures.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import dataserver.DataServer;
import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.librerie.DataHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Written as buildDate into version.json; the update test expects it stored under
     * lastChangeDate once unpacking succeeds.
     */
    private static final String BUILD_DATE = "2026-12-02 08:30:00";
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    /**
     * Both servers bind DataServer.PORT, so at most one of them may run per test, and each must be
     * stopped before the next test binds the port again.
     */
    private DataServer server;
    private HttpServer refusing;

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // A delay of 0 stops the refusing server at once, without waiting for open exchanges.
        if (refusing != null) refusing.stop(0);
        ((MyApplicationName) app()).online = false;
    }

    private static LauncherActivity start() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /**
     * The home state needs all three views at once: the home layout shown while the progress bar
     * and the message text are both gone, so a visible home behind an error message does not
     * count.
     */
    private static boolean home(LauncherActivity activity) {
        return activity.findViewById(R.id.layoutHome).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.progressbar).getVisibility() == View.GONE
                && activity.findViewById(R.id.txtMessage).getVisibility() == View.GONE;
    }

    /** The server's version JSON, and the archive it names, holding dati.json and a place's audio. */
    private void serve(String number, int size) throws IOException {
        // The server root gets version.json, which names the number and size; data/ gets the
        // archive holding dati.json and one place's audio; a plain dati.json at the root is what
        // online mode fetches.
        File root = serverFolder.getRoot();
        Files.write(new File(root, "version.json").toPath(),
                ("{\"buildDate\":\"" + BUILD_DATE + "\",\"number\":\"" + number + "\",\"dimensioni\":" + size + "}").getBytes(StandardCharsets.UTF_8));
        File data = serverFolder.newFolder("data");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "2026-12-02-08-30-00.zip")))) {
            zip.putNextEntry(new ZipEntry("dati.json"));
            zip.write(Fixtures.catalogue(Fixtures.someTowns()).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(Fixtures.UUID + "/23/10/audio/audio.mp3"));
            zip.write(new byte[]{1, 2, 3});
        }
        Files.write(new File(root, "dati.json").toPath(), Fixtures.catalogue(Fixtures.someTowns()).getBytes(StandardCharsets.UTF_8));
        // Started last, so the server never answers before its files exist.
        server = new DataServer(root, DataServer.PORT);
    }

    private static AlertDialog dialog() {
        // Waits for whichever dialog appears first and casts it, so a dialog of another type would
        // fail with a ClassCastException rather than an assertion.
        Fixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startWithoutNetworkReachesHomeAndOpensAVillage() {
        Fixtures.grantPermissions();
        Fixtures.noNetwork();
        LauncherActivity activity = start();
        Fixtures.waitUntil(() -> home(activity));
        assertTrue(home(activity));

        activity.findViewById(R.id.btnAlbano).performClick();
        // Clicking a town button starts InternalActivity with the town's name in the paese extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("albano di lucania", next.getStringExtra("paese"));
    }

    @Test
    public void withGpsOffTheLauncherAsksForTheLocationSettings() {
        Fixtures.grantPermissions();
        Fixtures.noNetwork();
        // With the GPS provider disabled, the launcher still reaches home but asks for the
        // location settings with request code GPS_REQUEST.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LauncherActivity activity = start();
        Fixtures.waitUntil(() -> home(activity));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(AppConstants.GPS_REQUEST, settings.requestCode);
    }

    @Test
    public void theSystemsPermissionResultContinuesToTheDataCheckAndADenialFinishes() {
        Fixtures.noNetwork();
        LauncherActivity denied = start();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        // One denial per requested permission; the same array is reused for the second launcher,
        // so both launches are expected to ask for the same number of permissions.
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_DENIED);
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        assertTrue(denied.isFinishing());

        LauncherActivity granted = start();
        request = shadowOf(granted).getLastRequestedPermission();
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        Fixtures.grantPermissions();
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        Fixtures.waitUntil(() -> home(granted));
        assertTrue(home(granted));
    }

    @Test
    public void anUpdateIsDownloadedUnpackedAndBecomesTheData() throws IOException {
        // 3 * 1024 * 1024 + 5 = 3145733 bytes, which the dialog must show as 3 MB, so the extra 5
        // bytes must not push the shown size to 4.
        serve("2", 3 * 1024 * 1024 + 5);
        Fixtures.grantPermissions();
        LauncherActivity activity = start();
        AlertDialog dialog = dialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("3 MB"));

        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work on the main looper, so the download request exists before
        // Fixtures.completeDownloads reads it.
        ShadowLooper.idleMainLooper();
        // The only URL requested is the server's address on the loopback port followed by the
        // archive path that serve wrote.
        assertEquals(Arrays.asList("http://127.0.0.1:8765/data/2026-12-02-08-30-00.zip"), Fixtures.completeDownloads());
        Fixtures.waitUntil(() -> home(activity));

        assertTrue(home(activity));
        assertTrue(new File(app().getFilesDir(), Fixtures.UUID + "/23/10/audio/audio.mp3").exists());
        // After unpacking, the downloaded data.zip must be gone from the downloads folder, while
        // the archive's audio entry lands under the files directory.
        assertFalse(new File(app().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "data.zip").exists());
        List<String> minors = new ArrayList<>();
        for (Data.DataDescriptor place : DataHelper.getData(app())) minors.add(place.minor);
        // The places are read back from the unpacked dati.json, in its own order.
        assertEquals(Arrays.asList("2", "3", "9", "10"), minors);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("2", prefs.getString("remoteVersion", null));
        assertEquals(BUILD_DATE, prefs.getString("lastChangeDate", null));
    }

    @Test
    public void anArchiveThatIsBrokenOrMissingGoesHomeAndKeepsTheOldVersion() throws IOException {
        serve("2", 100);
        File archive = new File(serverFolder.getRoot(), "data/2026-12-02-08-30-00.zip");
        // Cutting the archive to its first 60 bytes leaves a file that cannot be unpacked; the
        // launcher must still reach home and leave remoteVersion unset.
        Files.write(archive.toPath(), Arrays.copyOf(Files.readAllBytes(archive.toPath()), 60));
        Fixtures.grantPermissions();
        LauncherActivity broken = start();
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Fixtures.completeDownloads();
        Fixtures.waitUntil(() -> home(broken));
        assertTrue(home(broken));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("remoteVersion", null));

        ShadowDialog.reset();
        LauncherActivity missing = start();
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The newest request's id is taken to be the request count minus one.
        long id = shadowOf(downloads).getRequestCount() - 1;
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marks that request successful and broadcasts its completion without going through
        // Fixtures.completeDownloads, so the launcher is told of a finished download whose archive
        // it does not find.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Fixtures.waitUntil(() -> home(missing));
        assertTrue(home(missing));
    }

    @Test
    public void noUpdateDueGoesHome() throws IOException {
        serve("2", 100);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("remoteVersion", "2").putString("lastChangeDate", BUILD_DATE).commit();
        Fixtures.grantPermissions();
        LauncherActivity activity = start();
        Fixtures.waitUntil(() -> home(activity));
        assertTrue(home(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningTheFirstDataClosesTheLauncher() throws IOException {
        // With preferences reset, version 1 is the first data; declining it finishes the launcher.
        serve("1", 100);
        Fixtures.grantPermissions();
        LauncherActivity activity = start();
        dialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aServerThatRefusesTheLoginShowsTheError() throws IOException {
        refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DataServer.PORT), 0);
        // Answers every path with 401 and a length of -1, meaning no body, so every request the
        // launcher makes is refused.
        refusing.createContext("/", exchange -> exchange.sendResponseHeaders(401, -1));
        refusing.start();
        Fixtures.grantPermissions();
        LauncherActivity activity = start();
        Fixtures.waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView error = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The refusal surfaces as a snackbar whose text mentions updates, and the home state is
        // never reached.
        assertTrue(error.getText().toString().contains("updates"));
        assertFalse(home(activity));
    }

    @Test
    public void onlineTheLauncherFetchesTheCatalogueAndKeepsItWhenTheNextFailsToParse() throws IOException {
        serve("1", 100);
        ((MyApplicationName) app()).online = true;
        Fixtures.grantPermissions();
        LauncherActivity activity = start();
        Fixtures.waitUntil(() -> home(activity));
        assertTrue(home(activity));
        // Online, the catalogue comes from the server's root dati.json: four places, one of them
        // titled Bosco.
        assertEquals(4, DataHelper.getData(app()).size());
        assertEquals("Bosco", DataHelper.getLuogo(app(), Fixtures.UUID, "24", "3").title);

        // Replaces the served catalogue with truncated JSON; the second launch must still reach
        // home and keep the four places already stored.
        Files.write(new File(serverFolder.getRoot(), "dati.json").toPath(), "{\"keys\":[".getBytes(StandardCharsets.UTF_8));
        LauncherActivity again = start();
        Fixtures.waitUntil(() -> home(again));
        assertTrue(home(again));
        assertEquals(4, DataHelper.getData(app()).size());
    }

    @Test
    public void onlineAPlacesCoverAndAudioComeFromTheServer() throws IOException {
        // Serves the stubs/data folder instead of a temporary one.
        server = new DataServer(new File("stubs/data"), DataServer.PORT);
        ((MyApplicationName) app()).online = true;
        Fixtures.grantPermissions();
        // Every media source reports a 60000 ms duration, so playback can start without a real
        // audio file.
        ShadowMediaPlayer.setMediaInfoProvider(audio -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        LauncherActivity launcher = start();
        Fixtures.waitUntil(() -> home(launcher));
        launcher.findViewById(R.id.btnLaurenzana).performClick();
        InternalActivity town = Robolectric.buildActivity(InternalActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        InternalActivityTest.settle();
        InternalActivityTest.row(town, 0).performClick();

        ImageView cover = town.findViewById(R.id.imgBig);
        // Both the cover image and the cached audio load in the background, so the test waits for
        // both together.
        Fixtures.waitUntil(() -> cover.getDrawable() != null && audioCached());
        assertNotNull(cover.getDrawable());
        assertTrue(audioCached());
    }

    /** The audio cache's folder exists only once its first download has begun. */
    private static boolean audioCached() {
        // The proxy cache names each file after the hex hash of its URL plus the URL's last path
        // segment, and writes it first under a .part name that this filter does not match, so
        // exactly one match means one complete download.
        String[] audio = new File(app().getCacheDir(), "video-cache").list((dir, name) -> name.endsWith("audio.wav"));
        return audio != null && audio.length == 1;
    }
}
