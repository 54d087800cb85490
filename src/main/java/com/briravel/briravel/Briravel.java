/*
 * Runs once when the app process starts and sets up shared services: multidex support, offline
 * persistence for the Firebase Realtime Database, and one app-wide Picasso instance whose
 * downloads go through an OkHttp client with a disk cache in the app's cache directory.
 */
package com.briravel.briravel;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.firebase.database.FirebaseDatabase;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class Briravel extends Application{

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        File httpCacheDirectory = new File(this.getCacheDir(), "picasso-cache");
        // Integer.MAX_VALUE as the byte limit places no practical size cap on the image cache.
        Cache cache = new Cache(httpCacheDirectory, Integer.MAX_VALUE);
        OkHttpClient.Builder okb = new OkHttpClient.Builder().cache(cache);
        Picasso.Builder builder = new Picasso.Builder(this.getApplicationContext());
        builder.downloader(new OkHttp3Downloader(okb.build()));
        Picasso built = builder.build();
        built.setIndicatorsEnabled(false);
        built.setLoggingEnabled(true);
        try {
            // setSingletonInstance throws IllegalStateException if a singleton already exists, so
            // in that case the existing instance is kept.
            Picasso.setSingletonInstance(built);
        } catch (IllegalStateException ignored) {
        }


    }

}
