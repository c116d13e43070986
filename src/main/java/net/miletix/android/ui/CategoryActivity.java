/*
 * Shows the posts of one category in a CategoryFragment. The category arrives as a Parcelable
 * extra put there by showCategory. onCreate looks up the stored copy of that category to get its
 * subcategories. If there are any, it shows a spinner in place of the title, and picking an entry
 * swaps the fragment. choices and shownCategoryId are shared between onCreate, show and
 * onItemSelected.
 */
package net.miletix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.db.CategoryDao;
import net.miletix.android.model.Category;

/**
 * Posts of one category. Where the stored category has subcategories, the toolbar's spinner
 * lists the category and them, and picking one shows its posts.
 */
public class CategoryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = CategoryActivity.class.getSimpleName();

    /**
     * Key for the Category parcelable, shared by showCategory and onCreate.
     */
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

    /**
     * Index i matches spinner position i: the passed category first, then its subcategories in
     * stored order.
     */
    private final ArrayList<Category> choices = new ArrayList<>();
    /**
     * Id of the category whose fragment was last committed, so a repeat selection does not reload
     * it.
     */
    private int shownCategoryId;

    public static void showCategory(Activity activity, Category category) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Requires an extra set by showCategory; without one, category is null and the next lines
        // throw.
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        Log.d(TAG, "category=" + category);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category.getTitle());

        // Home-feed headers and post chips carry no subcategories: the stored ones are looked up.
        choices.add(category);
        // getCategories returns only top-level categories. A subcategory passed in therefore
        // matches nothing, and the spinner stays hidden.
        for (Category stored : CategoryDao.getCategories(App.db.getReadableDatabase())) {
            if (stored.getId() == category.getId()) {
                choices.addAll(stored.getSubcategories());
            }
        }

        // With a single choice, the spinner stays hidden and the toolbar title remains.
        if (choices.size() > 1) {
            ArrayList<String> titles = new ArrayList<>();
            for (Category choice : choices) {
                titles.add(choice.getTitle());
            }
            Spinner spinner = findViewById(R.id.subcategories_spinner);
            spinner.setVisibility(View.VISIBLE);
            spinner.setAdapter(new SubcategoriesSpinnerAdapter(this, titles));
            spinner.setOnItemSelectedListener(this);
            // The spinner's first entry already shows the category's title, so the toolbar title
            // is hidden.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On recreation, the fragment manager restores the existing fragment, so none is added
        // again.
        if (savedInstanceState == null) {
            show(category);
        }
    }

    private void show(Category category) {
        shownCategoryId = category.getId();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_category_content, CategoryFragment.newInstance(category))
                .commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A spinner reports its initial selection once its adapter is set. Position 0 then matches
        // the fragment shown in onCreate, so this check stops a duplicate replace.
        if (choices.get(position).getId() != shownCategoryId) {
            show(choices.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen and returns to the one below it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
