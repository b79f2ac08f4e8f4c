/*
 * Downloads a zip through the system DownloadManager and reports the result through a Callback.
 * download enqueues the request and registers a receiver for the completion broadcast; the
 * receiver looks up the stored download id and passes the local file path, or a failure, to the
 * callback. callback, downloadManager and downloadID are static and shared with the receiver, so
 * only the most recent request is tracked.
 */
package it.vertigo.boschiroccemagia.librerie;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import it.vertigo.boschiroccemagia.Callback;
import it.vertigo.boschiroccemagia.R;

public class Download {
	private static Callback callback;
	private static DownloadManager downloadManager;
	private static long downloadID;

	private static BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null)
				return;

			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// The receiver unregisters on the first completion broadcast, since download
				// registers it again for each request.
				context.unregisterReceiver(receiver);

				DownloadManager.Query query = new DownloadManager.Query();

				query.setFilterById(downloadID);

				Log.i("handleData()", "Handling data");

				System.out.println(downloadManager.getUriForDownloadedFile(downloadID));

				Cursor c = downloadManager.query(query);

				if (c.moveToFirst()) {
					Log.i("handleData()", "Download ID: " + downloadID + " / " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID)));
					Log.i("handleData()", "Download Status: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));

					// Only the successful and failed statuses call back; any other status leaves
					// the callback uncalled.
					if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
						String download_uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Log.i("handleData()", "Download URI: " + download_uri);
						Uri download_uri_uri = Uri.parse(download_uri);
						// COLUMN_LOCAL_URI holds a URI; getPath drops its scheme so the callback
						// receives a plain file path.
						String path = download_uri_uri.getPath();
						callback.done(true, path);
					} else if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) { //Check for failure.
						Log.i("handleData()", "Reason: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

						callback.done(false, null); //Signify that we have failed to download the data.
					}

				}
				c.close();

			}

		}
	};

	public static void download(Context context, String url, Callback callback) {

		Download.callback = callback;

		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		// Without a DownloadManager nothing is enqueued and the callback is never called.
		if (downloadManager != null) {
			final Uri downloadUri = Uri.parse(url);

			DownloadManager.Request request = new DownloadManager.Request(downloadUri);

			request.setTitle(context.getString(R.string.app_name));
			request.setDescription("Sto scaricando la banca dati. Si prega di attendere!");

			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			// The file is saved as data.zip in the app's own external downloads folder.
			request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "data.zip");
			request.setMimeType("application/zip");

			String login = "USERNAME:PASSWORD";

			String auth = "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);

			request.addRequestHeader("Authorization", auth);

			downloadID = downloadManager.enqueue(request);

			context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));



		}

	}
}
