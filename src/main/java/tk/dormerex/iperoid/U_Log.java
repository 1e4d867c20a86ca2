/*
 * Plays the device's default notification sound once, through a Ringtone made for it.
 */
package tk.dormerex.iperoid;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class U_Log {

    /**
     * Suona la notifica predefinita del dispositivo.
     */
    public static void play_notification(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone gives null when no ringtone can be made for that sound.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
