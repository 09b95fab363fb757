/*
 * Launches MainActivity under Robolectric with a launcher intent and prints its title, whether the
 * cover page and the drawer are shown, and each drawer menu title on its own line. The update page
 * comes from the updatePage system property, or a local address by default. It runs as a test
 * method under the Robolectric runner, which supplies the Android environment the activity needs.
 */
package tw.com.obderen.tsguitar;

import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts TS Guitar in its host, Robolectric, from the launcher's intent, and prints its first screen.
 * Not a test: run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity.updatePageUrl = System.getProperty("updatePage", "http://127.0.0.1:8080/Android/TSGuitar.html");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Title: " + activity.getTitle());
        // Only VISIBLE counts, so INVISIBLE and GONE both print false.
        System.out.println("Cover page shown: " + (activity.findViewById(R.id.coverpage).getVisibility() == View.VISIBLE));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        System.out.println("Drawer open: " + drawer.isDrawerOpen(Gravity.START));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
    }
}
