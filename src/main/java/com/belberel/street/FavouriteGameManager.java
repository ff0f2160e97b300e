/*
 * Keeps the favourite entries in the app's SharedPreferences as a JSON list, so that they outlast
 * the app. Entries are the same when WikiInfo.equals says so.
 */
package com.belberel.street;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavouriteGameManager {

    private static final String PREFS_NAME = "favourite_games";
    private static final String KEY_FAVOURITES = "favourites";

    /**
     * Built from the application context in getInstance, so the singleton keeps no activity alive.
     */
    private static FavouriteGameManager sInstance;

    private SharedPreferences mPrefs;
    private List<WikiInfo> mFavourites = new ArrayList<>();

    public static synchronized FavouriteGameManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FavouriteGameManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Package-private so that the test can build fresh managers and see what was actually stored.
     * With nothing saved, the default "" makes Gson return null, and the list starts empty.
     */
    FavouriteGameManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        WikiInfo[] saved = new Gson().fromJson(mPrefs.getString(KEY_FAVOURITES, ""), WikiInfo[].class);
        if (saved != null) {
            mFavourites.addAll(Arrays.asList(saved));
        }
    }

    public boolean contains(WikiInfo wi) {
        return mFavourites.contains(wi);
    }

    /**
     * Adding an entry that is already present stores it twice, and removeFavourite then drops only
     * the first copy, so callers check contains first.
     */
    public void addFavourite(WikiInfo wi) {
        mFavourites.add(wi);
        save();
    }

    public void removeFavourite(WikiInfo wi) {
        mFavourites.remove(wi);
        save();
    }

    private void save() {
        // Rewrites the whole list each time; apply updates the in-memory preferences at once and
        // writes to disk later.
        mPrefs.edit().putString(KEY_FAVOURITES, new Gson().toJson(mFavourites)).apply();
    }
}
