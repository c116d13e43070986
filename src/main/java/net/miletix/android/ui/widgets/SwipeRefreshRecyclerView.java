/*
 * RecyclerView that tells a listener after each scroll whether the first item is fully visible,
 * for use in enabling a surrounding swipe-to-refresh. Every constructor installs the scroll
 * listener; the listener can be set at any time and is held strongly.
 */
package net.miletix.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeRefreshRecyclerView extends RecyclerView {

	
	public interface SwipeRefreshEnabledListener{
		public void setSwipeRefreshEnabled(boolean isEnabled);
	}
	/**
	 * Null until set, in which case scroll callbacks do nothing.
	 */
	private SwipeRefreshEnabledListener mSwipeRefreshEnabledListener;
	
	public SwipeRefreshRecyclerView(Context context) {
		super(context);
		initView();
	}

	public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SwipeRefreshRecyclerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setSwipeRefreshEnabledListener(
			SwipeRefreshEnabledListener mSwipeRefreshEnabledListener) {
		this.mSwipeRefreshEnabledListener = mSwipeRefreshEnabledListener;
	}

	private void initView() {
		addOnScrollListener(new RecyclerView.OnScrollListener() {  
	        @Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	            if (mSwipeRefreshEnabledListener == null) {
	                return;
	            }
	 
	            // The cast requires a LinearLayoutManager or subclass; when no item is fully
	            // visible the position is -1, so refresh is disabled.
	            mSwipeRefreshEnabledListener.setSwipeRefreshEnabled(
	                    ((LinearLayoutManager) getLayoutManager())
	                            .findFirstCompletelyVisibleItemPosition() == 0);
	        }
	 
	        @Override
	        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	 
	        }
	    });
	}
	
}
