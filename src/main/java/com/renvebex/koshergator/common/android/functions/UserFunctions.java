/*
 * Wraps the account, rating, follow and store-product calls to the remote service, plus the local
 * login state kept in a SQLite table and in shared preferences. Network methods build either a
 * form map, a name/value list or a JSON body and hand it to JSONParser.getJSONFromUrl, returning
 * its JSONObject unchanged. Local state comes from two sources: the single row of the login table,
 * read by getUserFromDB and isLoggedIn, and the preferences entries registration_id and
 * subscriptionValidTime. Most follow and rating requests first read the stored user so that its
 * uid goes into the request body. The login row must therefore be stored, through addUser, before
 * those calls.
 */
package com.renvebex.koshergator.common.android.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.Constants.Constants;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.tools.BasicNameValuePair;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.ProductItem;
import com.renvebex.koshergator.common.models.StoreProductAddRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFunctions implements Constants {
	private JSONParser jsonParser;
	/**
	 * Both context and settings stay null when the no-argument constructor is used, so every
	 * database or preferences method needs the Context constructor.
	 */
	private Context context;
	private SharedPreferences settings;


	/**
	 * These keys name request parameters that are sent to the server.
	 */
	public static final String KEY_SUCCESS = "success";
	public static final String KEY_ERROR = "error";
	public static final String KEY_NAME = "name";
    public static final String KEY_UID = "uniqueId";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_FACEBOOK_ID = "facebookId";

	private static String barcodeURL = "https://api.service.example/barcode/";
	private static String forgotpassURL = "https://service.example/api/user/forgotPass";
	private static String chgpassURL = "https://service.example/api/user/changePass";
	private static String registerURL = "https://service.example/api/user/save";
	private static String loginURL = "https://service.example/api/user/login";
	private static String ratingURL = "https://service.example/api/rating/put";
	private static String ratingStoreURL = "https://service.example/api/store/rating/put";
	private static String productStoreURL = "https://service.example/api/stores/product/add";
	private static String followPutURL = "https://service.example/api/follows/put";
	private static String followGetURL = "https://service.example/api/follows/get/single";
	private static String followRemoveURL = "https://service.example/api/follows/remove";
	/**
	 * The follow-list endpoint is the only one whose request also passes a page number straight to
	 * the parser, besides putting it in the body.
	 */
	private static String followsGetURL = "https://api2.service.example/api/follows";


	private static String barcode_tag = "barcode";


	// constructor without context: only the network calls can be used
	public UserFunctions() {
		jsonParser = new JSONParser();
	}

	// constructor
	public UserFunctions(Context context) {
		this.context = context;
		jsonParser = new JSONParser();
		// Mode 0 is a private preferences file; it holds the push registration_id and the
		// subscriptionValidTime read by getUserFromDB and isSubscribed.
		settings = context.getSharedPreferences("koshergator", 0);
	}

	/**
	 * Function to logout user
	 * Resets the temporary data stored in SQLite Database
	 * */
	public boolean logoutUser() {
		DatabaseHandler db = new DatabaseHandler(context);
		SQLiteDatabase wdb = db.getWritableDatabase();
		// Clearing every row is what makes isLoggedIn report false and getUserFromDB return null
		// afterwards.
		wdb.delete("login", null, null);
		wdb.close();
		SharedPreferences.Editor editor = settings.edit();
		// With the expiry set to 0, the time check in isSubscribed always fails, because 0 is
		// never later than the current time.
		editor.putLong("subscriptionValidTime", 0);
		editor.commit();
		return true;
	}

	/**
	 * Function to get user from DB
	 * */
	public User getUserFromDB() {
		DatabaseHandler db = new DatabaseHandler(context);
		User user = null;
		SQLiteDatabase wdb = db.getReadableDatabase();
		Cursor cursor = wdb.query("login", null, null,
				null, null, null, null);
		// Only the first row is read, so any later rows in the table are ignored.
		if(cursor.moveToNext()) {
			user = new User();
			user.setUid(cursor.getString(cursor.getColumnIndex("uid")) );
			user.setName(cursor.getString(cursor.getColumnIndex("fname")) );
			user.setEmail(cursor.getString(cursor.getColumnIndex("email")) );
			user.setFacebookId(cursor.getLong(cursor.getColumnIndex("facebook_id")) );

		}
		cursor.close();
		wdb.close();

		// Set push ids:
		if(user!=null) {
			// If no push registration is stored, the list still gets one element, the empty
			// default.
			String pushId = settings.getString("registration_id", "");
			List<String> pushIds = new ArrayList<String>();
			pushIds.add(pushId);
			user.setPushIds(pushIds);
		}
		return user;
	}

	/**
	 * Function to  Register
	 * @param user - User.
	 **/
	public JSONObject registerUser(User user) {

		// Building Parameters
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_NAME, user.getName());

		// When no separate first name is set, the full name is sent as firstName as well.
		String firstName = user.getFirstName() != null ? user.getFirstName() : user.getName();
		params.put("firstName", firstName);
		params.put("password", user.getPassword());
		params.put(KEY_EMAIL, user.getEmail());
		// The concatenation turns the id into text, because the parameter map only holds strings.
		params.put(KEY_FACEBOOK_ID, ""+user.getFacebookId());

		return jsonParser.getJSONFromUrl(registerURL, params);
	}

	/**
	 * Function to  Register an Anon user
	 * */
	public JSONObject registerAnonUser() {

		// Building Parameters
		Map<String, String> params = new HashMap<String, String>();
		// An anonymous account is registered with the fixed name alone, so no password or email is
		// sent.
		params.put(KEY_NAME, "anon");

		return jsonParser.getJSONFromUrl(registerURL, params);
	}


	/**
	 * Function to  login
	 * @param email - String.
	 * @param password - String.
	 * */
	public JSONObject loginUser(String email, String password){
		// Building Parameters
		Map<String, String> params = new HashMap<String, String>();
		params.put("password", password);
		params.put(KEY_EMAIL, email);
		return jsonParser.getJSONFromUrl(loginURL, params);
	}


	/**
	 * Function to store user
	 * in SQLite Database
	 * @param name - String.
	 * @param email - String.
	 * @param uid - String.
	 * */
	public void addUser(String name, String email, String uid) {
		DatabaseHandler db = new DatabaseHandler(context);
		SQLiteDatabase wdb = db.getReadableDatabase();

		SQLiteStatement cmd = wdb.compileStatement(
				"INSERT INTO login (fname,email,uid) " +
						"VALUES (?,?,?);");
		// String.valueOf turns a null argument into the text "null", because bindString would
		// reject a null value.
		cmd.bindString(1, String.valueOf(name));
		cmd.bindString(2, String.valueOf(email));
		cmd.bindString(3, String.valueOf(uid));

		try {
			// The login table declares email UNIQUE, so inserting an email already stored throws
			// here; the finally block still closes the statement and the database.
			cmd.execute();
		} finally {
			cmd.close();
			wdb.close();
		}
	}

	/**
	 * Function to store user
	 * in SQLite Database
	 * @param name - String.
	 * @param email - String.
	 * @param uid - String.
	 * @param facebookId - Long.
	 * */
	public void addUser(String name, String email, String uid, Long facebookId) {
		DatabaseHandler db = new DatabaseHandler(context);
		SQLiteDatabase wdb = db.getReadableDatabase();

		SQLiteStatement cmd = wdb.compileStatement(
				"INSERT INTO login (fname,email,uid,facebook_id) " +
						"VALUES (?,?,?,?);");
		cmd.bindString(1, String.valueOf(name));
		cmd.bindString(2, String.valueOf(email));
		cmd.bindString(3, String.valueOf(uid));
		// The id is bound as text into the TEXT column facebook_id, and getUserFromDB later reads
		// it back with getLong.
		cmd.bindString(4, String.valueOf(facebookId));

		try {
			cmd.execute();
		} finally {
			cmd.close();
			wdb.close();
		}
	}

	/**
	 * Function to  reset a password
	 * @param email - String.
	 * */
	public JSONObject forgotPass(String email){
		// Building Parameters
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_EMAIL, email);
		return jsonParser.getJSONFromUrl(forgotpassURL, params);
	}


	/**
	 * Function to  change a password
	 * @param newPass - String.
	 * @param user - User.
	 * */
	public JSONObject chgPass(String newPass, User user){
		// Building Parameters

		JSONObject json = new JSONObject();

		try {
			// The change request nests the uid-bearing user object beside the new password; a
			// JSONException is only printed, and the body is sent as far as it was built.
			json.put("user", user.getJSONObjectWithUid());
			json.put("newPassword", newPass);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonParser.getJSONFromUrl(chgpassURL, json);
	}



	/**
	 * Function to  get Login status
	 * */
	public boolean isLoggedIn(){
		DatabaseHandler db = new DatabaseHandler(context);
		SQLiteDatabase wdb = db.getReadableDatabase();

		String countQuery = "SELECT  * FROM " + "login";
		Cursor cursor = wdb.rawQuery(countQuery, null);
		// The result depends only on getCount, so a single stored row is enough to count as logged
		// in.
		cursor.moveToFirst();
		// logged in if there is a stored row:
		boolean loggedIn = cursor.getCount()>0;

		cursor.close();
		wdb.close();

		return loggedIn;
	}

	public JSONObject putRating(String productId, float value, String userComment){
		// Building Parameters
		JSONObject json = new JSONObject();
		// This reads the stored login row, and the user is dereferenced on the next line, so call
		// this only after a row has been stored.
		User user = getUserFromDB();
		try {
			json.put("user", user.getJSONObjectWithUid());
			json.put("productId", productId);
			json.put("rating", value);
			json.put("comment", userComment);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		json = jsonParser.getJSONFromUrl(ratingURL, json);
		return json;
	}


	public JSONObject putRatingStore(StoreItem item, float value, String userComment){
		// Building Parameters
		JSONObject json = new JSONObject();
		User user = getUserFromDB();
		try {
			json.put("user", user.getJSONObjectWithUid());
			// Store ratings name the store by its id, where product ratings send a productId.
			json.put("storeId", item.getId());
			json.put("rating", value);
			json.put("comment", userComment);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		json = jsonParser.getJSONFromUrl(ratingStoreURL, json);
		return json;
	}



	/**
	 * Sends form pairs tagged "barcode" to the barcode endpoint, not JSON to the rating endpoint.
	 */
	public JSONObject putBarcode(String uid, String productId, String EAN){
		// Building Parameters
		List params = new ArrayList();
		params.add(new BasicNameValuePair("tag", barcode_tag));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("productId", productId));
		params.add(new BasicNameValuePair("EAN", EAN));

		return jsonParser.getJSONFromUrl(barcodeURL, params);
	}

	public Boolean isSubscribed() {
		// A non-empty default_source resource counts as subscribed without looking at the stored
		// expiry.
		String prefSource = context.getString(R.string.default_source);
		if(!prefSource.equals(""))
			return true;
		Long subTime = settings.getLong("subscriptionValidTime", 0);
		// The expiry is compared in epoch milliseconds; for example, a stored value of 0 after
		// logout is at most the current time, so this returns false.
		if(subTime <= Calendar.getInstance().getTimeInMillis())
			return false;
		return true;
	}

	public JSONObject putFollow(ProductItem productItem) {
		// Adding, fetching and removing a follow all send the same body from createRequest, so
		// they differ only in the endpoint.
		return jsonParser.getJSONFromUrl(followPutURL, createRequest(getUserFromDB(), productItem));
	}

	public JSONObject getFollows(int page) {
		// When no login row exists, this returns null without sending any request.
		if(!isLoggedIn())
			return null;
		JSONObject json = new JSONObject();
		User user = getUserFromDB();

		try {
			json.put("user", user.getJSONObjectWithUid());
			json.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The page is sent both inside the JSON body and as a separate argument to the parser.
		return jsonParser.getJSONFromUrl(followsGetURL, json, page);
	}

	public JSONObject getFollow(ProductItem productItem) {
		if(!isLoggedIn())
			return null;
		return jsonParser.getJSONFromUrl(followGetURL, createRequest(getUserFromDB(), productItem));
	}


	public JSONObject removeFollow(ProductItem productItem) {
		return jsonParser.getJSONFromUrl(followRemoveURL, createRequest(getUserFromDB(), productItem));
	}

	/**
	 * Any JSONException is only printed, so the caller may receive an object with only some of its
	 * fields.
	 */
	private JSONObject createRequest(User user, ProductItem productItem) {
		JSONObject request = new JSONObject();
		try {
			request.put("user", user.getJSONObjectWithUid());
			request.put("productItem", productItem.toJsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	public JSONObject putStoreProduct(ProductItem item) {
		StoreProductAddRequest request = new StoreProductAddRequest();
		request.setProductItem(item);
		User user = getUserFromDB();

		// Unlike the follow and rating calls, this one still sends a request when no user is
		// stored, only without the user part.
		if(user!=null)
			request.setUser(user);

		// The request object builds its own JSON body, holding the product and, if it was set, the
		// user.
		JSONObject json = jsonParser.getJSONFromUrl(productStoreURL, request.toJsonObject());
		return json;
	}
}
