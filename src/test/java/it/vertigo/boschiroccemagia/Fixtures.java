/*
 * Builds the setup the Robolectric tests share. prepareTown runs five steps in order: reset the
 * app's static state, write a four-place catalogue into files/dati.json and reload it, grant
 * permissions, remove the network, and give every media source a length. place, catalogue and
 * installData let a test write its own catalogue in the server's JSON format. waitUntil and
 * completeDownloads do by hand what threads and the system download service do on a phone.
 */
package it.vertigo.boschiroccemagia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;

import com.google.gson.JsonObject;

import it.vertigo.boschiroccemagia.librerie.UpdatesHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Data that the tests make, and the parts of the phone that Robolectric leaves to a test. */
final class Fixtures {
    /**
     * This UUID is shared by every place and forms the first part of each catalogue key.
     */
    static final String UUID = "F91183F7-61E8-48B1-AAF2-591597DCA927";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's process-wide state lives in statics, which outlive each test's Application. */
    static void reset() {
        // The cached updates are dropped and the catalogue reloaded from whatever dati.json is on
        // disk, so no test sees the previous test's data.
        UpdatesHelper.updates = null;
        UpdatesHelper.refreshFromJson(app());
        // This forgets which places were notified and drops the player reference, so a test starts
        // without audio.
        MyApplicationName.mostrati.clear();
        MyApplicationName.mp = null;
    }

    static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    static void noNetwork() {
        // With no active network, ConnectivityHelper.isConnected answers false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** For a town's screen: its data installed, permissions granted, no network, and audio that plays. */
    static void prepareTown() throws IOException {
        reset();
        installData(someTowns());
        grantPermissions();
        noNetwork();
        // Every audio source reports a length of 60000 ms and is prepared without delay.
        ShadowMediaPlayer.setMediaInfoProvider(audio -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A place of the catalogue, in the server's format. */
    static JsonObject place(String town, int major, int minor, String title, String titleEn, double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("uuid", UUID);
        // Major, minor and the coordinates are written as strings, as in the server's format.
        p.addProperty("major", String.valueOf(major));
        p.addProperty("minor", String.valueOf(minor));
        p.addProperty("categoria", town);
        p.addProperty("title", title);
        p.addProperty("title_en", titleEn);
        p.addProperty("desc", "<b>" + title + "</b> descrizione");
        p.addProperty("desc_en", "<b>" + titleEn + "</b> description");
        p.addProperty("indirizzo", "Via " + title);
        p.addProperty("lat", String.valueOf(lat));
        p.addProperty("lng", String.valueOf(lng));
        // Each file field is a map of one entry, a, which holds an object with the file's url.
        p.add("cover", files("cover.png"));
        p.add("audio", files("audio.mp3"));
        p.add("audio_en", files("audio_en.mp3"));
        return p;
    }

    private static JsonObject files(String url) {
        JsonObject file = new JsonObject();
        file.addProperty("url", url);
        JsonObject map = new JsonObject();
        map.add("a", file);
        return map;
    }

    static String catalogue(JsonObject... places) {
        JsonObject data = new JsonObject();
        com.google.gson.JsonArray keys = new com.google.gson.JsonArray();
        for (JsonObject p : places) {
            // For major 23 and minor 10 the key is UUID|23|10. keys lists the keys in argument
            // order, and data maps each key to its place.
            String key = UUID + "|" + p.get("major").getAsString() + "|" + p.get("minor").getAsString();
            keys.add(key);
            data.add(key, p);
        }
        JsonObject root = new JsonObject();
        root.add("keys", keys);
        root.add("data", data);
        return root.toString();
    }

    /** The data that an earlier update left in files/dati.json. */
    static void installData(JsonObject... places) throws IOException {
        // The file is written first and then reloaded, since the app reads its catalogue from this
        // file.
        Files.write(new File(app().getFilesDir(), "dati.json").toPath(), catalogue(places).getBytes(StandardCharsets.UTF_8));
        UpdatesHelper.refreshFromJson(app());
    }

    /** Three places of Laurenzana and one of Albano, in no order of minor. */
    static JsonObject[] someTowns() {
        // The town names come in different letter cases, which lets the tests check matching
        // across spellings.
        return new JsonObject[]{
                place("Laurenzana", 23, 10, "Castello", "Castle", 40.4600, 15.9700),
                place("albano di lucania", 24, 2, "Chiesa madre", "Mother church", 40.5850, 16.0370),
                place("laurenzana", 23, 9, "Fontana", "Fountain", 40.4590, 15.9710),
                place("laurenzana", 24, 3, "Bosco", "Wood", 40.4610, 15.9690)};
    }

    /** Lets the app's background tasks finish and their results reach the main thread. */
    static void waitUntil(BooleanSupplier condition) {
        // The loop runs at most 500 rounds of about 20 ms each, roughly ten seconds, then gives up
        // without an error.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            // SystemClock.sleep moves Robolectric's clock so delayed main-thread work comes due,
            // while Thread.sleep gives background threads real time to run.
            SystemClock.sleep(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more pass delivers anything posted after the condition turned true or after the last
        // round.
        ShadowLooper.idleMainLooper();
    }

    /** The phone's download service: fetches each enqueued download, with its headers, and announces it. */
    static List<String> completeDownloads() throws IOException {
        List<String> fetched = new ArrayList<>();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        // Ids are tried from 0 through the request count and gaps are skipped, so either numbering
        // start is covered.
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null) continue;
            ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
            fetched.add(shadowRequest.getUri().toString());
            HttpURLConnection connection = (HttpURLConnection) new URL(shadowRequest.getUri().toString()).openConnection();
            // The request's headers go with the real HTTP fetch, so the server sees what the app
            // asked for.
            for (Pair<String, String> header : shadowRequest.getRequestHeaders())
                connection.addRequestProperty(header.first, header.second);
            Uri destination = shadowRequest.getDestination();
            new File(destination.getPath()).getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, new File(destination.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The download is marked successful before the broadcast, so a receiver that
                // queries it finds it done.
                shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
            // The completion broadcast carries the download id, as the system's does.
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        return fetched;
    }
}
