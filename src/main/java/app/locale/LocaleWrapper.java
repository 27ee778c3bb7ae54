package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Gives a screen the language chosen in the settings ("language"; "default" keeps the device's).
 */
public abstract class LocaleWrapper {
    public static Context wrap(Context base) {
        String language = PreferenceManager.getDefaultSharedPreferences(base).getString("language", "default");
        if (language == null || language.isEmpty() || language.equals("default")) return base;
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
