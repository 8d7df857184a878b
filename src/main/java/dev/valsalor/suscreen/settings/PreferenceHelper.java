/*
 * A thin wrapper over one private SharedPreferences file. Each call reopens the file by name, so
 * separate helper instances across the app read and write the same values. Getters return "",
 * false or 0 for missing keys, and setters save with commit(). It also offers a running-service
 * check by class name.
 */
package dev.valsalor.suscreen.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * Every class that builds its own helper shares this one file name, and so shares every key.
     */
    String prefsName = "SuperSmartScreen";
    Context context;

    public PreferenceHelper(Context context){
        this.context = context;
    }

    public String getString2(String key){
        SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        return prefs.getString(key,"");
    }

    public void setInt(String key,int value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key,value);
        // commit() writes synchronously before returning; its success result is not checked.
        editor.commit();
    }
    public void setString(String key,String value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public void setBoolean(String key,boolean value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    /**
     * Compares fully qualified class names of all running services, using the context passed in
     * rather than the stored one.
     */
    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public Boolean getBoolean2(String str) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Missing keys read as false, so every unset flag counts as disabled.
        return Boolean.valueOf(sharedPreferences.getBoolean(str,false));
    }

    public int getInt2(String str) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key reads as 0, which the callers treat as "nothing selected".
        return sharedPreferences.getInt(str,0);
    }

}
