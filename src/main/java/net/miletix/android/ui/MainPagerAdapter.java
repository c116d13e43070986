/*
 * Turns the category list into pager pages. Position 0 is a home page built from a fixed list of
 * home categories, and every later position n shows categories[n - 1], so the count and titles are
 * shifted by one. FragmentStatePagerAdapter creates pages on demand through getItem and keeps only
 * saved state for pages it removes.
 */
package net.miletix.android.ui;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.miletix.android.model.Category;
import net.miletix.android.model.HomeCategory;

public class MainPagerAdapter extends FragmentStatePagerAdapter{

	private static final String TAG = MainPagerAdapter.class.getSimpleName();

	private ArrayList<Category> categories = new ArrayList<>();
	private ArrayList<HomeCategory> homeCategories = new ArrayList<>();

	public MainPagerAdapter(FragmentManager fm, ArrayList<Category> categories) {
		super(fm);
		// The caller's list is kept by reference, so the adapter reads the same list that
		// MainFragment loaded.
		this.categories = categories;

		if("MileTix".equalsIgnoreCase("IslamPRESS")){
			homeCategories.add(new HomeCategory(new Category(12, "Istaknuto"), 6, HomeCategory.TYPE_CARD));
			homeCategories.add(new HomeCategory(new Category(13, "Vijesti Ummeta"), 4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(5, "Iman"), 4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(4, "Islam"), 4, HomeCategory.TYPE_CARD));
			homeCategories.add(new HomeCategory(new Category(6, "Ihsan"), 4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(10, "Nauka"), 4, HomeCategory.TYPE_LIST));
		} else {

			// The home page receives these entries in this order; each one pairs a category id and
			// title with how many posts to fetch and how to show them.
			homeCategories.add(new HomeCategory(new Category(8957, "Vijesti Dana"),6, HomeCategory.TYPE_CARD));
			homeCategories.add(new HomeCategory(new Category(10196, "Iz pera naših autora"), 4, HomeCategory.TYPE_CARD));
			homeCategories.add(new HomeCategory(new Category(800, "Nacija"), 4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(1, "Politika"),4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(13, "Sport"), 4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(3, "Privreda"),4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(802,"Islamska zajednica"),4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(4, "Obrazovanje"),4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(5, "Društvo"),4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(801, "Hronika"),4, HomeCategory.TYPE_LIST));
			homeCategories.add(new HomeCategory(new Category(9, "Svijet"),4, HomeCategory.TYPE_LIST));
		}
	}

	@Override
	public Fragment getItem(int position) {

		Log.d(TAG, "[getItem "+position+"]");

		// Example: with three categories getCount returns 4, and position 3 builds a
		// CategoryFragment for categories.get(2).
		return position == 0 ? HomeFragment.newInstance(homeCategories) :
			CategoryFragment.newInstance(categories.get(position-1));
	}

	@Override
	public int getCount() {
		return categories.size() + 1;
	}

	@Override
	public String getPageTitle(int position) {
		String title = "";

		if (position == 0)
			title = "Početna";
		else {
			Category category = categories.get(position - 1);
			title = category.getTitle();
		}

		return title;
	}
}
