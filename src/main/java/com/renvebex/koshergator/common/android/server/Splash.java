/*
 * A splash screen that loads the list of offline data sources into KosherDatabase, then closes
 * itself. onCreate builds a key from today's date and compares it with the stored one: on a match
 * it closes at once, otherwise it runs ProcessGetSources. When the bundled localSources array has
 * entries, the task imports those; when it is empty, the task streams a JSON document from the
 * server and imports its sources only if their version is newer. If the import fails or is
 * cancelled, the built-in maps from Helpers are used, but only while nothing has been imported
 * before. After that, a notification leading to OfflineDatabasesManager may be posted for outdated
 * offline databases.
 */
package com.renvebex.koshergator.common.android.server;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.constants.ShopSources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * The Class Splash is a splash screen for the app.
 * It imports the database sources, at most once a day.
 */
public class Splash extends Activity {
    /**
     * Shows the progress messages that the task publishes.
     */
    private TextView statusText;
	/**
	 * The "koshergator" preferences hold sourcesCheckingDate, versionSources, versionShopsSources
	 * and checkDateOfflineDatabase.
	 */
	private SharedPreferences settings;
	/**
	 * The name of the top-level JSON field that carries the server's source-list version.
	 */
	private static String KEY_VERSION = "version";
	private Helpers helpers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
		helpers = new Helpers(this);
		statusText = findViewById(R.id.statusText);
		settings = getSharedPreferences("koshergator", Context.MODE_PRIVATE);


		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Joins the year, the zero-based Calendar month and the day, each of the last two padded
		// to two digits. Month index 3 and day 9, for example, add the digits 0309 after the year,
		// so every change of day changes the key.
		Integer todayDate = Integer.parseInt(String.format("%d%02d%02d", year, month, day));
		int previousDate = settings.getInt("sourcesCheckingDate", 0);
		// The new key is saved before the task starts. A failed or cancelled import is therefore
		// not retried while the key stays the same, because a relaunch on that day closes at once.
		if (todayDate != previousDate) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("sourcesCheckingDate", todayDate);
			editor.commit();
			new ProcessGetSources().execute();
		} else {
			closeActivity();
		}
    }

	public void closeActivity() {
		this.finish();
	}

    /**
     * Runs the import in the background. A false result means the sources could not be fetched or
     * parsed, and it makes onPostExecute fall back to the built-in maps.
     */
    private class ProcessGetSources extends AsyncTask<String, String, Boolean> {

    	/**
    	 * The version of the last imported source list; it starts from the preferences and is
    	 * raised after a server import.
    	 */
    	private int version;
    	private int versionShopsSources;
    	private KosherDatabase db;
    	
		/**
		 * This runs on the UI thread before doInBackground, so the versions and the database are
		 * ready when the background work begins.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			version = settings.getInt("versionSources", 0);
			versionShopsSources = settings.getInt("versionShopsSources", 0);
			db = new KosherDatabase(getApplicationContext());
			statusText.setText(R.string.CheckingNewDatabases);
		}
		
		protected Boolean doInBackground(String... args) {
			// An empty localSources array selects the server path; any entries select the bundled
			// path.
			if (getResources().getStringArray(R.array.localSources).length == 0) {
				// With no network the task returns false, so onPostExecute falls back to the
				// built-in maps.
				if (!Helpers.checkNetworkState(Splash.this)) {
					return false;
				}
				ServerFunctions serverFunctions = new ServerFunctions(getBaseContext());
				try {
					JsonParser parser  = new MappingJsonFactory().createJsonParser(serverFunctions.getSourcesIS());                 
					JsonToken current;
					current = parser.nextToken();                                    
					if (current != JsonToken.START_OBJECT) {
						System.out.println("Error: root should be object: quiting.");
						return false;
					}
					
					boolean isNeededUpdate = false;
					Integer versionCandidate = 0;
					// Walks the top-level fields in order, and each nextToken after a field name
					// moves onto that field's value.
					while (parser.nextToken() != JsonToken.END_OBJECT) {
						String fieldName = parser.getCurrentName();
						current = parser.nextToken();
						// An update is only needed for a strictly greater version: a stored 3
						// against a server 4 triggers one, a server 3 does not.
						if (fieldName != null && fieldName.equals(KEY_VERSION)) {
							versionCandidate = parser.getValueAsInt();
							if (versionCandidate > version) {
								isNeededUpdate = true;
							}
						} if (isNeededUpdate && fieldName != null && fieldName.equals("sources")) { 
								JsonNode continents = parser.readValueAsTree();
								for(Iterator<Map.Entry<String, JsonNode>> it2 = continents.getFields(); it2.hasNext();) {
									Map.Entry<String, JsonNode> node2 = it2.next();
									JsonNode countries = node2.getValue();
									String continent = node2.getKey();
									for(Iterator<Map.Entry<String, JsonNode>> it3 = countries.getFields(); it3.hasNext();) {
										Map.Entry<String, JsonNode> node3 = it3.next();
										JsonNode sources = node3.getValue();
										String country = node3.getKey();
										// The returned country id is passed as a string to link
										// each source to its country.
										long countryId = db.addCountry(country, continent);
										for(Iterator<JsonNode> it4 = sources.getElements(); it4.hasNext();) {
											JsonNode source = it4.next();
											publishProgress(String.format(getResources().getString(R.string.ImportingDatabase),  source.get("name").getTextValue() + ", " + country));
											db.addSource(source.get("name").getTextValue(), source.get("code").getTextValue(), source.get("url").getTextValue(), countryId+"", source.get("visible").asBoolean());
										}
									}
								}
								// The version is stored only after every source in the tree has
								// been added. An exception partway through leaves the old version,
								// so a later run imports the sources again.
								if (versionCandidate > 0) {
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("versionSources", versionCandidate);
									editor.commit();
									version = versionCandidate;
								}
							}
					}
				} catch (JsonParseException e) {
					// Any parse or read error ends the task with false, which brings in the map
					// fallback.
					Log.d("KOSHERGATOR-common", e.getMessage());
					return false;
				} catch (JsonProcessingException e) {
					Log.d("KOSHERGATOR-common", e.getMessage());
					return false;
				} catch (IOException e) {
					Log.d("KOSHERGATOR-common", e.getMessage());
					return false;
				}
			} else {
				// Local sources are imported only on first run. Setting versionSources and
				// versionShopsSources to 1 makes later runs skip this import and addShopsFromMap.
				if (version == 0) {
					String[] sources = getResources().getStringArray(R.array.localSources);
					for (String source : sources) {
						// Format: code|name|url|country|continent
						String[] databaseParts = source.split("\\|");
						String code = databaseParts[0];
						String name = databaseParts[1];
						String url = databaseParts[2];
						String country = databaseParts[3];
						String continent = databaseParts[4];
						long countryId = db.addCountry(country, continent);
						// Bundled sources are always added as visible.
						db.addSource(name, code, url, countryId+"", true);
					}
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("versionSources", 1);
					editor.putInt("versionShopsSources", 1);
					editor.commit();
				}
			}
			// Both paths reach this line, including when the server version was not newer.
			publishProgress(getResources().getString(R.string.ImportComplete));
			return true;
		}
		
		/**
		 * Each fallback below does something only while its own stored version is still 0.
		 */
		protected void onPostExecute(Boolean result) {
			if (!result) {
				addDatabasesFromMap();
				addShopsFromMap();
			}	
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			Integer todayDate = Integer.parseInt(String.format("%d%02d%02d", year, month, day));
			Integer checkDateOfflineDatabase = settings.getInt("checkDateOfflineDatabase", 0);
			// This check runs once per date key and is kept separately from sourcesCheckingDate.
			if (todayDate > checkDateOfflineDatabase) {
				Intent resultIntent = new Intent(Splash.this, OfflineDatabasesManager.class);
				// SINGLE_TOP with CLEAR_TOP reuses an OfflineDatabasesManager already in the task
				// instead of stacking a new one.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent that has request code 0.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(Splash.this, 0, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(Splash.this);
				builder.setContentTitle(getResources().getString(R.string.PleaseUpdate))
				.setContentText(getResources().getText(R.string.SomeOfflineDatabaseOutdated))
				.setContentIntent(resultPendingIntent)
				.setSmallIcon(R.drawable.ic_stat_kosher_invert)
				.setAutoCancel(true);
				SharedPreferences settingsCommon = PreferenceManager.getDefaultSharedPreferences(Splash.this);
				// Notifications are shown unless the user turned them off in the default
				// preferences.
				boolean showNotifications =  settingsCommon.getBoolean("showNotifications", true);
				final KosherDatabase database = new KosherDatabase(Splash.this);
				if (showNotifications && database.outdatedDatabaseExists()) {
					// The fixed id 0 makes each new notification replace the previous one.
					notificationManager.notify(0, builder.build());
				}
				SharedPreferences.Editor editor = settings.edit();
				// The date is saved even when nothing was posted, so the outdated check runs once
				// per date key.
				editor.putInt("checkDateOfflineDatabase", todayDate);
				editor.commit();
			}
			// The splash screen closes after every completion path.
			closeActivity();
		}
		
	    /**
	     * The no-argument variant passes false, so a cancellation runs the same fallback as a
	     * failure.
	     */
	    protected void onCancelled() {
	    	handleCancelled(false);
	    }

	    protected void onCancelled(Boolean result) {
	    	handleCancelled(result);
	    }
	    
	    private void handleCancelled(Boolean result) {
	    	if (!result) {
				addDatabasesFromMap();
				addShopsFromMap();
			}	
	    	closeActivity();
		}

		protected void onProgressUpdate (String... values) {
			// Only the first published value is displayed.
			statusText.setText(values[0]);
		}
		
		/**
		 * Seeds the database from Helpers.getSourceRegions, a map from continent to country to a
		 * list of DataSources. Each source's toString is its code and Helpers.getSourceURL gives
		 * its url.
		 */
		private void addDatabasesFromMap() {
			// Skipped once any source version is stored, so a database that already holds sources
			// is not seeded again.
			if (version == 0) {
				for (Map.Entry<String, Map<String, ArrayList<DataSources>>> continent : Helpers.getSourceRegions().entrySet()) {
					for (Map.Entry<String, ArrayList<DataSources>> country : continent.getValue().entrySet()) {
						ArrayList<DataSources> sources = country.getValue();
						long countryId = db.addCountry(country.getKey(), continent.getKey());
						for (DataSources ds : sources) {
							db.addSource(ds.getText(), ds.toString(), Helpers.getSourceURL(ds), countryId+"", true);
						} 
					}
				}
			}
		}
		
		private void addShopsFromMap() {
			// Works like addDatabasesFromMap but for shop sources, keyed on versionShopsSources,
			// with an empty string passed as the url.
			if (versionShopsSources == 0) {
				for (Map.Entry<String, Map<String, ArrayList<ShopSources>>> continent : Helpers.getShopsSourceRegions().entrySet()) {
					for (Map.Entry<String, ArrayList<ShopSources>> country : continent.getValue().entrySet()) {
						ArrayList<ShopSources> shopsSources = country.getValue();
						long countryId = db.addCountry(country.getKey(), continent.getKey());
						for (ShopSources ds : shopsSources) {
							db.addShopsSource(ds.getText(), ds.toString(), "", countryId+"");
						} 
					}
				}
			}
		}
	}
}
