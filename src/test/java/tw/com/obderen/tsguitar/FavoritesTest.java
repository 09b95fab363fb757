/*
 * Checks the favourite star in the player: it adds and removes the playing track, lists saved
 * tracks under My Favorite, and keeps them in the database across an activity restart. Helpers
 * read the MyFavorite table directly and the resource the star image was made from, so each check
 * sees both the screen and what is stored.
 */
package tw.com.obderen.tsguitar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppDriver {
    void play(int genre, int position) {
        choose(GENRES[genre - 1]);
        tap(position);
    }

    List<String> saved() {
        // Opens the database by the name the activity uses and turns each MyFavorite row into
        // "Genre MusicTitle", in the order the query returns them.
        SQLiteDatabase database = activity.openOrCreateDatabase("TiaoMusicDB", 0, null);
        Cursor cursor = database.rawQuery("select Genre, MusicTitle from MyFavorite", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        cursor.close();
        database.close();
        return rows;
    }

    int star() {
        // The star's drawable records the resource it was created from, ic_star_on or ic_star_off,
        // which shows whether the playing track is saved.
        return shadowOf(((ImageView) activity.findViewById(R.id.imgMyfavorite)).getDrawable()).getCreatedFromResId();
    }

    String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void starAddsThePlayingTrackAndRemovesItAgain() {
        play(1, 2);
        click(R.id.imgMyfavorite);
        assertEquals("Recuerdos de la Alhambra : added to My Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_on, star());
        assertEquals(Arrays.asList("genre0001 Recuerdos de la Alhambra"), saved());

        click(R.id.imgMyfavorite);
        assertEquals("Recuerdos de la Alhambra : removed from My Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_off, star());
        assertEquals(0, saved().size());
    }

    @Test
    public void myFavoriteListsPlaysAndUpdatesTheSavedTracks() {
        // Genre 2 track 1 is saved first, then genre 1 track 2, which stays playing; the list
        // shows them in that order, with play_eq only on the playing one.
        play(2, 1);
        click(R.id.imgMyfavorite);
        play(1, 2);
        click(R.id.imgMyfavorite);

        choose(R.id.nav_myFavorite);
        assertEquals("My Favorite", activity.getTitle().toString());
        assertEquals("Rainy Window", rowText(0, R.id.title));
        assertEquals("Fingerstyle Guitar", rowText(0, R.id.description));
        assertEquals("Recuerdos de la Alhambra", rowText(1, R.id.title));
        assertEquals("Classical Guitar", rowText(1, R.id.description));
        assertEquals(View.GONE, row(0).findViewById(R.id.play_eq).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.play_eq).getVisibility());

        tap(0);
        assertEquals(source(2, 1), playing());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.play_eq).getVisibility());

        // Unstarring the track now playing removes it from the open list at once, leaving one row.
        click(R.id.imgMyfavorite);
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvPlaylist)).getAdapter().getCount());
        assertEquals("Recuerdos de la Alhambra", rowText(0, R.id.title));
    }

    @Test
    public void favoritesStayAfterARestart() {
        play(1, 0);
        click(R.id.imgMyfavorite);
        play(3, 1);
        click(R.id.imgMyfavorite);
        // The activity is destroyed and a new one started; the saved rows come back from the
        // database in the order they were added.
        controller.pause().stop().destroy();

        start();
        assertEquals(Arrays.asList("genre0001 Romance", "genre0003 Summer Breeze"), saved());
        choose(R.id.nav_myFavorite);
        assertEquals("Summer Breeze", rowText(1, R.id.title));
        assertEquals("Bossa Nova Guitar", rowText(1, R.id.description));
    }
}
