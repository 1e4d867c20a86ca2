/*
 * Runs MainActivity on Robolectric over a temporary folder of empty song files. Before each start
 * the test saves a folder path in the preferences named after the package. Every MediaPlayer the
 * app creates is recorded, so a test can tell which file is playing and whether a player was
 * started or released. Helpers read the status line, the main button and the list rows. They also
 * tap rows and choose menu items through the activity's own menu callbacks.
 */
package tk.dormerex.namethatsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tk.dormerex.iperoid.U_Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    /**
     * The create listener below fills this list with every player made during a test, in order,
     * including the one for the notification sound.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Read access is granted at the start, so starting the activity shows no permission dialog
        // unless a test denies access again.
        shadowOf(app).grantPermissions(U_Permission.P_Storage_read);
        // This is the file the activity reads mp3_path, mnuSubfolders and mnuChoices from.
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // As a device's decoder would, the host's player plays whatever it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps each new player's shadow, so a test can check its data source and state later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Makes empty files with these names in the folder, below the temporary root. */
    private String files(String folder, String... names) throws IOException {
        File dir = new File(tmp.getRoot(), folder);
        dir.mkdirs();
        for (String name : names) {
            new File(dir, name).createNewFile();
        }
        return dir.getPath();
    }

    private String sixSongs() throws IOException {
        // Six different titles is the number the tests use to get an enabled play button; five
        // leave it disabled.
        return files("music", "A.mp3", "B.mp3", "C.mp3", "D.mp3", "E.mp3", "F.mp3");
    }

    private MainActivity start() {
        // setup takes the activity through create, start and resume, so the saved folder is
        // already scanned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity startWith(String mp3Path) {
        // commit writes at once, so the path is stored before the activity starts.
        prefs.edit().putString("mp3_path", mp3Path).commit();
        return start();
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtStatus)).getText().toString();
    }

    private static Button button(MainActivity activity) {
        return activity.findViewById(R.id.btnMain);
    }

    private static ListView list(MainActivity activity) {
        ListView list = activity.findViewById(R.id.lyt_List);
        // Runs waiting main-thread work, so the visible rows are laid out before anyone reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static List<String> rows(MainActivity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    private static View tap(MainActivity activity, int position) {
        ListView list = list(activity);
        // getChildAt counts only the visible rows, so it matches the adapter position only while
        // the list is at its top.
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        return row;
    }

    private static RoboMenu menu(MainActivity activity) {
        // Built through onCreateOptionsMenu, so the check marks show the saved settings.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void choose(MainActivity activity, RoboMenu menu, int id) {
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** The title of the file in dir that the last player was started on. */
    private String playing(String dir) {
        // Takes the newest player to be the song's player, so call this before any other sound
        // plays.
        DataSource source = players.get(players.size() - 1).getDataSource();
        for (String name : new File(dir).list()) {
            // Compares the player's source with one built from each file's URI. If nothing
            // matches, the method gives null.
            if (DataSource.toDataSource(app, Uri.fromFile(new File(dir, name))).equals(source)) {
                // Removes the last extension, so A#.mp3 gives A#.
                return name.substring(0, name.lastIndexOf('.'));
            }
        }
        return null;
    }

    private static int colour(View row) {
        // Rows are coloured with a plain ColorDrawable; any other background would throw here.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void startsDisabledWithoutASavedFolder() {
        MainActivity activity = start();

        // With no mp3_path saved there is nothing to play, and with access granted no dialog
        // appears.
        assertFalse(button(activity).isEnabled());
        assertEquals(activity.getString(R.string.btnMain_disabled), button(activity).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startReloadsTheSavedFolder() throws IOException {
        MainActivity activity = startWith(sixSongs());

        assertTrue(button(activity).isEnabled());
        assertEquals(activity.getString(R.string.s_mp3_found, 6), status(activity));
        assertEquals(6, list(activity).getAdapter().getCount());
    }

    @Test
    public void withoutReadAccessTheDialogAsksForIt() {
        // Takes back the access granted in setUp, so the activity must ask for it when it starts.
        shadowOf(app).denyPermissions(U_Permission.P_Storage_read);
        MainActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.s_permission_read), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs waiting main-thread work, so the permission request has been made before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertEquals(U_Permission.P_Storage_read, request.requestedPermissions[0]);
    }

    @Test
    public void theChosenFolderIsLoadedSavedAndOpenedNextTime() throws IOException {
        String music = sixSongs();
        // The chooser opens at this saved path, the temporary root, which holds the folders old
        // and music.
        prefs.edit().putString("storage_chooser_path", tmp.getRoot().getPath()).commit();
        MainActivity activity = startWith(files("old", "1.mp3", "2.mp3", "3.mp3", "4.mp3", "5.mp3", "6.mp3"));
        // Starts a song from old, so the test can check that choosing a new folder releases that
        // player.
        button(activity).performClick();
        ShadowMediaPlayer player = players.get(0);

        choose(activity, menu(activity), R.id.mnuSelectFolder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int musicRow = Arrays.asList(shadowOf(dialog).getItems()).indexOf("music");
        shadowOf(dialog).clickOnItem(musicRow);
        // A tap on a folder opens a new dialog for it, so the latest dialog is fetched again
        // before Select is pressed.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.s_mp3_found, 6), status(activity));
        assertTrue(button(activity).isEnabled());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(music, prefs.getString("mp3_path", ""));
        // The folder is saved twice: as mp3_path for the songs, and as the path the next chooser
        // opens at.
        assertEquals(music, prefs.getString("storage_chooser_path", ""));

        MainActivity next = start();
        choose(next, menu(next), R.id.mnuSelectFolder);
        TextView where = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The path comes first, then a newline, because the free-space line follows it.
        assertTrue(where.getText().toString().startsWith(music + "\n"));
    }

    @Test
    public void subfoldersAreScannedOnlyWhenSwitchedOn() throws IOException {
        String music = sixSongs();
        // Two songs one folder down, one of them with a mixed-case extension, plus a picture that
        // must not count.
        files("music/more", "G.mp3", "H.Mp3");
        files("music", "cover.jpg");
        MainActivity activity = startWith(music);
        // Subfolders are on by default: 6 + 2 = 8 songs, with the .jpg left out.
        assertEquals(activity.getString(R.string.s_mp3_found, 8), status(activity));

        RoboMenu menu = menu(activity);
        assertTrue(menu.findItem(R.id.mnuSubfolders).isChecked());
        choose(activity, menu, R.id.mnuSubfolders);
        assertFalse(menu.findItem(R.id.mnuSubfolders).isChecked());
        // Turning subfolders off is saved at once under mnuSubfolders.
        assertFalse(prefs.getBoolean("mnuSubfolders", true));

        MainActivity next = start();
        assertFalse(menu(next).findItem(R.id.mnuSubfolders).isChecked());
        // The new start scans again without the subfolder: 8 - 2 = 6.
        assertEquals(next.getString(R.string.s_mp3_found, 6), status(next));
    }

    @Test
    public void fiveSongsFourTitlesOrAMissingFolderLeaveTheButtonDisabled() throws IOException {
        MainActivity activity = startWith(files("few", "A.mp3", "B.mp3", "C.mp3", "D.mp3", "E.mp3"));
        // Five songs are counted but shown with the too-few message, and play stays off.
        assertEquals(activity.getString(R.string.s_mp3_found_few, 5), status(activity));
        assertFalse(button(activity).isEnabled());
        assertEquals(activity.getString(R.string.btnMain_disabled), button(activity).getText().toString());

        files("same/more", "A.mp3", "B.mp3");
        // There are six files, but A and B each appear twice, leaving only four titles. The status
        // shows 6, yet play stays disabled.
        activity = startWith(files("same", "A.mp3", "B.mp3", "C.mp3", "D.mp3"));
        assertEquals(activity.getString(R.string.s_mp3_found_few, 6), status(activity));
        assertFalse(button(activity).isEnabled());

        // A folder that does not exist counts as zero songs and does not cause a failure.
        activity = startWith(new File(tmp.getRoot(), "missing").getPath());
        assertEquals(activity.getString(R.string.s_mp3_found_few, 0), status(activity));
        assertFalse(button(activity).isEnabled());
    }

    @Test
    public void playDrawsFiveTitlesAndStopOrLeavingReleasesThePlayer() throws IOException {
        String music = sixSongs();
        prefs.edit().putString("mp3_path", music).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        button(activity).performClick();
        List<String> rows = rows(activity);
        assertEquals(5, new HashSet<>(rows).size());
        // There are five rows with five different titles, and one of them is the playing song's
        // title.
        assertTrue(rows.contains(playing(music)));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(activity.getString(R.string.btn_playing), button(activity).getText().toString());
        assertEquals(activity.getString(R.string.s_playing), status(activity));

        // A second press stops the song and must release the player.
        button(activity).performClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(activity.getString(R.string.btn_stopped), button(activity).getText().toString());
        assertEquals(activity.getString(R.string.s_guess_song), status(activity));

        button(activity).performClick();
        // A third press starts a new song, and destroying the activity must release that player as
        // well.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void namesWithSignsPlayAndAnUnreadableSongIsNotStarted() throws IOException {
        // The names carry signs that have a special meaning in URIs, yet each must still play and
        // match its title.
        String music = files("signs", "A#.mp3", "B?.mp3", "C%.mp3", "D%23.mp3", "E#1.mp3", "F?x.mp3");
        MainActivity activity = startWith(music);
        button(activity).performClick();
        assertTrue(rows(activity).contains(playing(music)));
        button(activity).performClick();

        for (String name : new File(music).list()) {
            // Every file is made to fail, so whichever song is drawn next cannot be opened.
            ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(new File(music, name))),
                    new IOException("unreadable"));
        }
        button(activity).performClick();
        // The failed player is released, the button goes back to its stopped text, and a toast
        // reports the error.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        assertEquals(activity.getString(R.string.btn_stopped), button(activity).getText().toString());
        assertEquals(activity.getString(R.string.s_play_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRightGuessIsGreenWithTheNotificationAndAWrongOneRed() throws IOException {
        // A device rings with its volume up; the host starts with it at nought.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        String music = sixSongs();
        MainActivity activity = startWith(music);
        button(activity).performClick();
        int right = rows(activity).indexOf(playing(music));
        // This picks a different one of the five rows; with right = 4, (4 + 1) % 5 = 0.
        int wrong = (right + 1) % 5;

        assertEquals(Color.RED, colour(tap(activity, wrong)));
        // The next player made after this count belongs to the notification sound.
        int before = players.size();
        assertEquals(Color.GREEN, colour(tap(activity, right)));
        ShadowMediaPlayer sound = players.get(before);
        // A right guess must start the device's default notification sound.
        assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                sound.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
    }

    @Test
    @Config(qualifiers = "land")
    public void aGuessIsScoredWhenNotAllChoicesFitOnScreen() throws IOException {
        String music = sixSongs();
        MainActivity activity = startWith(music);
        button(activity).performClick();
        // Landscape leaves room for fewer than five rows, so some choices are off screen.
        assertTrue(list(activity).getChildCount() < 5);

        int right = rows(activity).indexOf(playing(music));
        // Row 0 is always visible, and its colour depends on whether it holds the playing title.
        assertEquals(right == 0 ? Color.GREEN : Color.RED, colour(tap(activity, 0)));
    }

    @Test
    public void aTapBeforeASongAsksToPlayAndWithChoicesHiddenShowsTheTitle() throws IOException {
        String music = sixSongs();
        MainActivity activity = startWith(music);

        // Before any song is drawn, a tap only shows a toast asking to press play.
        tap(activity, 0);
        assertEquals(activity.getString(R.string.s_mp3_found_text), ShadowToast.getTextOfLatestToast());

        choose(activity, menu(activity), R.id.mnuShowChoices);
        button(activity).performClick();
        // With choices hidden, the single row is the hint, and tapping it shows the playing title.
        tap(activity, 0);
        assertEquals(activity.getString(R.string.s_current_song, playing(music)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hidingChoicesShowsTheHintAtOnceAndIsKept() throws IOException {
        MainActivity activity = startWith(sixSongs());
        RoboMenu menu = menu(activity);
        assertTrue(menu.findItem(R.id.mnuShowChoices).isChecked());

        choose(activity, menu, R.id.mnuShowChoices);
        assertFalse(menu.findItem(R.id.mnuShowChoices).isChecked());
        // The list changes to the single hint row at once, without waiting for the next song.
        assertEquals(List.of(activity.getString(R.string.s_list_hints)), rows(activity));
        // This is saved under mnuChoices, so the next start keeps the choices hidden.
        assertFalse(prefs.getBoolean("mnuChoices", true));

        MainActivity next = start();
        assertFalse(menu(next).findItem(R.id.mnuShowChoices).isChecked());
        assertEquals(List.of(next.getString(R.string.s_list_hints)), rows(next));
    }

    @Test
    public void helpOpensTheHelpScreen() {
        MainActivity activity = start();
        choose(activity, menu(activity), R.id.mnuHelp);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        TextView text = help.findViewById(R.id.txtHelp);
        assertEquals(help.getString(R.string.txt_help), text.getText().toString());
    }

    @Test
    public void theAdBannerIsHiddenWhenTheLoadFails() {
        MainActivity activity = start();
        // In these tests every load of the ad view fails, so the activity must hide the banner.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
