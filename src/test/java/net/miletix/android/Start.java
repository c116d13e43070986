/*
 * Launches the manifest's launcher activity and waits until the home list holds at least ten
 * categories, then lets the main looper settle. It prints the drawer entries, the tab titles and
 * the texts of each row on screen, and finally draws the decor view into a PNG. texts walks a
 * row's view tree depth first to build its one-line summary.
 */
package net.miletix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import net.miletix.android.model.DrawerMenuItem;
import net.miletix.android.ui.PostsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part. Robolectric creates App, the manifest's launcher activity is
 * started, the main looper runs until the first screen has settled, and what it shows is printed
 * and saved as target/start.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // The activity class comes from the package's launch intent, so the test follows whatever
        // the manifest declares as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        waitFor("the home feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(R.id.fragment_category_recycler);
                return list != null && list.getAdapter() != null
                        && ((PostsAdapter) list.getAdapter()).getCategories().size() >= 10;
            }
        });
        // Twenty idle rounds 50 ms apart, about a second in all, give work off the main thread
        // time to post its results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("== " + activity.getClass().getSimpleName());
        ListView drawer = activity.findViewById(R.id.activity_main_drawer_list);
        System.out.println("-- drawer:");
        // Position 0 is skipped and id 7 prints as a ---- line. A category with a non-zero parent
        // gets three more spaces, so a subcategory titled X prints as six spaces then X.
        for (int i = 1; i < drawer.getCount(); i++) {
            DrawerMenuItem item = (DrawerMenuItem) drawer.getItemAtPosition(i);
            System.out.println("   " + (item.getId() == 7 ? "----" : (item.getCategory() != null
                    && item.getCategory().getParent() != 0 ? "   " : "") + item.getTitle()));
        }
        TabLayout tabs = activity.findViewById(R.id.fragment_home_tabs);
        StringBuilder tabTitles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is bracketed: tabs A and B with B selected print as A  [B].
            tabTitles.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "]" : tabs.getTabAt(i).getText()).append("  ");
        }
        System.out.println("-- tabs: " + tabTitles);
        System.out.println("-- list rows on screen:");
        RecyclerView list = activity.findViewById(R.id.fragment_category_recycler);
        // Only rows laid out as children are printed, so the output is what fits the 360x640 dp
        // screen set in @Config.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("   " + texts(list.getChildAt(i), new StringBuilder()));
        }

        View screen = activity.getWindow().getDecorView();
        // Real pixels come from @GraphicsMode NATIVE. The target directory must already exist, or
        // FileOutputStream throws FileNotFoundException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- picture: target/start.png");
    }

    /**
     * A visible TextView with text adds its text, after " | " unless the line is still empty.
     * Other views add nothing unless they are ViewGroups, whose children are searched in order, so
     * a row with texts A and B gives A | B.
     */
    private static StringBuilder texts(View view, StringBuilder line) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            line.append(line.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
        return line;
    }
}
