/*
 * Application subclass that keeps a static reference to the running instance and lazily caches its
 * application Context and Resources for code that has no Context of its own. onCreate records the
 * instance, clears both caches and runs the library setup. That setup starts LibraryInitializer
 * and AppUtils only when AppConstants reports ready, and onLowMemory runs it again.
 */
package com.welravo.ivchannels.network;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.module.AppModule;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.lib.core.LibraryInitializer;

public class MyApplication extends Application {

    public static final String TAG = "MyApplication";
    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private final long timeoutMillis = 2000l;
    private static MyApplication instance;
    private static Context appContext;
    private static Resources appResources;

    public static Context getAppContext() {
        if(appContext == null){
            // Throws NullPointerException if called before onCreate has set instance.
            appContext = instance.getApplicationContext();
        }
        return appContext;
    }

    public static Resources getAppResources() {
        if(appResources == null){
            appResources = getAppContext().getResources();
        }
        return appResources;
    }

    private void initLibraries() {
        AppConstants.init(getApplicationContext(), null);
        if (AppConstants.isReady()) {
            LibraryInitializer.init(this, new AppModule());
            AppUtils.init();
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, after the base context is attached and before classes
        // from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // A new application (a host such as Robolectric makes one per run) drops the cached context.
        appContext = null;
        appResources = null;
        initLibraries();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        initLibraries();
    }
}
