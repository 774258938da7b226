/*
 * Lazily created singleton holding the application context and a debug flag, and doing startup
 * wiring. setupARouter and initSubProc register route groups before ARouter.init. setUp adds a
 * debug-gated Logger adapter and initializes Realm. setUp casts the stored context to Application,
 * so init must run before it; initSubProc stores getApplicationContext instead. Routing setup
 * reads debug once, so setDebug must come earlier for ARouter's log and debug modes to open.
 */
package com.ys7.saas.common.core.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.ys7.saas.common.core.realm.RealmManager;
import com.ys7.saas.common.core.util.DCLogUtil;
import com.ys7.saas.common.http.constant.HttpCache;

import java.util.HashMap;
import java.util.Map;

public class YsCoreSDK {

    public static final String MAIN_APP_PKG = "com.ys7.enterprise";
    public static final String[] apps = new String[] {"com.ys7.enterprise"};

    private static YsCoreSDK instance;

    private boolean debug = false;
    private Context context;

    private YsCoreSDK() {
    }

    public static YsCoreSDK getInstance() {
        if (instance == null) {
            instance = new YsCoreSDK();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void init(Application app) {
        context = app;
    }


    /**
     * 初始化子进程的arouter
     */
    public void initSubProc(Application application) {
        if (debug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        addRouteGroups();
        ARouter.init(application);
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // Reads the field on each check, so a later setDebug switches Logger output
                // without re-adding the adapter.
                return debug;
            }
        });
        context = application.getApplicationContext();
    }

    public boolean isCustomApp() {
        // Compares two constants; with MAIN_APP_PKG as shown they differ, so this returns true and
        // isMainApp returns false.
        return !TextUtils.equals(MAIN_APP_PKG, "com.ys7.remote.control");
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isMainApp() {
        return TextUtils.equals(MAIN_APP_PKG, "com.ys7.remote.control");
    }

    public void logout() {
        HttpCache.getInstance().clearAll();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        // Refreshes the log server through DCLogUtil on every call, whether or not the value
        // changed.
        DCLogUtil.updateLogServer();
    }

    public void setUp()  {
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return debug;
            }
        });
        RealmManager.init((Application) context);
    }

    public void setupARouter(Application application) {
        if (debug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        addRouteGroups();
        ARouter.init(application);
    }

    public boolean showOblatixService() {
        boolean isMainApp = false;
        // Looks for the remote-control package in apps; with the single entry shown no entry
        // matches, so the result is false.
        for (String app : apps) {
            if (TextUtils.equals(app, "com.ys7.remote.control")) {
                isMainApp = true;
            }
        }
        return isMainApp;
    }

    public String getAuthorities() {
        return "com.ys7.remote.control.fileProvider";
    }

    /**
     * ARouter finds the generated route tables by scanning the app's dex files, which a JVM host
     * doesn't have; the groups are handed to it here, before init looks up its own services.
     */
    private static void addRouteGroups() {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$arouterapi().loadInto(groups);
        // Loaded after arouterapi, so on a shared group key the app's entry overwrites it in the
        // map.
        new ARouter$$Root$$app().loadInto(groups);
        try {
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().getConstructor().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            // A group class without a public no-argument constructor aborts setup with an
            // unchecked exception wrapping the reflective cause.
            throw new IllegalStateException(e);
        }
    }
}
