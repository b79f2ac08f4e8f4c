/*
 * Starts the whole app against stubs/data and prints what the launcher shows at each step: its
 * first message, any update dialog, which it accepts, the completed downloads, the town buttons
 * and every stored place.
 */
package it.vertigo.boschiroccemagia;

import static it.vertigo.boschiroccemagia.Fixtures.app;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dataserver.DataServer;
import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.librerie.DataHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: Robolectric creates the manifest's Application and starts the
 * launcher, with the data server stand-in serving stubs/data. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Stopped in the finally block so the port is freed even when a step fails.
        DataServer server = new DataServer(new File("stubs/data"), DataServer.PORT);
        try {
            Fixtures.reset();
            Fixtures.grantPermissions();
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            System.out.println("Launcher: " + ((TextView) launcher.findViewById(R.id.txtMessage)).getText());
            Fixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The null check covers a start where no update dialog appeared.
            if (dialog != null) {
                System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText() + " -> Sì");
                dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                System.out.println("Downloaded: " + Fixtures.completeDownloads());
            }
            View home = launcher.findViewById(R.id.layoutHome);
            Fixtures.waitUntil(() -> home.getVisibility() == View.VISIBLE);
            System.out.println("Home view shown: " + (home.getVisibility() == View.VISIBLE));
            // Prints each town button's label once the home layout is visible.
            for (int id : new int[]{R.id.btnLaurenzana, R.id.btnAlbano, R.id.btnBrindisi})
                System.out.println("  [" + ((Button) launcher.findViewById(id)).getText() + "]");
            for (Data.DataDescriptor place : DataHelper.getData(app()))
                System.out.println("  place: " + place.title + " (" + place.categoria + ")");
        } finally {
            server.stop();
        }
    }
}
