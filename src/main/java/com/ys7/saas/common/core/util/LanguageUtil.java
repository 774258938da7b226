package com.ys7.saas.common.core.util;

import android.content.Context;
import android.content.res.Configuration;

import com.ys7.saas.common.core.util.language.LanguageType;

import java.util.Locale;

public class LanguageUtil {

    /**
     * A context whose resources use the language of that code, for an activity's
     * attachBaseContext. An unknown code leaves the context as it is.
     */
    public static Context attachBaseContext(Context context, String langCode) {
        LanguageType type = LanguageType.fromLangCode(langCode);
        if (type == null) {
            return context;
        }
        Locale locale = type.getLocale();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
