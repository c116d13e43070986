/*
 * Checks two custom widgets on their own. For LoadMoreListView it checks when the listener is
 * called and when the footer is dropped, with layouts forced by the layout helper. For
 * AspectFrameLayout it checks how the frame sizes itself from its ratio.
 */
package net.miletix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import net.miletix.android.ui.widgets.AspectFrameLayout;
import net.miletix.android.ui.widgets.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends AppTest {

    @Test
    public void loadMoreListViewAsksOncePerItemCountUntilItHasNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] loads = {0};
        LoadMoreListView.LoadMoreListener listener = new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("a", "b")));
        LoadMoreListView list = new LoadMoreListView(activity);
        list.setAdapter(adapter);
        list.setLoadMoreListener(listener);
        list.setHasMore(true);
        activity.setContentView(list);
        layout(list);
        // The first layout, with two items and more to come, asks once.
        assertEquals(1, loads[0]);

        // The same item count asks no second time, while adding c changes the count and asks
        // again.
        layout(list);
        assertEquals(1, loads[0]);
        adapter.add("c");
        layout(list);
        assertEquals(2, loads[0]);

        list.setHasMore(false);
        adapter.add("d");
        // With hasMore false, a new item and a new layout bring no call.
        layout(list);
        assertEquals(2, loads[0]);

        // a new adapter while the footer shows: the footer still goes when no more can come
        list.setHasMore(true);
        list.setAdapter(adapter);
        list.setHasMore(false);
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void aspectFrameLayoutTakesItsHeightFromTheRatio() {
        AspectFrameLayout frame = new AspectFrameLayout(App.instance);
        frame.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A width fixed at 320 with the height left free gives 180, so the default ratio is 16:9.
        assertEquals("320x180", frame.getMeasuredWidth() + "x" + frame.getMeasuredHeight());

        // a space wider than the ratio narrows the frame to fit the height
        frame.setAspectRatio(2.0);
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // Ratio 2.0 within at most 400x100: a width of 400 would need a height of 200, over the
        // 100 allowed, so height 100 gives width 100 × 2 = 200.
        assertEquals("200x100", frame.getMeasuredWidth() + "x" + frame.getMeasuredHeight());
    }

    /**
     * requestLayout only schedules a pass, and idling the main looper runs it before the next
     * check.
     */
    private static void layout(View view) {
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
