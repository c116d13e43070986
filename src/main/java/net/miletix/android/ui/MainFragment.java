/*
 * Builds the home screen: a toolbar installed as the host's action bar, a tabbed ViewPager with a
 * leading home tab plus one tab per category read from the local database, a search menu entry and
 * a banner ad. onCreateView only inflates and caches the views, and onActivityCreated then wires
 * the toolbar, pager and ad, so it depends on those cached views. The fragment is registered with
 * the default EventBus only between onResume and onPause, and the ad view follows the same resume,
 * pause and destroy calls.
 */
package net.miletix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import net.miletix.android.App;
import net.miletix.android.R;
import net.miletix.android.db.CategoryDao;
import net.miletix.android.model.Category;
import net.miletix.android.service.Events;
import net.miletix.android.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment {

	public static final String TAG = MainFragment.class.getSimpleName();

	private ViewPager mViewPager;
	private TabLayout mTabLayout;

	private MainPagerAdapter viewPagerAdapter;

	private AdView adView;

	/**
	 * Host activity cast to AppCompatActivity, so this fragment can only be hosted by one; it is
	 * used for the action bar and to start SearchActivity.
	 */
	private AppCompatActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		mActivity = (AppCompatActivity) getActivity();
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, "onActivityCreated");

		mActivity = (AppCompatActivity) getActivity();

		// getView() is non-null here because onCreateView has already returned, and
		// setSupportActionBar must run first so the getSupportActionBar calls below have an action
		// bar to act on.
		Toolbar toolbar = getView().findViewById(R.id.fragment_home_toolbar);
		mActivity.setSupportActionBar(toolbar);

		mActivity.getSupportActionBar().setHomeButtonEnabled(true);
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		mActivity.getSupportActionBar().setCustomView(R.layout.view_toolbar_logo);

		// Categories are read synchronously from the readable database, and this list replaces the
		// empty default from the field declaration.
		categories = CategoryDao.getCategories(App.db.getReadableDatabase());
		Log.d(TAG, "categories size: "+categories.size());

		// With no stored categories no adapter is set at all, so even the home tab is missing and
		// the pager stays blank.
		if(!categories.isEmpty()){
			prepareViewPager();
		}

		setHasOptionsMenu(true);

		// The drawer toggle exists only on MainActivity; syncing it after the toolbar was
		// installed makes its indicator match the drawer's current state.
		if(getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).mDrawerToggle.syncState();
		}

		loadBannerAd();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		Log.d(TAG, "onCrateView");

		View view = inflater.inflate(R.layout.fragment_home, container, false);

		mViewPager = view.findViewById(R.id.fragment_home_viewpager);
		mTabLayout = view.findViewById(R.id.fragment_home_tabs);
		adView = view.findViewById(R.id.ad_view);
		// The ad view stays hidden until onAdLoaded reveals it through Utils.expand, and a failed
		// load keeps it hidden.
		adView.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_activity_main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.menu_main_search:
				mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "[onResume]");

		if(adView != null)
			adView.resume();

		// Registering here and unregistering in onPause keeps exactly one registration while the
		// fragment is in the foreground, since EventBus throws if the same subscriber is
		// registered twice.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		if(adView != null)
			adView.pause();

		Log.d(TAG, "[onPause]");

		EventBus.getDefault().unregister(this);
	}


	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		if(adView != null){
			adView.destroy();
		}

		viewPagerAdapter = null;
		mViewPager = null;
		mTabLayout = null;

		super.onDestroy();
	}

	private void  prepareViewPager(){
		// The child fragment manager is used because the pages are fragments nested in this one,
		// and an offscreen limit of 1 keeps one neighbour on each side of the current page alive.
		viewPagerAdapter = new MainPagerAdapter(getChildFragmentManager(), categories);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(viewPagerAdapter);
		// setupWithViewPager creates one tab per adapter page, labelled by getPageTitle, so the
		// tab views only exist after this call and changeTabsFont must follow it.
		mTabLayout.setupWithViewPager(mViewPager);

		changeTabsFont();
	}

	private ArrayList<Category> categories = new ArrayList<>();

	private void changeTabsFont(){

		// The first child of the TabLayout is cast to the strip that holds one ViewGroup per tab,
		// and every TextView inside each tab gets the regular typeface; with three categories the
		// loop visits four tabs.
		ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
		int tabsCount = vg.getChildCount();
		for (int j = 0; j < tabsCount; j++) {
			ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
			int tabChildCount = vgTab.getChildCount();
			for (int i = 0; i < tabChildCount; i++) {
				View tabViewChild = vgTab.getChildAt(i);
				if (tabViewChild instanceof TextView) {
					((TextView) tabViewChild).setTypeface(App.instance.tfSansRegular);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Events.CategoriesFetched event){
		Log.d(TAG, "onEvent Events.CategoriesFetched");
	}

	private void loadBannerAd(){

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.setAdListener(new AdListener(){

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d(TAG, "loadBannerAd onAdLoaded");

				Utils.expand(adView);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.w(TAG, "loadBannerAd onAdFailedToLoad");
				adView.setVisibility(View.GONE);
			}
		});

		adView.loadAd(adRequest);
	}

}
