/*
 * Hosts the navigation drawer and the main content area. On creation it builds the drawer menu
 * from categories stored in the database, shows MainFragment if there are any, and asks
 * BackgroundWorker to refresh the categories. When Events.CategoriesFetched arrives, the menu is
 * rebuilt and MainFragment is re-shown if the stored categories changed. Drawer clicks either
 * start another activity right away or store a Runnable that swaps fragments once the drawer has
 * finished closing. The saved-articles count in the drawer is refreshed on resume and on the
 * "SAVED_ARTICLES_UPDATED" event.
 */
package net.miletix.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.db.BookmarkedPostDao;
import net.miletix.android.db.CategoryDao;
import net.miletix.android.model.Category;
import net.miletix.android.model.DrawerMenuItem;
import net.miletix.android.service.BackgroundWorker;
import net.miletix.android.service.Events;
import net.miletix.android.ui.prefs.PrefsActivity;
import net.miletix.android.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    public ActionBarDrawerToggle mDrawerToggle;
    private SharedPreferences mPrefs;
    private boolean tabletLand;
    private ArrayList<Category> categories;
    /**
     * The same MainFragment instance is reused throughout. Other screens detach it rather than
     * destroy it, so the "Početna" item can re-attach it.
     */
    private MainFragment mainFragment = new MainFragment();

    private DrawerMenuAdapter mAdapter;
    private DrawerLayout mDrawerLayout;
    /**
     * A fragment swap queued by onItemClick. onDrawerClosed posts it and then clears it, so it
     * runs only once.
     */
    private Runnable mPendingAction;
    private ListView mNavigationListView;
    private List<DrawerMenuItem> menuItems = new ArrayList<>();
    /**
     * The list position to re-check after actions that leave the current screen unchanged. It
     * starts at 1 because the header view takes position 0, which makes position 1 the "Početna"
     * item.
     */
    private int lastSelectedDrawerPosition = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        categories = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mDrawerLayout = findViewById(R.id.activity_main_drawer_layout);
        mNavigationListView = findViewById(R.id.activity_main_drawer_list);
        mNavigationListView.setOnItemClickListener(this);

        initDrawer();

        prepareNavigationMenu();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Reloaded from the database after the menu is built. An empty result means nothing has
        // been saved yet.
        categories = CategoryDao.getCategories(App.db.getReadableDatabase());

        // The fragment is added only on a fresh start with categories present. After recreation
        // the fragment manager restores it, and with no categories the CategoriesFetched handler
        // adds it later.
        if (savedInstanceState == null && categories.size() > 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_main_content, mainFragment).commit();
        }

        // The result comes back asynchronously as Events.CategoriesFetched. That is why the
        // register above must happen before this call.
        BackgroundWorker.getInstance().fetchAndSaveCategories();

        //show error if no categories found and no internet available
        if (categories.size() == 0 && !App.instance.isConnected()) {
            // Shown only when there are no stored categories and no connection, because in that
            // case the screen cannot fill itself.
            Utils.showErrorDialog(this, getString(R.string.internet_needed_for_first_run));
        }
    }


    @Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first
        Log.d(TAG, "onResume");
        updateNavigationMenu();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure to unregister any Eventbus registered objects
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer's restored open or closed state after the activity
        // has restored its views.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Check if else then open or close navigationDrawer
            if (!isSearchFragmentShown()) {
                toggleDrawer();
                return true;
            } else {
                return false;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else
            mDrawerLayout.openDrawer(GravityCompat.START);
    }

    private void initDrawer() {
        // Setup Drawer Toggle of the Toolbar
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                Log.d(TAG, "onDrawerClosed");
                super.onDrawerClosed(drawerView);

                // The stored action is posted rather than run directly, so the fragment
                // transaction happens after the close animation has finished.
                if (mPendingAction != null) {
                    // Perform menu item action only after closing drawer
                    mDrawerLayout.post(mPendingAction);
                    mPendingAction = null;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "onDrawerOpened");
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    }

    private void prepareNavigationMenu() {
        Log.d(TAG, "prepareNavigationMenu");

        mAdapter = new DrawerMenuAdapter(this);
        // The method runs again on every CategoriesFetched event, so the list is cleared first to
        // avoid duplicate entries. The IDs set up here (0, 6, 4, 5) are the ones onItemClick and
        // updateNavigationMenu test for.
        menuItems.clear();
        menuItems.add(new DrawerMenuItem(0, "Početna", 0));
        DrawerMenuItem savedItem = new DrawerMenuItem(6, "Spašeni članci", 0);
        // A rebuilt menu keeps showing the saved-posts count.
        savedItem.setNotifCount(BookmarkedPostDao.getSavedCount());
        menuItems.add(savedItem);
        menuItems.add(new DrawerMenuItem(7));
        menuItems.add(new DrawerMenuItem(4, "Pošalji vijest", R.drawable.ic_drawer_send, 1));
        menuItems.add(new DrawerMenuItem(5, "Postavke", R.drawable.ic_drawer_settings, 1));
        menuItems.add(new DrawerMenuItem(7));

        // Every top-level category is followed right away by its subcategories, which gives a flat
        // list in display order.
        ArrayList<Category> cats = CategoryDao.getCategories(App.db.getReadableDatabase());
        for (Category cat : cats) {
            menuItems.add(new DrawerMenuItem(cat.getTitle(), cat));

            for (Category subcat : cat.getSubcategories()) {
                menuItems.add(new DrawerMenuItem(subcat.getTitle(), subcat));
            }
        }

        // Inflate Custom Header View
        View header = LayoutInflater.from(this).inflate(
                R.layout.drawer_header, mNavigationListView,
                false);

        // Add Custom Header View
        if (mNavigationListView.getHeaderViewsCount() == 0) {
            mNavigationListView.addHeaderView(header);
        }
        mAdapter.setMenuItems(menuItems);
        mNavigationListView.setAdapter(mAdapter);
        // Position 1 is the first menu item, since the header occupies position 0.
        mNavigationListView.setItemChecked(1, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick position=" + position);
        // Position 0 is the header view, so it is not cast to DrawerMenuItem.
        if (position == 0)
            return; // click on header view

        final DrawerMenuItem item = (DrawerMenuItem) parent.getItemAtPosition(position);

        // Items for categories, email and settings leave the main screen unchanged. They return
        // before lastSelectedDrawerPosition is updated, and the last two re-check the previous
        // selection so the highlight does not move.
        if(item.getCategory() != null) {
            // its category instance, start activity with category posts:
            CategoryActivity.showCategory(this, item.getCategory());
            return;
        } else if(item.getId()== 4) {
            launchEmailClientChooser(getString(R.string.reporters_email));
            mNavigationListView.setItemChecked(lastSelectedDrawerPosition, true);
            return;
        } else if(item.getId()==5) {
            startActivity(new Intent(this, PrefsActivity.class));
            mNavigationListView.setItemChecked(lastSelectedDrawerPosition, true);
            return;
        }

        lastSelectedDrawerPosition = position;
        // The swap is deferred until the drawer closes. If the drawer is closed again before it
        // finishes closing, the latest click's Runnable replaces the earlier one.
        mPendingAction = new Runnable() {
            @Override
            public void run() {
                Fragment fragment=null;
                if(item.getId()==6) {
                    fragment = new BookmarkedPostsFragment();
                } else if (item.getId() == 0) {
                    fragment = mainFragment;
                }


                if(item.getId()==0) {
                    // reuse main fragment
                    Fragment current = getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
                    // Returns early when MainFragment is already shown, so it is not attached
                    // twice, and while nothing is shown yet: the first categories show it.
                    if(current == null || current instanceof MainFragment) return;
                    // Removes the other screen and re-attaches the MainFragment that an earlier
                    // replace had detached.
                    getSupportFragmentManager().beginTransaction().remove(current).attach(mainFragment).commit();
                } else {
                    // Detaching MainFragment before the replace keeps its instance in the fragment
                    // manager, so it can be attached again later.
                    getSupportFragmentManager().beginTransaction()
                            .detach(mainFragment).replace(R.id.activity_main_content, fragment).commit();
                }
            }
        };

        // Close the navigation drawer
        mDrawerLayout.closeDrawer(GravityCompat.START);

    }

    private void launchEmailClientChooser(String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The subject is percent-encoded for spaces so that the mailto URI parses as one query
            // value.
            intent.setData(Uri.parse("mailto:"+email+"?subject=Vijest%20od%20čitaoca"));
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
            // Any failure to start the mail intent, such as no app handling mailto, shows a short
            // toast instead of crashing.
            Toast.makeText(this, R.string.no_app_available, Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is already closed does it fall
        // through to the default back handling.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    private boolean isSearchFragmentShown() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        return f != null && (f instanceof SearchFragment);
    }

    private boolean isHomeFragmentShown() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        return f != null && (f instanceof MainFragment);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Check if else then open or close navigationDrawer
            toggleDrawer();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void updateNavigationMenu() {
        // Every drawer item with ID 6 gets the current number of saved posts as its notification
        // count. The adapter is then told to redraw.
        int savedArticlesCount = BookmarkedPostDao.getSavedCount();
        Log.d(TAG, "savedArticlesCount=" + savedArticlesCount);

        //update count of saved posts which is added as notification count to drawer item with id 6
        for (DrawerMenuItem menuItem : menuItems) {
            if (menuItem.getId() == 6) {
                menuItem.setNotifCount(savedArticlesCount);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        // EventBus delivers every posted String here, and only this exact message refreshes the
        // drawer.
        if (msg.equals(Events.SAVED_ARTICLES_UPDATED)) {
            updateNavigationMenu();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Events.CategoriesFetched event) {
        Log.d(TAG, "onEvent Events.CategoriesFetched");
        // The menu is rebuilt whether or not the categories changed. Only the fragment replacement
        // below depends on the comparison.
        prepareNavigationMenu();
        // Called in UI thread, categories have been fetched and saved in background
        // Need to get them from DB and update adapter

        ArrayList<Category> newCategories = CategoryDao.getCategories(App.db.getReadableDatabase());
        Log.d(TAG, "loaded " + newCategories.size() + " categories");

        // Compared with List.equals, which checks element by element, so an unchanged set of
        // categories does not reload the content.
        if (categories.equals(newCategories)) {
            Log.d(TAG, "Fetched categories are the same as old ones");
        } else {
            categories = newCategories;
            // Also covers a first run with an empty database: the first fetch that finds
            // categories shows MainFragment here.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_main_content, mainFragment).commit();
        }
    }
}
