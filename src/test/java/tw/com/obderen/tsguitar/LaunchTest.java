/*
 * Checks the first screen after launch: the cover page is shown, the drawer is open on the start
 * side, and the navigation menu holds these six items in this order.
 */
package tw.com.obderen.tsguitar;

import android.view.Gravity;
import android.view.Menu;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppDriver {
    @Test
    public void opensOnTheCoverPageWithTheDrawerOpen() {
        assertTrue(shown(R.id.coverpage));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        String[] titles = {"Classical Guitar", "Fingerstyle Guitar", "Bossa Nova Guitar", "My Favorite", "Share", "Suggest"};
        // Comparing the size first makes an extra item fail even when every listed title matches.
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
    }
}
