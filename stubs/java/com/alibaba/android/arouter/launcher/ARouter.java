// Stands in for ARouter (com.alibaba:arouter-api). The served 1.5.2 finds its routes in classes
// that its annotation processor writes, by scanning the app's dex files, which do not exist under
// Robolectric (init fails there). Working replacement: init reads the activities the manifest
// declares, maps each @Route path to its activity, and navigation starts it with the postcard's
// extras and flags (from the application context, so in a new task, as ARouter does).
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter::";
    private static volatile ARouter instance;

    private final Application app;
    private final Map<String, Class<?>> routes = new HashMap<>();

    private ARouter(Application app) {
        this.app = app;
    }

    public static synchronized void init(Application application) {
        ARouter router = new ARouter(application);
        try {
            ActivityInfo[] activities = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    Class<?> cls = Class.forName(info.name, false, application.getClassLoader());
                    Route route = cls.getAnnotation(Route.class);
                    if (route != null) {
                        router.routes.put(route.path(), cls);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("ARouter::Init failed", e);
        }
        instance = router;
    }

    public static ARouter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        return instance;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** Called by Postcard.navigation(). */
    public void navigation(Postcard postcard) {
        Class<?> activity = routes.get(postcard.getPath());
        if (activity == null) {
            Log.w(TAG, "There is no route match the path [" + postcard.getPath() + "]");
            return;
        }
        final Intent intent = new Intent(app, activity);
        intent.putExtras(postcard.getExtras());
        intent.setFlags(postcard.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            app.startActivity(intent);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    app.startActivity(intent);
                }
            });
        }
    }
}
