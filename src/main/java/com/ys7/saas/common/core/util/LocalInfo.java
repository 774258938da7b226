package com.ys7.saas.common.core.util;

import android.app.Application;
import android.os.Build;

import com.ys7.saas.common.core.util.language.LanguageType;

import java.util.Locale;

/**
 * The application and the language it runs in. init is called from Application.onCreate.
 */
public class LocalInfo {

    private static final LocalInfo INSTANCE = new LocalInfo();

    private Application application;
    private String languageType;

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        INSTANCE.application = application;
        INSTANCE.languageType = LanguageType.fromLocale(getLocale(application)).getlangCode();
    }

    /**
     * null before init.
     */
    public Application getApplication() {
        return application;
    }

    /**
     * The code of a LanguageType (e.g. "zh_CN"), taken from the application's locale at init; from
     * the default locale before init.
     */
    public String getLanguageType() {
        if (languageType == null) {
            return LanguageType.fromLocale(Locale.getDefault()).getlangCode();
        }
        return languageType;
    }

    private static Locale getLocale(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return application.getResources().getConfiguration().getLocales().get(0);
        }
        return application.getResources().getConfiguration().locale;
    }
}
