package tk.dormerex.iperoid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class U_Permission  {

    // Utilizzati per chiedere i permessi
    public static final String P_Location_fine = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String P_Location_coarse = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String P_Storage_read = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String P_Storage_write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String P_Record_audio = Manifest.permission.RECORD_AUDIO;

    /**
     * Controlla se il permesso è stato accordato.
     * @param context Activity da controllare
     * @param permission Nome del permesso, vedi le costanti sopra
     * @return Vero se il permesso è stato accordato.
     */
    static public boolean checkPermission(Context context, String permission){
        // Checks one permission name. Returns true only when it is granted at the moment of the
        // call.
        return (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Richiede che il permesso sia accordato
     * @param activity Activity da controllare
     * @param permissions Nome del permesso, vedi le costanti sopra
     * @param request_code Numero di richiesta
     */
    public static void showPermissionDialog(Activity activity, String[] permissions, int request_code){
        // Asks without showing a rationale. The answer arrives later in the activity's permission
        // result callback, tagged with request_code.
        ActivityCompat.requestPermissions(activity, permissions, request_code);
    }

    /**
     * Controlla che tutti questi permessi siano attivi, altrimenti li
     * richiede all' utente.
     * @param activity Activity da controllare
     * @param permissions Nome dei permessi, vedi le costanti sopra
     * @param request_code Numero di richiesta
     * @param rationale Motivo della richiesta
     * @return Vero se tutti i permessi sono già stati accordati.
     */
    public static boolean checkAndRequest(final Activity activity, final String[] permissions, final int request_code, final String rationale) {

        // assumo subito il controllo come positivo,
        // e lo nego al primo controllo con esito negativo.
        boolean answer = true;
        // Every permission is checked, with no early exit. An empty array leaves answer true and
        // shows no dialog.
        for (String n: permissions){
            if (!checkPermission(activity, n)){
                answer = false;
            }
        }

        // mostra il messaggio e richiede i permessi.
        if (!answer){

            // The system request is made only from the positive button. Cancelling the dialog asks
            // for nothing, and the caller is not told.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setTitle("Permissions");
            builder.setMessage(rationale);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Asks again for the whole array, including permissions that are already
                    // granted.
                    ActivityCompat.requestPermissions(activity, permissions, request_code);
                }
            });
            // The method returns false right after show(), before the user chooses, so false means
            // "not granted yet".
            AlertDialog alert = builder.create();
            alert.show();

            // Annota il fatto che non ha il permesso
            return false;
        }

        // Annota il fatto che ha il permesso
        return true;

    }

}
