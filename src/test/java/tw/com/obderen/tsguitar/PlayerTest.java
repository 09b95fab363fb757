/*
 * Drives the player as a person would: the drawer toggle and back, genre lists, tapping a row into
 * the full player, its controls and the card player, the ends of the list, advance on completion,
 * loop and shuffle, and the no-connection header. Every track lasts 5000 ms, as registered in
 * launch, so moving the main looper's clock past that ends a track and runs the player's
 * completion handling.
 */
package tw.com.obderen.tsguitar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppDriver {
    void settle(DrawerLayout drawer) {
        // Drawer slides advance by idling the clock and calling computeScroll, which drawing would
        // normally call; five one-second steps give the slide time to finish.
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawer.computeScroll();
        }
    }

    void finishTrack() {
        // 100 ms past the 5000 ms duration, so the track has just ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5100));
    }

    @Test
    public void toolbarButtonOpensTheDrawerAndBackClosesIt() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        choose(R.id.nav_genre0001);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // With the drawer open, back closes it without finishing the activity.
        pressBack();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void choosingAGenreListsItsTitles() {
        for (int genre = 1; genre <= 3; genre++) {
            choose(GENRES[genre - 1]);
            String genreName = activity.getString(new int[]{R.string.genre0001, R.string.genre0002, R.string.genre0003}[genre - 1]);
            assertEquals(genreName, activity.getTitle().toString());
            assertFalse(shown(R.id.coverpage));
            assertTrue(shown(R.id.layout_playlist));
            String[] titles = activity.getResources().getStringArray(new int[]{R.array.MusicTitle0001, R.array.MusicTitle0002, R.array.MusicTitle0003}[genre - 1]);
            ListView list = activity.findViewById(R.id.lvPlaylist);
            assertEquals(titles.length, list.getAdapter().getCount());
            for (int i = 0; i < titles.length; i++) {
                assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.title)).getText().toString());
                assertEquals(genreName, ((TextView) row(i).findViewById(R.id.description)).getText().toString());
            }
        }
    }

    @Test
    public void tappingARowPlaysItInThePlayer() {
        choose(R.id.nav_genre0002);
        tap(1);

        assertEquals(source(2, 1), playing());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(shown(R.id.layout_player));
        assertFalse(shown(R.id.layout_playlist));
        assertEquals("Rainy Window", text(R.id.line1));
        assertEquals("Fingerstyle Guitar", text(R.id.line2));
        // 00:05 is the 5000 ms duration registered for every track.
        assertEquals("00:05", text(R.id.endText));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.play_eq).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.play_eq).getVisibility());
    }

    @Test
    public void playerAndCardPlayerControls() {
        choose(R.id.nav_genre0001);
        tap(0);

        click(R.id.play_pause);
        assertFalse(activity.mediaPlayer.isPlaying());
        click(R.id.play_pause);
        assertTrue(activity.mediaPlayer.isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // A drag is imitated by calling the listener's start and stop around setProgress; the seek
        // happens on stop, placing the player at 3000 ms.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(3000);
        listener.onStopTrackingTouch(seekBar);
        shadowOf(getMainLooper()).idle();
        assertEquals(3000, activity.mediaPlayer.getCurrentPosition());

        // Going back to the list keeps the track in the card player, whose button pauses and
        // resumes the same player; clicking the card reopens the full player.
        click(R.id.imgGoBack);
        assertTrue(shown(R.id.layout_playlist));
        assertTrue(shown(R.id.cardplayer));
        assertEquals("Romance", text(R.id.cardMusicName));
        click(R.id.cardPlayPause);
        assertFalse(activity.mediaPlayer.isPlaying());
        click(R.id.cardPlayPause);
        assertTrue(activity.mediaPlayer.isPlaying());

        click(R.id.cardplayer);
        assertTrue(shown(R.id.layout_player));
        assertFalse(shown(R.id.cardplayer));
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() {
        choose(R.id.nav_genre0003);
        tap(0);
        // Previous on the first track and next on the last show a toast and keep the same source;
        // genre 3's last track is index 2.
        click(R.id.prev);
        assertEquals("This is the first Music", ShadowToast.getTextOfLatestToast());
        assertEquals(source(3, 0), playing());

        click(R.id.next);
        assertEquals(source(3, 1), playing());
        click(R.id.next);
        assertEquals(source(3, 2), playing());
        assertEquals("Night in Rio", text(R.id.line1));
        click(R.id.next);
        assertEquals("This is the last Music", ShadowToast.getTextOfLatestToast());
        assertEquals(source(3, 2), playing());

        click(R.id.prev);
        assertEquals(source(3, 1), playing());
    }

    @Test
    public void completionPlaysTheNextTrackInOrderAndStopsAfterTheLast() {
        choose(R.id.nav_genre0001);
        // In play order, completion of track 1 starts track 2; completion of track 2, the last,
        // leaves it set but stopped.
        tap(1);
        finishTrack();
        assertEquals(source(1, 2), playing());
        assertTrue(activity.mediaPlayer.isPlaying());
        finishTrack();
        assertEquals(source(1, 2), playing());
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void loopRepeatsTheTrackAndShufflePicksOneOfTheList() {
        choose(R.id.nav_genre0002);
        tap(0);
        // Loop makes the player repeat on its own, so after the duration the same source is still
        // set.
        click(R.id.playloop);
        assertTrue(activity.mediaPlayer.isLooping());
        finishTrack();
        assertEquals(source(2, 0), playing());
        click(R.id.playloop);
        assertFalse(activity.mediaPlayer.isLooping());

        // With shuffle on, next and completion are not predictable, so each step only checks that
        // the source is one of the genre's three and that playback goes on.
        click(R.id.playOrder);
        String[] sources = {source(2, 0), source(2, 1), source(2, 2)};
        for (int i = 0; i < 5; i++) {
            click(R.id.next);
            assertTrue(Arrays.asList(sources).contains(playing()));
            finishTrack();
            assertTrue(Arrays.asList(sources).contains(playing()));
            assertTrue(activity.mediaPlayer.isPlaying());
        }
    }

    @Test
    public void withoutANetworkTheHeaderSaysSo() {
        choose(R.id.nav_genre0001);
        tap(0);
        assertFalse(shown(R.id.layout_header));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check made when a row is tapped finds the device offline and
        // shows the header with the no-connection message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.imgGoBack);
        tap(1);
        assertTrue(shown(R.id.layout_header));
        assertEquals(activity.getString(R.string.error_no_connection), text(R.id.error_message));
    }
}
