/*
 * Passes the app's private files directory and the given path to Zip.unpackZip off the UI thread,
 * then reports its boolean result together with the same path to the Callback.
 */
package it.vertigo.boschiroccemagia.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.vertigo.boschiroccemagia.Callback;
import it.vertigo.boschiroccemagia.librerie.Zip;

public class UnzipDataTask extends AsyncTask<Void, Void, Boolean> {

    private String path;
    private ThreadLocal<Context> threadcontext;
    private Callback callback;

    public UnzipDataTask(final Context context, String path, Callback callback) {
        this.threadcontext = new ThreadLocal<Context>() {
            @Override protected Context initialValue() {
                return context;
            }
        };
        this.path=path;
        this.callback=callback;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // path is passed back unchanged as the second argument, where the other tasks pass null.
        callback.done(result, path);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return Zip.unpackZip(threadcontext.get().getFilesDir().getAbsolutePath(), path);
    }

}
