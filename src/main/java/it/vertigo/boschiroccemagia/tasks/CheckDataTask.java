/*
 * Checks in the background whether newer data is available remotely and hands the boolean to a
 * Callback on the UI thread; without connectivity it reports false and asks nothing remotely.
 */
package it.vertigo.boschiroccemagia.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.vertigo.boschiroccemagia.Callback;
import it.vertigo.boschiroccemagia.librerie.ConnectivityHelper;
import it.vertigo.boschiroccemagia.librerie.UpdatesHelper;

import java.util.Calendar;

public class CheckDataTask extends AsyncTask<Object, Void, Boolean> {
    /**
     * Each thread's first get returns the Context given to the constructor, so the worker thread
     * sees the caller's Context.
     */
    private ThreadLocal<Context> threadcontext;
    private Callback callback;

    public CheckDataTask(final Context context, Callback callback) {
        this.callback=callback;
        this.threadcontext = new ThreadLocal<Context>() {
        @Override protected Context initialValue() {
            return context;
        }
        };
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Context context=threadcontext.get();
        if(ConnectivityHelper.isConnected(context)) {
            Calendar ldc = UpdatesHelper.getLocalDataChanges(context);
            Calendar rdc = UpdatesHelper.getRemoteDataChanges(context);
            // True when the local version number is lower (local "3", remote "4" gives true) or
            // the remote change time is later than the local one; either alone suffices.
            return (Integer.parseInt(UpdatesHelper.getDataVersion(context)) < Integer.parseInt(UpdatesHelper.getRemoteVersion(context))) || rdc.compareTo(ldc) > 0;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.done(result, null);
    }

}
