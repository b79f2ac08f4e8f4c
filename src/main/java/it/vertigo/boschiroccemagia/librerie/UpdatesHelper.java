/*
 * Keeps local sync state and remote update metadata. The date of the last local change and the
 * local data version are stored in default SharedPreferences. The remote metadata is fetched with
 * getRemote and parsed into the static updates, which the three remote getters share: the first
 * successful fetch is reused afterwards, while a failed one leaves updates null so the next call
 * retries.
 */
package it.vertigo.boschiroccemagia.librerie;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import it.vertigo.boschiroccemagia.beans.Updates;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdatesHelper extends DataHelper {
	/**
	 * No method in this class resets it, so once set it is reused for the rest of the process.
	 */
	public static Updates updates;

	public static void putLocalDataChanges(Context context, String date) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastChangeDate",date);
		editor.apply();
	}

	public static void putDataVersion(Context context, String version) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("remoteVersion", version);
		editor.apply();
	}

	public static Calendar getLocalDataChanges(Context context) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A date stored in another pattern fails to parse, and the method then returns null.
		String dateString = prefs.getString("lastChangeDate", "2015-01-01 00:00:00");

		Calendar localChange = null;

		try {
			Date date = sdf.parse(dateString);
			localChange = Calendar.getInstance();
			localChange.setTime(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return localChange;
	}

	/**
	 * Drops the cached data and towns, so the next DataHelper getter reads the newly unpacked
	 * dati.json.
	 */
	public  static void refreshFromJson(Context context) {
		data = null;
		categorie = null;
	}

	/**
	 * Falls back to the current time on a network or parse failure, an empty body included,
	 * because remote starts out as now.
	 */
	public static Calendar getRemoteDataChanges(Context context) {

		Calendar remote = Calendar.getInstance();

		try {

			// Fetches only when nothing is cached; Gson returns null for an empty body, and the
			// resulting NullPointerException is caught below.
			if (updates == null) {
				String remoteJson = getRemote(context);

				updates = new Gson().fromJson(remoteJson, Updates.class);
			}

			SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);

			Date date = inputSdf.parse(updates.getBuildDate());

			remote = Calendar.getInstance();
			remote.setTime(date);

		} catch (IOException | ParseException | JsonParseException | NullPointerException e) {
			e.printStackTrace();
		}

		return remote;
	}

	public static String getDataVersion(Context context) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// "0" is also what getRemoteVersion returns on failure, so an unread local version and a
		// failed remote read give the same value.
		String localVersion = prefs.getString("remoteVersion", "0");

		return localVersion;
	}

	/**
	 * Returns "0" when the remote fetch throws IOException or its body is empty or malformed.
	 */
	public static String getRemoteVersion(Context context) {
		String version = "0";

		try {

			if (updates == null) {
				String remoteJson = getRemote(context);

				updates = new Gson().fromJson(remoteJson, Updates.class);
			}

			version = updates.getNumber();

		} catch (IOException | JsonParseException | NullPointerException e) {
			e.printStackTrace();
		}

		return version;
	}

	public static int getRemoteSize(Context context, int divisore) {
		int remoteSize = 0;

		try {
			if (updates == null) {
				String remoteJson = getRemote(context);

				updates = new Gson().fromJson(remoteJson, Updates.class);
			}

			// Integer division truncates: a size of 2500000 with divisore 1000000 gives 2;
			// divisore 0 throws ArithmeticException, which the catch does not cover.
			remoteSize = updates.getDimensioni() / divisore;

		} catch (IOException | JsonParseException | NullPointerException e) {
			e.printStackTrace();
		}

		return remoteSize;
	}

}
