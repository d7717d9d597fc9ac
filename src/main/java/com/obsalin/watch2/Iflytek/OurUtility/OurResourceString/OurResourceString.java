/*
 * Stores localized strings in memory, keyed by resource key plus language, and keeps a user
 * language that is saved in SharedPreferences. initWithContext must run first: it creates the map,
 * stores the Context, and loads the saved language, falling back to the system language. Lookups
 * return the resource key itself when the language is null or no entry matches. The LocResource
 * methods return their input unchanged for every language.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurResourceString;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OurResourceString
{
    // Constant
    public static final String LANG_ZH = "zh";
    public static final String LANG_EN = "en";
    public static final String LANG_RU = "ru";
    public static final String LANG_JP = "jp";

    /**
     * The same preferences file and key are read by initWithContext and written by setUserLang.
     */
    private final String SHARED_PREFERENCES_NAME = "OurResourceString";
    private final String SHARED_PREFERENCES_KEY_USER_LANG = "user_lang";

    // Variable
    private Context mContext = null;

    // User Lang
    private String mUserLang = null;

    // Loc Strings
    private Map< OurResourceStringKey , String > mMapLocStrings = null;

    // Init
    public void initWithContext( Context context )
    {
        // Object
        mMapLocStrings = new HashMap<>();
        mContext = context;

        // Sp
        SharedPreferences sp = mContext.getSharedPreferences( SHARED_PREFERENCES_NAME , Context.MODE_PRIVATE );
        String systemLang = getSystemLang();
        // A saved language wins over the system language; on first run the system value is used
        // but not saved.
        mUserLang = sp.getString( SHARED_PREFERENCES_KEY_USER_LANG , systemLang );

        // return
        return;
    }

    // Func
    public void resetLocString()
    {
        // Clear
        mMapLocStrings.clear();
    }

    /**
     * Lookups build a new key object each time, so a match depends on how OurResourceStringKey
     * compares its key and lang fields.
     */
    public void setLocString( String resKey , String lang , String locStr )
    {
        // Key
        OurResourceStringKey key = new OurResourceStringKey();
        key.key = resKey;
        key.lang = lang;

        // Set
        mMapLocStrings.put( key , locStr );
    }

    /**
     * Falls back to resKey; asking for ("title", "en") with no stored entry returns "title", and a
     * null lang skips the map entirely.
     */
    public String getLocString( String resKey , String lang )
    {
        // Check
        String retLocString = resKey;

        if ( null != lang )
        {
            // Key
            OurResourceStringKey key = new OurResourceStringKey();
            key.key = resKey;
            key.lang = lang;
            String tryToGet = mMapLocStrings.get( key );

            // Set
            if ( null != tryToGet )
            {
                retLocString = tryToGet;
            }
        }

        // return
        return retLocString;
    }

    public void setUserLang( String userLang )
    {
        mUserLang = userLang;

        // mContext must already be set by initWithContext; apply() updates the in-memory value at
        // once and writes to disk in the background.
        SharedPreferences sp = mContext.getSharedPreferences( SHARED_PREFERENCES_NAME , Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sp.edit();
        editor.putString( SHARED_PREFERENCES_KEY_USER_LANG , mUserLang );
        editor.apply();


        // return
        return;
    }

    public String getUserLang()
    {
        // return mUserLang
        return mUserLang;
    }

    public String getSystemLang()
    {
        // Locale
        Locale locale = Locale.getDefault();
        // Locale.getLanguage() gives codes such as "en" or "ja", which checkAndroidLang maps to
        // this class's own codes.
        String androidLang = locale.getLanguage();

        // Check Lang
        String lang = checkAndroidLang( androidLang );

        // return lang
        return lang;
    }

    public String getUserLocString( String resKey )
    {
        // Query By User Lang
        String locString = getLocString( resKey , mUserLang );

        // return locString
        return locString;
    }

    public String getSystemLocString( String resKey )
    {
        // Lang
        String lang = getSystemLang();

        // Query By System Lang
        String locString = getLocString( resKey , lang );

        // return locString
        return locString;
    }

    /**
     * Returns res unchanged whatever lang is.
     */
    public String getLocResource( String res , String lang )
    {
        // return res
        return res;
    }

    public String getUserLocResource( String res )
    {
        // Query By User Lang
        String lang = mUserLang;
        String locRes = getLocResource( res , lang );

        // return
        return locRes;
    }

    public String getSystemLocResource( String res )
    {
        // Lang
        String lang = getSystemLang();

        // Query By System Lang
        String locRes = getLocResource( res , lang );

        // return
        return locRes;
    }

    // Private
    private String checkAndroidLang( String androidLang )
    {
        // Default Lang
        String lang = "zh";

        // Zh
        if ( androidLang.startsWith( "zh" ) )
        {
            // Matching is by prefix, so any code starting with "zh" maps to "zh"; a language that
            // matches no branch, such as "fr", keeps the default "zh".
            lang = "zh";
        }
        // En
        else if ( androidLang.startsWith( "en" ) )
        {
            lang = "en";
        }
        // Ru
        else if ( androidLang.startsWith( "ru" ) )
        {
            lang = "ru";
        }
        // Jp (ISO 639 language code is "ja")
        else if ( androidLang.startsWith( "ja" ) )
        {
            lang = "jp";
        }

        // return
        return lang;
    }
}
