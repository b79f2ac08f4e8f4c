/*
 * Loads place descriptors from JSON into the static data cache and answers lookups on it. Each
 * loader parses the text with Gson into DatiCompleti and orders the entries by the numeric value
 * of minor, so datalist follows that order. The getters load lazily while data is null, reading
 * either dati.json or the copy saved in default SharedPreferences, as chosen by the application's
 * online flag. setData replaces the cache, UpdatesHelper.refreshFromJson drops it, and categorie
 * is a derived list of the distinct categories.
 */
package it.vertigo.boschiroccemagia.librerie;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;

import it.vertigo.boschiroccemagia.MyApplicationName;
import it.vertigo.boschiroccemagia.R;
import it.vertigo.boschiroccemagia.beans.Data;
import it.vertigo.boschiroccemagia.beans.Data.DataDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {
	/**
	 * Shared by every getter; null means not loaded, and loading happens only while it is null, so
	 * a loaded value stays until setData or refreshFromJson changes it.
	 */
	static Data data;

	private static void updateDataFromPreferences(Context context) throws IOException, JSONException, NoSuchFieldException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With nothing saved under "dati", "{}" yields a DatiCompleti holding its field defaults,
		// no keys and an empty map, so the result is empty lists rather than an error.
		String dati = prefs.getString("dati", "{}");

		data = new Data();
		data.keys = new ArrayList<>();
		data.data = new HashMap<>();
		data.datalist = new ArrayList<>();

		Gson gson = new Gson();

		DatiCompleti datiCompleti = gson.fromJson(dati, DatiCompleti.class);

		System.out.println(datiCompleti);

		data.keys.addAll(Arrays.asList(datiCompleti.keys));

		List<Map.Entry<String, DataDescriptor>> entryList = new LinkedList<>(datiCompleti.data.entrySet());

		// Compares minors as parsed integers, so "10", "2", "9" sort as 2, 9, 10 rather than the
		// string order 10, 2, 9; a minor that is not a whole number throws NumberFormatException.
		Collections.sort(entryList, (o1, o2) -> Integer.valueOf(o1.getValue().minor).compareTo(Integer.valueOf(o2.getValue().minor)));

		// A LinkedHashMap keeps insertion order, so copying the sorted entries in makes
		// data.values(), and thus datalist, follow minor order.
		HashMap<String, DataDescriptor> dati2 = new LinkedHashMap<>();

		for (Map.Entry<String, DataDescriptor> entry : entryList) {
			dati2.put(entry.getKey(), entry.getValue());
		}


		data.data = dati2;
		data.datalist = new ArrayList<>(data.data.values());
	}

	/**
	 * Stores the raw JSON once it has parsed, so the same text is what updateDataFromPreferences
	 * reads back in a later process; text that fails to parse throws and is not stored.
	 */
	public static void setData(Context context, String json) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		data = new Data();
		data.keys = new ArrayList<>();
		data.data = new HashMap<>();
		data.datalist = new ArrayList<>();

		Gson gson = new Gson();

		DatiCompleti datiCompleti = gson.fromJson(json, DatiCompleti.class);

		System.out.println(datiCompleti);

		data.keys.addAll(Arrays.asList(datiCompleti.keys));

		List<Map.Entry<String, DataDescriptor>> entryList = new LinkedList<>(datiCompleti.data.entrySet());

		Collections.sort(entryList, (o1, o2) -> Integer.valueOf(o1.getValue().minor).compareTo(Integer.valueOf(o2.getValue().minor)));

		HashMap<String, DataDescriptor> dati2 = new LinkedHashMap<>();

		for (Map.Entry<String, DataDescriptor> entry : entryList) {
			dati2.put(entry.getKey(), entry.getValue());
		}


		data.data = dati2;
		data.datalist = new ArrayList<>(data.data.values());
		// Clears the derived category list so the next getComuni rebuilds it from the new data.
		categorie = null;
		prefs.edit().putString("dati", json).apply();
	}

	public static ArrayList<DataDescriptor> getData(Context context) {

		if (data == null) {
			try {
				// When online is false the data comes from the dati.json file, otherwise from the
				// JSON saved in preferences.
				if (!((MyApplicationName) context.getApplicationContext()).online)
					updateData(context);
				else
					updateDataFromPreferences(context);
			} catch (IOException | NoSuchFieldException | JSONException e) {
				// A failed load is only printed: data stays null if the failure came before it was
				// assigned, or keeps empty lists if it came after.
				e.printStackTrace();
			}
		}

		// The fallback sets only datalist and leaves keys and data null; because data is then
		// non-null, later calls do not try to load again until the cache is reset.
		if (data == null) {
			data = new Data();
			data.datalist = new ArrayList<>();
		}

		return data.datalist;
	}

	/**
	 * Built on the first getComuni call and kept until new data replaces the cached data.
	 */
	static ArrayList<String> categorie;

	public static ArrayList<String> getComuni(Context context) {

		if (data == null) {
			try {
				if (!((MyApplicationName) context.getApplicationContext()).online)
					updateData(context);
				else
					updateDataFromPreferences(context);
			} catch (IOException | NoSuchFieldException | JSONException e) {
				e.printStackTrace();
			}
		}

		// Collects categories in first-seen datalist order; ArrayList.contains is case-sensitive,
		// so "Bosco" and "bosco" would both appear.
		if (categorie == null) {
			ArrayList<String> cat = new ArrayList<>();

			for (DataDescriptor descrittore : getData(context)) {
				if (!cat.contains(descrittore.categoria))
					cat.add(descrittore.categoria);
			}

			categorie = cat;
		}

		return categorie;
	}

	public static ArrayList<DataDescriptor> getLuoghi(Context context, String comune) {

		if (data == null) {
			try {
				if (!((MyApplicationName) context.getApplicationContext()).online)
					updateData(context);
				else
					updateDataFromPreferences(context);
			} catch (IOException | NoSuchFieldException | JSONException e) {
				e.printStackTrace();
			}
		}

		ArrayList<DataDescriptor> luoghi = new ArrayList<>();

		for (DataDescriptor descrittore : getData(context)) {
			// Matching ignores case, so comune "bosco" also returns places whose categoria is
			// "Bosco".
			if (descrittore.categoria.equalsIgnoreCase(comune))
				luoghi.add(descrittore);
		}

		return luoghi;
	}

	public static DataDescriptor getLuogo(Context context, String id) throws NoSuchElementException {
		// split takes a regex, so the pipe is escaped; "abc|1|5" gives uuid "abc", major "1",
		// minor "5", and fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] split = id.split("\\|");
		return getLuogo(context, split[0], split[1], split[2]);
	}

	public static DataDescriptor getLuogo(Context context, final String uuid, final String major, final String minor) throws NoSuchElementException {

		if (data == null) {
			try {
				if (!((MyApplicationName) context.getApplicationContext()).online)
					updateData(context);
				else
					updateDataFromPreferences(context);
			} catch (IOException | NoSuchFieldException | JSONException e) {
				e.printStackTrace();
			}
		}

		if (data != null) {
			if (data.datalist != null) {
				Predicate<DataDescriptor> predicate = descrittore -> {
					if (descrittore == null)
						return false;
					return (descrittore.uuid.equalsIgnoreCase(uuid) && (descrittore.major.equalsIgnoreCase(major)) && descrittore.minor.equalsIgnoreCase(minor));
				};

				Collection<DataDescriptor> descrittori = Collections2.filter(data.datalist, predicate);

				ArrayList<DataDescriptor> descrittori1 = new ArrayList<>(descrittori);

				// Returns the first case-insensitive match in datalist order; with no match or no
				// data the method returns null instead of throwing.
				if (descrittori1.size() > 0) {
					return descrittori1.get(0);
				}
			}
		}

		return null;
	}

	static String getRemote(Context context) throws IOException {
		URL url = new URL(context.getString(R.string.remoteVersion));

		HttpURLConnection conn;

		if (url.toString().startsWith("https"))
			conn = (HttpsURLConnection) url.openConnection();
		else
			conn = (HttpURLConnection) url.openConnection();

		// Caching is off so every call reaches the server instead of reusing a stored response.
		conn.setDefaultUseCaches(false);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");

		String login = "USERNAME:PASSWORD";

		// NO_WRAP keeps the Base64 text on one line, as a header value cannot contain a line
		// break.
		String basicAuth = "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);

		conn.addRequestProperty("Authorization", basicAuth);

		conn.connect();

		InputStream is = conn.getInputStream();
		InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
		BufferedReader br = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			// Lines are rejoined with "\n", so the result ends with a newline and "\r\n" endings
			// become "\n".
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} finally {
			is.close();
			conn.disconnect();
		}

		return sb.toString();
	}

	private static void updateData(String context) {

	}

	private static void updateData(Context context) throws IOException, JSONException, NoSuchFieldException {
		// A missing file throws FileNotFoundException before data is touched.
		String path = context.getFilesDir() + "/dati.json";
		File file = new File(path);
		FileInputStream inputStream = new FileInputStream(file);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line);
			sb.append("\n");
		}

		bufferedReader.close();
		inputStream.close();

		String json = sb.toString();

		// The org.json parse runs before data is replaced, so malformed text throws JSONException
		// and leaves data as it was.
		JSONObject rootObject = new JSONObject(sb.toString());

		// Throws a JSONException if the file has no "keys" array
		rootObject.getJSONArray("keys");

		data = new Data();
		data.keys = new ArrayList<>();
		data.data = new HashMap<>();
		data.datalist = new ArrayList<>();

		Gson gson = new Gson();
		DatiCompleti datiCompleti = gson.fromJson(json, DatiCompleti.class);

		System.out.println(datiCompleti);

		data.keys.addAll(Arrays.asList(datiCompleti.keys));

		List<Map.Entry<String, DataDescriptor>> entryList = new LinkedList<>(datiCompleti.data.entrySet());

		Collections.sort(entryList, (o1, o2) -> Integer.valueOf(o1.getValue().minor).compareTo(Integer.valueOf(o2.getValue().minor)));

		HashMap<String, DataDescriptor> dati2 = new LinkedHashMap<>();

		for (Map.Entry<String, DataDescriptor> entry : entryList) {
			dati2.put(entry.getKey(), entry.getValue());
		}


		data.data = dati2;
		data.datalist = new ArrayList<>(data.data.values());

	}

}
