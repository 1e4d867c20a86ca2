/*
 * Shows how to play the game: an activity whose only work is to display the activity_help layout.
 */
package tk.dormerex.namethatsong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Spiega come si gioca.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
