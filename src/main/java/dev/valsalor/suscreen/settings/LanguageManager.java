/*
 * Maps a language choice index to a language code and stores both in shared preferences. It also
 * applies a code to this context's resources by replacing the default locale and the resources
 * configuration. setLanguage only records the choice; nothing changes on screen until
 * applyLanguage runs with a code. The code stored under "langCodeSelect" reads back as "" when
 * unset, which applyLanguage turns into the device language.
 */
package dev.valsalor.suscreen.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageManager {

    int languageIndex = 0;
    Context context;
    PreferenceHelper prefs;

    public LanguageManager(Context context){
        this.context = context;
        prefs = new PreferenceHelper(this.context);
    }

    /**
     * Indices 0 to 10 each store the index under "iLanguage" and a code under "langCodeSelect".
     * For example, 6 stores 6 and "in", and 0 stores an empty code meaning the device language.
     * Any other value changes neither the preferences nor languageIndex.
     */
    public void setLanguage(int select){
        switch (select){
            case 0:
                languageIndex = 0;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","");
                break;
            case 1:
                languageIndex = 1;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","en");
                break;
            case 2:
                languageIndex = 2;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","vi");
                break;
            case 3:
                languageIndex = 3;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","de");
                break;
            case 4:
                languageIndex = 4;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","pt");
                break;
            case 5:
                languageIndex = 5;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","th");
                break;
            case 6:
                languageIndex = 6;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","in");
                break;
            case 7:
                languageIndex = 7;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","it");
                break;
            case 8:
                languageIndex = 8;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","ja");
                break;
            case 9:
                languageIndex = 9;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","fr");
                break;
            case 10:
                languageIndex = 10;
                prefs.setInt("iLanguage",select);
                prefs.setString("langCodeSelect","ko");
                break;

        }
    }

    public void applyLanguage(String languageCode){
        try {
            // An empty code falls back to the device's own language, which an earlier pick does
            // not change.
            if (languageCode.equals(""))
                languageCode = Resources.getSystem().getConfiguration().locale.getLanguage();

            // The locale carries only a language, with no country or variant.
            Locale locale = new Locale(languageCode);
            // Sets the process-wide default locale, which also affects locale-dependent formatting
            // elsewhere in the process.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Only resources read after this call use the new locale; text already shown keeps its
            // old language until it is reloaded.
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }catch (Exception ex){}
    }
}
