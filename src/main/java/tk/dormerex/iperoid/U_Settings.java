/*
 * Wraps a SharedPreferences store with typed getters and setters. Each setter opens a new editor
 * and applies one value asynchronously. Subclasses supply onPreferenceChanged, and the inner
 * listener forwards to it. That listener is registered only in setDefaultPreferences, which also
 * moves the store from the package-named file to the default preferences. Before that call, no
 * change is reported.
 */
package tk.dormerex.iperoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

abstract public class U_Settings {

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private Context context;


    /**
     * Starts on a private file named after the package, not on the default preferences.
     */
    public U_Settings(Context _context) {
        // carica le impostazioni
        String prefName = _context.getPackageName();
        settings = _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        context = _context;
    }

    /**
     * Kept in a field so that it stays reachable while registered, because SharedPreferences holds
     * its listeners by weak reference.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener
            onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                onPreferenceChanged(sharedPreferences, key);
            }
    };

    abstract protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key);


    public void setDefaultPreferences(){
        // Replaces the store, so values written earlier to the package-named file are no longer
        // read after this call.
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public SharedPreferences getSharedPreferences(){
        return settings;
    }

    public String getString(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putStringSet(String key, String[] _values){
        // Duplicates collapse and order is lost: {"a","a","b"} is stored as a two-element set.
        Set<String> mySet = new HashSet<String>(Arrays.asList(_values));
        putStringSet(key, mySet);
    }

    public void putStringSet(String key, Set<String> _values){
        editor = settings.edit();
        editor.putStringSet(key, _values);
        editor.apply();
    }

    public Set<String> getStringArray(String key){
        Set<String> defaultValue = new HashSet<>();
        // A key that is absent yields a new empty set.
        return settings.getStringSet(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue){
        return settings.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value)
    {
        editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public double getDouble(String key, double defaultValue){
        // Doubles use the same float storage as getFloat and putFloat, so a value keeps only float
        // precision: 0.1 comes back as about 0.10000000149.
        return settings.getFloat(key, (float)defaultValue);
    }

    public void putDouble(String key, double value)
    {
        editor = settings.edit();
        editor.putFloat(key, (float)value);
        editor.apply();
    }

    public double getInt(String key, int defaultValue){
        // Reads an int; the result is widened to double.
        return settings.getInt(key, defaultValue);
    }

    public void putInt(String key, int value)
    {
        editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }


}
