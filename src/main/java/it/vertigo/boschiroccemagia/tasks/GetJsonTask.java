/*
 * Downloads the JSON document named by the remoteJSON string resource, hands it to DataHelper for
 * storage and reports success to a Callback. doInBackground checks connectivity and calls
 * getRemote, which reads the whole response body as text. The flag is true only when the download
 * and storing finish without a caught exception, and the Callback receives it on the UI thread.
 */
package it.vertigo.boschiroccemagia.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.JsonParseException;

import it.vertigo.boschiroccemagia.Callback;
import it.vertigo.boschiroccemagia.MyApplicationName;
import it.vertigo.boschiroccemagia.R;
import it.vertigo.boschiroccemagia.librerie.ConnectivityHelper;
import it.vertigo.boschiroccemagia.librerie.DataHelper;
import it.vertigo.boschiroccemagia.librerie.UpdatesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class GetJsonTask extends AsyncTask<Object, Void, Boolean> {
    private Callback callback;
    private ThreadLocal<Context> threadcontext;

    public GetJsonTask(final Context context, Callback callback) {
        this.callback=callback;
        this.threadcontext = new ThreadLocal<Context>() {
            @Override protected Context initialValue() {
                return context;
            }
        };
    }

    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread with doInBackground's flag; the second argument is always null
        // here.
        callback.done(result, null);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Context context=threadcontext.get();
        if(ConnectivityHelper.isConnected(context)) {
            try {
                // The body reaches DataHelper.setData only after it has been fully read. An
                // IOException skips that call and yields false; so does a body that is empty or
                // fails to parse, after which the data stored by the last good fetch is read again.
                DataHelper.setData(context, getRemote(context.getString(R.string.remoteJSON)));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonParseException | NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                UpdatesHelper.refreshFromJson(context);
            }
        }
        return false;
    }

    private String getRemote(String url) throws IOException {
        URL urljson;
        HttpURLConnection connection;
        InputStream stream;
        InputStreamReader isr;
        BufferedReader br;
        String buflin;
        StringBuilder json;

        MyApplicationName.getProxy(threadcontext.get());

        urljson = new URL(url);

        // Both branches yield an HttpURLConnection; the HttpsURLConnection cast is only attempted
        // when the URL text starts with https.
        if (urljson.toString().startsWith("https"))
            connection = (HttpsURLConnection) urljson.openConnection();
        else
            connection = (HttpURLConnection) urljson.openConnection();
        // Caching is off for this and later connections, so each run fetches the current document
        // rather than a stored copy.
        connection.setDefaultUseCaches(false);
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        // Sends Basic authorization; NO_WRAP keeps the Base64 text free of line breaks, which a
        // header value cannot contain.
        connection.addRequestProperty("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));
        connection.connect();

        // A failed connection surfaces here or in connect as an IOException, which doInBackground
        // turns into false.
        stream = connection.getInputStream();
        isr = new InputStreamReader(stream, StandardCharsets.UTF_8);
        br = new BufferedReader(isr);

        json = new StringBuilder();
        try {
            // readLine drops line terminators, so each line gets a "\n" appended: "a\r\nb" becomes
            // "a\nb\n".
            while ((buflin = br.readLine()) != null) {
                json.append(buflin);
                json.append("\n");
            }
        } finally {
            // Runs even if reading throws, releasing the stream and connection before the
            // exception reaches doInBackground.
            stream.close();
            connection.disconnect();
        }

        return json.toString();
    }
}
