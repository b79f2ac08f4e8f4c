package it.vertigo.boschiroccemagia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A dismissed place notification is forgotten, so the place can be notified again.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("it.vertigo.boschiroccemagia", 0);
        // The Object cast selects remove(Object), as in MyApplicationName.
        MyApplicationName.mostrati.remove((Object) notificationId);
    }
}
