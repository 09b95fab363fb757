/*
 * Base for the Robolectric tests: before each test it resets MainActivity's static settings,
 * starts the activity and registers every track source with the shadow media player, so a data
 * source set later is known to it. Subclasses then drive the screen through helpers that pick
 * drawer items, tap rows, click views and read text, visibility and the playing source. The
 * helpers that act drain the main looper afterwards, so posted work has run before anything is
 * checked.
 */
package tw.com.obderen.tsguitar;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity with every track known to the player, and uses it as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    static final int[] GENRES = {R.id.nav_genre0001, R.id.nav_genre0002, R.id.nav_genre0003};
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        // These fields are static, so they are set before each start: the update check goes to a
        // local port no test serves, and the 60000 ms recommendation delay is what the
        // recommendation test counts against (59 s shows nothing, 61 s shows the dialog).
        MainActivity.updatePageUrl = "http://127.0.0.1:1/";
        MainActivity.currentIndex = -1;
        MainActivity.playMode = 0;
        MainActivity.recommendDelay = 60000;
        start();
        for (int sources : new int[]{R.array.MusicSource0001, R.array.MusicSource0002, R.array.MusicSource0003}) {
            for (String source : activity.getResources().getStringArray(sources)) {
                // Each track gets a 5000 ms duration and no preparation delay, which gives the
                // player's end time of 00:05 and lets a 5100 ms idle finish a track.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
            }
        }
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    void choose(int menuId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menuId, 0);
        shadowOf(getMainLooper()).idle();
    }

    View row(int position) {
        ListView list = activity.findViewById(R.id.lvPlaylist);
        // Builds a fresh row view from the adapter instead of reading the one on screen, so it
        // reflects the adapter's state at the moment of the call.
        return list.getAdapter().getView(position, null, list);
    }

    void tap(int position) {
        ((ListView) activity.findViewById(R.id.lvPlaylist)).performItemClick(row(position), position, position);
        shadowOf(getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String playing() {
        return shadowOf(activity.mediaPlayer).getDataSource().toString();
    }

    /**
     * genre counts from 1, like GENRES, and index from 0; passing through DataSource gives the
     * same string form as playing(), so the two compare directly.
     */
    String source(int genre, int index) {
        int[] arrays = {R.array.MusicSource0001, R.array.MusicSource0002, R.array.MusicSource0003};
        return DataSource.toDataSource(activity.getResources().getStringArray(arrays[genre - 1])[index]).toString();
    }
}
