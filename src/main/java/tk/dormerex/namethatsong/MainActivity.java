/*
 * A song-guessing game: it scans a chosen folder for mp3 files, plays a random one, and lets the
 * player pick its title from a list. update_mp3_list loads the files and sets the status to
 * disable or stop. The main button moves from stop to playing by drawing a song in getRandomFile,
 * and from playing back to stop by releasing the player. The drawn file is kept in mp3_current;
 * the list's tap handler compares guesses with it, and update_mp3_list clears it. The last
 * accepted folder and the two menu toggles are read from settings in onCreate and written back
 * whenever they change.
 */
package tk.dormerex.namethatsong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.codekidlabs.storagechooser.StorageChooser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

import tk.dormerex.iperoid.U_AdView;
import tk.dormerex.iperoid.U_Files;
import tk.dormerex.iperoid.U_Log;
import tk.dormerex.iperoid.U_Permission;
import tk.dormerex.iperoid.U_Settings;

public class MainActivity extends AppCompatActivity {

    private ListView listView;
    private TextView txtStatus;
    private U_AdView u_adview;
    private U_Settings u_settings;
    private StorageChooser folder_chooser;
    private Button btnMain;

    /**
     * disable means too few files to play, stop means a song may be drawn, and playing means a
     * MediaPlayer is running. Only update_mp3_list leaves disable.
     */
    private enum STATUS{ disable, stop, playing};
    private MediaPlayer mPlayer;
    private ArrayList<String> mp3_files;
    private boolean mnuSubfolders = false;
    private boolean mnuChoices = false;
    private String mp3_path;
    private STATUS status = STATUS.disable;
    /**
     * Full path of the song to guess. It is empty until a song is drawn, and again after each
     * folder load.
     */
    private String mp3_current = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // inizializza le impostazioni e la pubblicità
        u_settings = new U_Settings(this) {
            @Override
            protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            }
        };
        u_adview = new U_AdView(this, R.id.adView);
        u_adview.onCreate();

        // Inizializza lo stato e la listView
        txtStatus = findViewById(R.id.txtStatus);

        listView = findViewById(R.id.lyt_List);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                // The item count tells which list is shown: five choices or more than five file
                // paths give five or more, while the hint row gives one. So when a song has been
                // drawn, tapping the hint row reveals the answer instead of judging a guess.
                int cnt = adapter.getCount();

                // Leggi quale Item è stato scelto in: (position)

                if (cnt < 5 && !mp3_current.isEmpty()) {

                    // For example, "/sdcard/Music/Song.mp3" is shown as "Song".
                    String answer = String.format(getString(R.string.s_current_song), purge_mp3_title(mp3_current));
                    Toast.makeText(MainActivity.this, answer, Toast.LENGTH_LONG).show();

                } else if (mp3_current.isEmpty()) {

                    Toast.makeText(MainActivity.this, getString(R.string.s_mp3_found_text), Toast.LENGTH_LONG).show();

                } else {

                    // restituisce il titolo della canzone scelta
                    String guess = (String) adapter.getItemAtPosition(position);

                    // restituisce il titolo della canzone da scoprire
                    String current = purge_mp3_title(mp3_current);

                    // controlla se la canzone corrisponde
                    if (guess.equals(current)) {
                        // Titles are compared without folder or extension, so a file with the same
                        // title in another folder also counts as right.
                        view.setBackgroundColor(Color.GREEN);
                        U_Log.play_notification(view.getContext());
                    } else {
                        view.setBackgroundColor(Color.RED);
                    }
                }

            }
        });

        btnMain = findViewById(R.id.btnMain);
        btnMain.setEnabled(false);

        // Carica le impostazioni
        mnuSubfolders = u_settings.getBoolean("mnuSubfolders", true);
        // Both toggles default to true on the first run.
        mnuChoices = u_settings.getBoolean("mnuChoices", true);

        // Carica la lista di MP3
        mp3_path = u_settings.getString("mp3_path", "");
        // An empty saved path means no folder has been accepted yet, because update_mp3_list saves
        // only a playable folder.
        if (!mp3_path.isEmpty()) {
            update_mp3_list(mp3_path);
        }

        if (!mnuChoices){
            // With choices hidden, one hint row replaces the file list loaded just above, so the
            // tap handler sees a count below five.
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{getString(R.string.s_list_hints)}));
            listView.invalidate();
        }

        // The return value is ignored, and the list was already loaded above. The rationale dialog
        // and the request appear only when read access is not yet granted.
        U_Permission.checkAndRequest(this, new String[]{U_Permission.P_Storage_read}, 1001, getString(R.string.s_permission_read));

        // Pulsante principale
        btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (status) {
                    case playing:
                        if (mPlayer != null) {
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer = null;
                        }
                        // Stopping keeps mp3_current, so the list still judges guesses for the
                        // song just heard.
                        status = STATUS.stop;
                        btnMain.setText(getString(R.string.btn_stopped));
                        txtStatus.setText(R.string.s_guess_song);
                        listView.setClickable(true);
                        break;
                    case stop:
                        // Carica il file:
                        String randomFile = getRandomFile();

                        // reads sound file in music path in sdcard
                        Uri myUri = Uri.fromFile(new File(randomFile));

                        mPlayer = new MediaPlayer();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            mPlayer.setDataSource(getApplicationContext(), myUri);
                            // prepare() runs synchronously, so start() below is reached only with
                            // a prepared player.
                            mPlayer.prepare();
                        } catch (IOException | IllegalStateException e) {
                            e.printStackTrace();
                            // Left unprepared, the player cannot start: it is released and the
                            // button stays ready for another song.
                            mPlayer.release();
                            mPlayer = null;
                            Toast.makeText(MainActivity.this, getString(R.string.s_play_error), Toast.LENGTH_LONG).show();
                            // Leaving here keeps the status at stop, although getRandomFile has
                            // already changed mp3_current and possibly the list.
                            break;
                        }
                        mPlayer.start();
                        status = STATUS.playing;
                        btnMain.setText(getString(R.string.btn_playing));
                        txtStatus.setText(R.string.s_playing);
                        listView.setClickable(true);
                        break;
                    // Covers disable, where the button is disabled anyway.
                    default:
                        break;
                }
            }
        });


        // Crea il chooser di cartelle
        folder_chooser = new StorageChooser.Builder()
            .setDialogTitle(getString(R.string.txt_file_chooser))
            .withActivity(this)
            .withFragmentManager(getFragmentManager())
            .withMemoryBar(true)
            .allowCustomPath(true)
            .setType("dir")
            .actionSave(true)
            .withPreference(u_settings.getSharedPreferences())
            .withPredefinedPath(u_settings.getSharedPreferences().getString("storage_chooser_path",""))
            .build();

        // A chosen folder reloads the list at once. It is saved as mp3_path only if it holds more
        // than five files, with five different titles.
        folder_chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                update_mp3_list(path);
            }
        });

    }

    private String purge_mp3_title(String mp3_file) {
        // Takes the text between the last slash and the last dot: "/music/a/Best.Song.mp3" gives
        // "Best.Song". The name must contain a dot after its last slash, or the end index falls
        // below the start and substring throws.
        return mp3_file.substring(mp3_file.lastIndexOf("/")+1,mp3_file.lastIndexOf("."));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Chiude pubblicità
        u_adview.onDestroy();
        // Ferma la canzone in corso
        if (mPlayer != null) {
            // The null check covers closing while no song is playing.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void update_mp3_list(String _path) {

        // The song of the previous list is stopped, as the button would stop it.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mp3_path = _path;
        // The subfolder toggle is read here, so changing it in the menu takes effect only at the
        // next folder load.
        mp3_files = U_Files.getFiles(mp3_path, new ArrayList<String>(), mnuSubfolders, new String[]{"mp3"});
        // With the current song cleared, taps show the found-files message until a new song is
        // drawn.
        mp3_current = "";

        // Play needs at least six files. Each round then draws five distinct titles from them, so
        // at least five different titles are needed too.
        TreeSet<String> titles = new TreeSet<>();
        for (String file : mp3_files) {
            titles.add(purge_mp3_title(file));
        }
        // For example, six files where two share the title "Intro" give five titles and enable
        // play; five files never do.
        if (mp3_files.size() > 5 && titles.size() >= 5) {
            status = STATUS.stop;
            btnMain.setEnabled(true);
            btnMain.setText(getString(R.string.btn_stopped));
            txtStatus.setText(String.format(getString(R.string.s_mp3_found), mp3_files.size()));
            // The list shows full paths, not titles, until the first song is drawn with choices
            // on.
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mp3_files.toArray(new String[mp3_files.size()])));
            // Only a playable folder is saved, so choosing a folder with too few songs keeps the
            // stored path.
            u_settings.putString("mp3_path", mp3_path);
        } else {
            txtStatus.setText(String.format(getString(R.string.s_mp3_found_few), mp3_files.size()));
            btnMain.setEnabled(false);
            btnMain.setText(getString(R.string.btnMain_disabled));
            status = STATUS.disable;
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{}));
            listView.setClickable(false);
        }

    }

    private String getRandomFile() {

        // Prendi dei file a random
        // Dentro un TreeSet, perché non consente duplicati
        TreeSet<String> choices = new TreeSet<>();
        int rnd = 0;
        int count = mp3_files.size();

        // Loops until five different titles exist. Files with the same name in different folders
        // count once; update_mp3_list enables play only when five different titles exist.
        while (choices.size() < 5) {
            // Math.random is below 1, so the index stays in 0..count-1: with count 8, a draw of
            // 0.99 gives 7.
            rnd = (int) (Math.random() * count);
            String fileName = mp3_files.get(rnd);
            choices.add(purge_mp3_title(fileName));
        }
        // rnd holds the last draw, whose title was just added, so the answer is always among the
        // choices. The set's alphabetical order hides which title was drawn last.
        mp3_current = mp3_files.get(rnd);

        if (mnuChoices) {
            // Aggiorna la listview
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, choices.toArray(new String[choices.size()])));
            // With choices hidden the list is left unchanged, so the tap handler sees whatever
            // list was set last.
            listView.invalidate();
        }

        // Restituisce il file scelto
        return mp3_current;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // The check marks show the toggle values loaded in onCreate.
        menu.findItem(R.id.mnuShowChoices).setChecked(mnuChoices);
        menu.findItem(R.id.mnuSubfolders).setChecked(mnuSubfolders);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean answer = true; // Assume che le voci del menu verranno gestite
        switch(item.getItemId()) {
            case R.id.mnuSelectFolder:
                // Lancia dialogo per la scelta della cartella
                folder_chooser.show();
                break;
            case R.id.mnuSubfolders:
                // Visualizza anche le sottocartelle.
                item.setChecked(!item.isChecked());
                mnuSubfolders = item.isChecked();
                u_settings.putBoolean("mnuSubfolders", mnuSubfolders);
                break;
            case R.id.mnuShowChoices:
                // Mostra i possibili risultati.
                item.setChecked(!item.isChecked());
                mnuChoices = item.isChecked();
                // Turning choices back on shows no new list until the next song is drawn.
                u_settings.putBoolean("mnuChoices", mnuChoices);
                if (!mnuChoices){
                    listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{getString(R.string.s_list_hints)}));
                    listView.invalidate();
                }
                break;
            case R.id.mnuHelp: {
                Intent myIntent = new Intent(this, HelpActivity.class);
                startActivity(myIntent);
            }
            break;
            default:
                // Items not handled here go to the superclass, and its return value is passed on.
                answer = super.onOptionsItemSelected(item);
                break;
        }
        return answer;

    }

}
