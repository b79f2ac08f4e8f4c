/*
 * Runs as the application object. On start it registers a foreground-service beacon scanner for
 * one region, keyed by a fixed UUID with any major and minor, and ranges it continuously. Each
 * ranging pass looks up the place for beacons with major 23 or 24 and posts a grouped notification
 * when one is closer than 5. It withdraws that notification when the beacon is 5 or more away or
 * its per-beacon region is exited. The static list mostrati holds the ids of notifications on show
 * and guards against posting twice; a summary under id 9999 is cancelled when that list empties.
 * It also hands out one shared video cache proxy.
 */
package it.vertigo.boschiroccemagia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.multidex.MultiDexApplication;

import com.danikula.videocache.HttpProxyCacheServer;

import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.librerie.DataHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class MyApplicationName extends MultiDexApplication implements BootstrapNotifier, BeaconConsumer, RangeNotifier {

    private static final String TAG ="BeaconReferenceApp" ;
    private RegionBootstrap regionBootstrap;
    BeaconManager beaconManager;
    private HttpProxyCacheServer proxy;
    /**
     * Channel used by both the scanning notification and the place notifications on Android 8 and
     * later.
     */
    private final String CHANNEL_ID  = "My Notification Channel ID";
    public boolean online=false;
    String GROUP_KEY_BEACONS = "it.vertigo.boschiroccemagia.BEACONSVISIBILI";
    /**
     * Set when the set of shown place notifications changes and cleared by notificaSommario; the
     * summary is posted only while it is true.
     */
    boolean changed=false;
    public static MediaPlayer mp;
    /**
     * Ids (major*1000+minor) of the place notifications currently posted; it is static, so one
     * list is shared across the process.
     */
    public static ArrayList<Integer> mostrati=new ArrayList<>();
    public static String paese="";

    private Region region;


    /**
     * Lazily creates the proxy on the application instance, and later calls reuse it; any context
     * works because it goes through getApplicationContext.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplicationName app = (MyApplicationName) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }
    public MyApplicationName() {
        // Null second and third identifiers make the region match every major and minor under that
        // UUID.
        region = new Region("Tra boschi, rocce e magia", Identifier.fromUuid(UUID.fromString("F91183F7-61E8-48B1-AAF2-591597DCA927")), null, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        NotificationManagerCompat ncc = NotificationManagerCompat.from(this);
        // Removes every notification recorded as shown plus the summary, then empties the list, so
        // tracking starts from nothing.
        for (Integer rm : MyApplicationName.mostrati) {
            ncc.cancel(rm);
        }
        ncc.cancel(9999);
        MyApplicationName.mostrati.clear();

        SharedPreferences prefs=getSharedPreferences(getString(R.string.app_name),MODE_PRIVATE);
        // The language preference is reset to "ita" on every process start.
        prefs.edit().putString("lang", "ita").apply();



        // This is the notification the scanning foreground service shows; tapping it opens
        // LauncherActivity.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setContentTitle(this.getString(R.string.ricerca_punti_1));
        builder.setContentText(this.getString(R.string.ricerca_punti_2));
        Intent intent = new Intent(this, LauncherActivity.class);

        builder.setContentIntent(PendingIntent.getActivity( this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Notification channels exist only from Android 8 (API 26); earlier versions use the
        // builder without one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The user-visible name of the channel.
            CharSequence name = this.getString(R.string.ricerca_punti_3);
            // The user-visible description of the channel.
            String description = this.getString(R.string.ricerca_punti_4);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            // With channel sound off, on Android 8 and later the channel setting takes precedence
            // over the sound that place notifications set on themselves.
            mChannel.setSound(null,null);
            mChannel.enableVibration(true);
            ncc.createNotificationChannel(mChannel);
            builder.setChannelId(mChannel.getId());
            NotificationChannelGroup mGroup = new NotificationChannelGroup(GROUP_KEY_BEACONS,
                    "Beacons");
            ncc.createNotificationChannelGroup(mGroup);

        }



        BeaconManager.setDebug(false);
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // The default parsers are dropped, so only the layout added on the next line is decoded.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // 456 is the id given to the foreground service notification.
        beaconManager.enableForegroundServiceScanning(builder.build(), 456);
        beaconManager.setEnableScheduledScanJobs(false);

        // No pause between background cycles and an 1100 ms cycle keep scanning continuous.
        beaconManager.setBackgroundBetweenScanPeriod(0);
        beaconManager.setBackgroundScanPeriod(1100);

        // Binding starts the service connection; onBeaconServiceConnect then registers this object
        // as the monitor and range notifier.
        beaconManager.bind(this);
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ranging and monitoring of the main region are stopped before the manager is unbound.
     */
    public void disableMonitoring() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
            regionBootstrap = null;
        }
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
            beaconManager.stopMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        beaconManager.unbind(this);
    }

    @Override
    public void didEnterRegion(Region arg0) {
        Log.d(TAG, "did enter region.");
    }

    private void logToDisplay() {
    }

    @Override
    public void onBeaconServiceConnect() {
        // Without these registrations no enter, exit, state or ranging callbacks reach the methods
        // below.
        beaconManager.addMonitorNotifier(this);
        beaconManager.addRangeNotifier(this);

    }

    @Override
    public void didExitRegion(Region region) {

        logToDisplay();
        NotificationManagerCompat ncc =NotificationManagerCompat.from(this);

        // Only the per-place regions created in didRangeBeaconsInRegion carry a third identifier;
        // the main region has none and is ignored here.
        if (region.getId3()!=null){
            // Same formula as when posting, e.g. major 23, minor 5 → 23005.
            int notificationID=(region.getId2().toInt()*1000) +region.getId3().toInt();
            ncc.cancel(notificationID);
            // The Object cast selects remove(Object), which removes the id by value; remove(int)
            // would treat it as a list index.
            mostrati.remove((Object)notificationID);

            // The summary is withdrawn together with the last place notification.
            if (mostrati.size()==0){
                ncc.cancel(9999);
            }
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        logToDisplay();
    }


    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

        System.out.println(beacons);
        for (Beacon b:beacons){

            // Beacons with any other major are skipped.
            if (b.getId2().toInt()==23 || b.getId2().toInt()==24){
                String beaconId1 = b.getId1().toString();
                String major = b.getId2().toString();
                String minor =b.getId3().toString();
                // A beacon with no matching place gives null and is skipped.
                Data.DataDescriptor l = DataHelper.getLuogo(this,beaconId1,major,minor);
                if (l!=null){
                    //devodo avvisare con una notifica
                    int notificationID=(b.getId2().toInt()*1000) +b.getId3().toInt();
                    // Regions are told apart by their unique id, so it is the notification id, which
                    // differs for each major and minor.
                    Region regionid3=new Region(String.valueOf(notificationID), b.getId1(), b.getId2(), b.getId3());
                    // For an id not yet shown, monitoring starts on its own region so that leaving
                    // it later fires didExitRegion, and it is notified only when the estimated
                    // distance is under 5 (metres).
                    if (!mostrati.contains(notificationID)){
                        try {
                            beaconManager.startMonitoringBeaconsInRegion(regionid3);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (b.getDistance()<5){
                            changed=true;
                            notificaBeacon(l);
                            // Group summaries are posted only on Android 7 (API 24) and later.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && changed) {
                                notificaSommario();
                            }
                        }
                    }else{
                        // A shown place now 5 or more away is withdrawn, and the summary is then
                        // cancelled or refreshed.
                        if (b.getDistance()>=5.0){
                            mostrati.remove((Object) notificationID);
                            changed=true;
                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                            notificationManagerCompat.cancel(notificationID);
                            // As in didExitRegion, the summary goes with the last place notification.
                            if (mostrati.size()==0){
                                notificationManagerCompat.cancel(9999);
                            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && changed) {
                                notificaSommario();
                            }
                        }
                    }

                }
            }
        }

    }

    private void notificaBeacon(Data.DataDescriptor l) {
        // Parsing the place's major and minor strings gives the same id as the beacon path, e.g.
        // "24" and "12" → 24012; a non-numeric value throws NumberFormatException.
        int notificationID=(Integer.parseInt(l.major)*1000)+Integer.parseInt(l.minor);
        if (!mostrati.contains(notificationID)){

            // Create an explicit intent for an Activity in your app
            Intent intent = new Intent(this, InternalActivity.class);
            // The extra packs uuid, major, minor and category joined by "|".
            intent.putExtra("beacon",String.format("%s|%s|%s|%s",l.uuid,l.major,l.minor,l.categoria));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |   Intent.FLAG_ACTIVITY_CLEAR_TASK);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(intent);
            // Using the notification id as the request code gives each place its own
            // PendingIntent; with a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of
            // earlier notifications.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationID,PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Place notifications join GROUP_KEY_BEACONS so they bundle under the summary; the
            // vibration pattern alternates 1000 ms off and on, and the delete intent reports the
            // dismissal with the id.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(l.title)
                    .setContentText(this.getString(R.string.ricerca_punti_5))
                    .setGroup(GROUP_KEY_BEACONS)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(this.getString(R.string.ricerca_punti_6)))
                    .setContentIntent(resultPendingIntent)
                    .setDeleteIntent(createOnDismissedIntent(this,notificationID));


            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify(notificationID, mBuilder.build());
            // The id is recorded only after notify, and from then on the guard above and the
            // ranging checks treat the place as shown.
            mostrati.add(notificationID);
        }
    }
    public void onTerminate(){
        super.onTerminate();
        try {
            // Wrapped so that an exception here still lets disableMonitoring run.
            beaconManager.disableForegroundServiceScanning();
        }catch(Exception e){
            e.printStackTrace();
        }
        this.disableMonitoring();

    }

    /**
     * The broadcast carries the id under the extra key "it.vertigo.boschiroccemagia"; using the id
     * as request code keeps each dismissal intent distinct, and FLAG_ONE_SHOT lets it fire once.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("it.vertigo.boschiroccemagia",notificationId);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }
    /**
     * The fixed id 9999 means each call replaces the single summary instead of adding another;
     * clearing changed ends the pending update.
     */
    private void notificaSommario() {
        Notification summaryNotification =
                new NotificationCompat.Builder(this,CHANNEL_ID)

                         .setSmallIcon(R.drawable.ic_stat_name)
                         .setContentTitle(this.getString(R.string.ricerca_punti_7))
                         .setContentText(this.getString(R.string.ricerca_punti_8))
                        .setVibrate(null)
                        .setGroup(GROUP_KEY_BEACONS)
                        .setGroupSummary(true)
                        .build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify( 9999,summaryNotification);
        changed = false;
    }

}
