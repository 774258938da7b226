package com.ys7.saas.common.core.util;

import com.ys7.saas.common.core.util.language.LanguageType;

import java.util.Locale;

public class LanguageUtilOblatix {

    /**
     * The code of the current language, e.g. "zh_CN", for the server's language header.
     */
    public static String getCurrentLanguage() {
        return LanguageType.fromLocale(Locale.getDefault()).getlangCode();
    }
}
