package net.miletix.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import net.miletix.android.model.DrawerMenuItem;
import net.miletix.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void drawerListsFixedEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.activity_main_drawer_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 1; i < drawer.getCount(); i++) {
            titles.append(((DrawerMenuItem) drawer.getItemAtPosition(i)).getTitle()).append('|');
        }
        assertEquals("Početna|Spašeni članci|null|Pošalji vijest|Postavke|null|", titles.toString());
    }
}
