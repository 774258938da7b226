package com.ys7.saas.common.core.util.language;

import java.util.Locale;

/**
 * The languages the app knows: the code it stores and sends, the locale name React Native pages
 * take, and the Java locale.
 */
public enum LanguageType {
    CHINESE("zh_CN", "zh", Locale.SIMPLIFIED_CHINESE),
    ENGLISH("en_US", "en", Locale.US);

    private final String langCode;
    private final String rnLang;
    private final Locale locale;

    LanguageType(String langCode, String rnLang, Locale locale) {
        this.langCode = langCode;
        this.rnLang = rnLang;
        this.locale = locale;
    }

    public String getlangCode() {
        return langCode;
    }

    public String getRnLang() {
        return rnLang;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The type with that code, or null when none has it.
     */
    public static LanguageType fromLangCode(String langCode) {
        for (LanguageType type : values()) {
            if (type.langCode.equals(langCode)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The type of the locale's language; Chinese for any language the app doesn't have.
     */
    public static LanguageType fromLocale(Locale locale) {
        for (LanguageType type : values()) {
            if (type.locale.getLanguage().equals(locale.getLanguage())) {
                return type;
            }
        }
        return CHINESE;
    }
}
