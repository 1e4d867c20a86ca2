package tk.dormerex.iperoid;

/**
 * Interfaccia per classi che sono legate all' attività padre.
 */
public interface I_Activable {

    /**
     * Called by the owning activity from its own callback of the same name; nothing forwards these
     * automatically.
     */
    void onCreate();
    void onResume();
    void onPause();
    void onDestroy();
}
