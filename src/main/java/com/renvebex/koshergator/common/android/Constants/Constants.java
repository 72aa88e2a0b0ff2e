/*
 * Gathers shared string constants in one interface: two service base URLs, the login table name
 * and its column names, a database name and an authority string. Because it extends BaseColumns,
 * any class implementing it also inherits the _ID and _COUNT column names.
 */
package com.renvebex.koshergator.common.android.Constants;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {

    //for user
    String BASE_URL = "https://service.example/api";
    String BASE_URL2 = "https://api2.service.example/api";
    // User table name
    String TABLE_LOGIN = "login";
    // Login Table Columns names
    String DB_KEY_ID = "id";
    String DB_KEY_FIRSTNAME = "fname";
    String DB_KEY_LASTNAME = "lname";
    String DB_KEY_USERNAME = "uname";
    String DB_KEY_EMAIL = "email";
    String DB_KEY_FACEBOOK_ID = "facebook_id";
    String DB_KEY_UID = "uid";
    String DB_KEY_CREATED_AT = "created_at";
    //common
    String DATABASE_NAME = "learn2crack_login";
    String AUTHORITY = "com.renvebex.simpleluach";

}
