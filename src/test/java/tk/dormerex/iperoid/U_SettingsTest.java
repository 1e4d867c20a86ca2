/*
 * Tests U_Settings on Robolectric. Typed values written by one instance are read back by a new one
 * from the preferences file named after the package. Writes reach onPreferenceChanged only after
 * setDefaultPreferences, which also sends them to the default preferences.
 */
package tk.dormerex.iperoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class U_SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> changed = new ArrayList<>();

    /**
     * Each instance adds every key it is told about to changed, so a test can see which writes
     * reached the listener.
     */
    private U_Settings settings() {
        return new U_Settings(app) {
            @Override
            protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                changed.add(key);
            }
        };
    }

    @Test
    public void typedValuesSurviveANewInstanceInTheAppsFile() {
        U_Settings settings = settings();
        settings.putString("name", "song");
        settings.putBoolean("on", true);
        // The repeated "a" must come back as a single element: the set read back holds only a and
        // b.
        settings.putStringSet("set", new String[]{"a", "b", "a"});
        settings.putFloat("float", 1.5f);
        settings.putDouble("double", 0.25);
        settings.putInt("int", 7);

        U_Settings again = settings();
        assertEquals("song", again.getString("name", ""));
        assertTrue(again.getBoolean("on", false));
        assertEquals(Set.of("a", "b"), again.getStringArray("set"));
        // A key that was never written gives an empty collection, not null.
        assertTrue(again.getStringArray("none").isEmpty());
        assertEquals(1.5f, again.getFloat("float", 0), 0);
        assertEquals(0.25, again.getDouble("double", 0), 0);
        assertEquals(7, again.getInt("int", 0), 0);
        assertEquals("song", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("name", ""));
        // Before setDefaultPreferences is called, no write reaches the listener.
        assertTrue(changed.isEmpty());
    }

    @Test
    public void afterSetDefaultPreferencesAChangeReachesTheListener() {
        U_Settings settings = settings();
        settings.setDefaultPreferences();
        settings.putInt("level", 3);

        assertEquals(List.of("level"), changed);
        // The value must be readable from the default shared preferences.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("level", 0));
    }
}
