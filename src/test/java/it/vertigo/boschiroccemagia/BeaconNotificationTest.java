/*
 * Checks, under Robolectric, how the application object turns beacon scans into place
 * notifications. A known place in range gets one notification plus a group summary, and moving
 * away or leaving its region withdraws it. A dismissed notification can come back, and a tap opens
 * the town's screen on that place. Each test feeds scans through range and reads the shadow
 * NotificationManager.
 */
package it.vertigo.boschiroccemagia;

import static it.vertigo.boschiroccemagia.Fixtures.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class BeaconNotificationTest {
    /**
     * This is the notification id under which the place with major 23 and minor 10, Castello, is
     * posted.
     */
    private static final int CASTELLO = 23010;
    private static final int SUMMARY = 9999;
    private MyApplicationName app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws IOException {
        Fixtures.prepareTown();
        app = (MyApplicationName) app();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The beacon library turns a beacon's signal into metres; here 10 dBm below zero is one metre.
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi / 10);
    }

    /** What the library hands over after a scan: one beacon, seen at the given distance. */
    private void range(int major, int minor, int metres) {
        // The RSSI is minus ten per metre, so the calculator set in setUp gives back the metres: 2
        // metres gives -20, and 20 / 10 = 2. That calculator ignores the tx power.
        Beacon beacon = new Beacon.Builder().setId1(Fixtures.UUID).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setTxPower(-59).setRssi(-10 * metres).build();
        app.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("all", null, null, null));
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void aNearPlacesBeaconIsNotifiedOnceWithASummary() {
        // Neither 25/10 nor 23/11 is in the catalogue, so nothing is posted.
        range(25, 10, 1);
        range(23, 11, 1);
        assertEquals(0, notifications.size());

        range(23, 10, 2);
        Notification castello = notifications.getNotification(CASTELLO);
        assertEquals("Castello", title(castello));
        assertNotNull(notifications.getNotification(SUMMARY));
        assertEquals(2, notifications.size());
        // A second scan of the same place, even nearer, must leave the notification exactly as it
        // was, the same object.
        range(23, 10, 1);
        assertSame(castello, notifications.getNotification(CASTELLO));
    }

    @Test
    public void twoNearBeaconsWithTheSameMinorAreEachMonitored() throws IOException {
        List<JsonObject> places = new ArrayList<>(Arrays.asList(Fixtures.someTowns()));
        places.add(Fixtures.place("laurenzana", 24, 10, "Torre", "Tower", 40.4620, 15.9680));
        Fixtures.installData(places.toArray(new JsonObject[0]));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Places 23/10 and 24/10 share minor 10, so only the major tells them apart.
        range(23, 10, 2);
        range(24, 10, 2);
        Set<Identifier> majors = new HashSet<>();
        // Regions without a third identifier are skipped; only per-place regions, set by both
        // major and minor, are counted.
        for (Region region : app.beaconManager.getMonitoredRegions())
            if (region.getId3() != null) majors.add(region.getId2());
        assertEquals(Set.of(Identifier.fromInt(23), Identifier.fromInt(24)), majors);
    }

    @Test
    public void goingFarOrLeavingTheRegionWithdrawsIt() {
        range(23, 10, 2);
        range(23, 10, 5);
        assertNull(notifications.getNotification(CASTELLO));

        range(23, 10, 2);
        range(24, 3, 2);
        // Leaving Castello's region removes its notification. The summary stays because Bosco is
        // still shown.
        app.didExitRegion(new Region("10", Identifier.parse(Fixtures.UUID), Identifier.fromInt(23), Identifier.fromInt(10)));
        assertNull(notifications.getNotification(CASTELLO));
        assertNotNull(notifications.getNotification(SUMMARY));
        app.didExitRegion(new Region("3", Identifier.parse(Fixtures.UUID), Identifier.fromInt(24), Identifier.fromInt(3)));
        // With the last place gone, the summary goes too.
        assertEquals(0, notifications.size());
    }

    @Test
    public void aDismissedPlaceIsNotifiedAgain() throws PendingIntent.CanceledException {
        range(23, 10, 2);
        // The delete intent is kept before cancelling, because the shadow drops the notification
        // on cancel.
        PendingIntent dismissed = notifications.getNotification(CASTELLO).deleteIntent;
        // Cancelling directly sends no delete intent, so the app still counts the place as shown
        // and the next scan posts nothing.
        app.getSystemService(NotificationManager.class).cancel(CASTELLO);
        range(23, 10, 2);
        assertNull(notifications.getNotification(CASTELLO));

        dismissed.send();
        // The broadcast is handled on the main looper, which must be idled before scanning again.
        ShadowLooper.idleMainLooper();
        range(23, 10, 2);
        assertEquals("Castello", title(notifications.getNotification(CASTELLO)));
    }

    @Test
    public void tappingItOpensThePlaceOnItsTownsScreen() {
        range(23, 10, 2);
        // The content intent holds a stack of intents; the last one is the screen that opens on
        // top.
        Intent[] stack = shadowOf(notifications.getNotification(CASTELLO).contentIntent).getSavedIntents();
        Intent tap = stack[stack.length - 1];
        assertEquals(InternalActivity.class.getName(), tap.getComponent().getClassName());

        InternalActivity town = Robolectric.buildActivity(InternalActivity.class, tap).setup().get();
        InternalActivityTest.settle();
        assertEquals("Castello", ((TextView) town.findViewById(R.id.txtTitoloDettaglio)).getText().toString());
        assertEquals(3, town.map.getMarkers().size());
        List<CameraUpdate> camera = town.map.getCameraUpdates();
        // The second-to-last camera move centres on Castello's coordinates, and the last one zooms
        // in to level 20.
        assertEquals(new LatLng(40.46, 15.97), camera.get(camera.size() - 2).target);
        assertEquals(20, camera.get(camera.size() - 1).zoom, 0);
    }
}
