package com.renvebex.koshergator.common.android.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.Constants.Constants;

import java.util.HashMap;

/**
 * Keeps the signed-in user in a single "login" table. Any row present means a session exists.
 */
public class DatabaseHandler extends SQLiteOpenHelper implements Constants {
	private static final int DATABASE_VERSION = 2; // Database Version
	 
    /**
     * Constructor
     * @param context
     */
    public DatabaseHandler(Context context) {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing databases.
        super(context, "learn2crack_login", null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// created at is a string formatted:
        String CREATE_LOGIN_TABLE = "CREATE TABLE login("
                + "id INTEGER PRIMARY KEY,fname TEXT,"
                + "email TEXT UNIQUE,uid TEXT,"
                + "facebook_id TEXT,"
                + "created_at TEXT" + ")";
        // Fresh installs already get facebook_id, so onUpgrade only needs to handle databases
        // created at version 1.
        db.execSQL(CREATE_LOGIN_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Upgrade from version 1 to 2:
        if (oldVersion == 1 && newVersion == 2) {
            // Only the exact 1→2 step is handled. Any other version pair leaves the schema
            // unchanged, so each new version needs its own branch.
            db.execSQL("ALTER TABLE login ADD COLUMN facebook_id TEXT");
        }
    }
 

    /**
     * Storing user details in database
     * */
    public void addUser(String fname, String facebook_id, String email, String uid, String created_at) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put("fname", fname); // Name
        values.put("facebook_id", facebook_id); // Facebook Id
        values.put("email", email); // Email
        values.put("uid", uid); // UID
        values.put("created_at", created_at); // Created At
 
        // Inserting Row
        db.insert("login", null, values);
        db.close(); // Closing database connection
    }
 
    /**
     * Getting user data from database
     * */
    public HashMap getUserDetails(){
        // Stays empty when the table has no rows. Keys use the column names.
        HashMap user = new HashMap();
        String selectQuery = "SELECT  id,fname,email,uid,facebook_id,created_at FROM login";
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            // The indexes follow the SELECT list. Index 0 (id) is skipped.
            user.put("fname", cursor.getString(1));
            user.put("email", cursor.getString(2));
            user.put("uid", cursor.getString(3));
            user.put("facebook_id", cursor.getString(4));
            user.put("created_at", cursor.getString(5));
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Getting user data from database, creating new user
     * */
    public User getUser(){
        String selectQuery = "SELECT  id,fname,email,uid,facebook_id,created_at FROM login";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        User user = null;
        if(cursor.getCount() > 0){
            user = new User();

            // fname is stored as the first name here, while UserFunctions.getUserFromDB sets it as
            // the name.
            user.setFirstName(cursor.getString(1));
            user.setEmail(cursor.getString(2));
            user.setUid(cursor.getString(3));
            // facebook_id is a TEXT column read as a long.
            user.setFacebookId(cursor.getLong(4));
            // A null created_at becomes "".
            user.setCreatedAt(cursor.getString(5) != null ? cursor.getString(5): "");
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }
    
    /**
     * Getting the number of rows in the login table
     * */
    public int getRowCount() {
        String countQuery = "SELECT  * FROM login";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // getCount runs the whole SELECT to count the rows.
        int rowCount = cursor.getCount();
        cursor.close();
        db.close();
        // return row count
        return rowCount;
    }
    
    /**
     * Function to  get Login status
     * */
    public boolean isLoggedIn(){
    	 String countQuery = "SELECT  * FROM login";
         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cursor = db.rawQuery(countQuery, null);
         cursor.moveToFirst();
         // logged in if there is a stored row:
         boolean loggedIn = cursor.getCount()>0;
         
         cursor.close();
         db.close();

         return loggedIn;
    }
     
    /**
     * Delete all rows of the login table
     * */
    public void resetTables(){
        // After this, isLoggedIn and getRowCount report no user.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete("login", null, null);
        db.close();
    }
 
}
