/*
 * Robolectric tests of small widgets and dialogs that are built in code on a plain Activity. They
 * check how SwipeLayout snaps open or shut after slow drags and that WatchAndLikeView and TitleBar
 * find their own children. They also cover the messages of WaitDialog and LoadingDialog, the
 * hotline dialog falling back to the dialer, and EmptyView's two states. Each test gets its own
 * activity from the field initializer.
 */
package tv.teldetia.VideoShop.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.commonui.dialog.LoadingDialog;
import tv.teldetia.commonui.dialog.WaitDialog;
import tv.teldetia.commonui.widget.EmptyView;
import tv.teldetia.commonui.widget.SwipeLayout;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * JUnit builds a new instance for each test, so an activity finished by one test never reaches
     * another.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A row 400px wide with a 200px menu, slowly dragged left by dx and let go; returns the row's final left. */
    private int dragRow(int dx) throws Exception {
        return drag(newRow(), 350, dx);
    }

    /**
     * Content fills the width and a 200px menu follows it; onFinishInflate is protected on View
     * and no inflater calls it for a row built in code, so it is invoked by reflection before
     * measuring and laying out at exactly 400x100.
     */
    private SwipeLayout newRow() throws Exception {
        SwipeLayout row = new SwipeLayout(activity);
        View content = new View(activity);
        row.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        row.addView(new View(activity), new LinearLayout.LayoutParams(200, 100));
        Method finish = View.class.getDeclaredMethod("onFinishInflate");
        finish.setAccessible(true);
        finish.invoke(row);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 400, 100);
        return row;
    }

    /** Slowly drags the row left by dx from x and lets go; returns the content's final left. */
    private int drag(SwipeLayout row, float x, int dx) {
        View content = row.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // DOWN at x, then four MOVEs 500 ms apart that each cover a quarter of dx, then UP at x -
        // dx at 2.5 s. For x = 350 and dx = 120 the moves are 320, 290, 260 and 230 and the UP is
        // at 230. The slow pace keeps the release speed low.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int i = 1; i <= 4; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x - dx * i / 4f, 50, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, x - dx, 50, 0));
        // Two idle seconds plus computeScroll let the settle animation finish before the content's
        // left is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.computeScroll();
        return content.getLeft();
    }

    @Test
    public void swipeRowOpensPastHalfTheMenuAndClosesShortOfIt() throws Exception {
        // 120px is past half the 200px menu, so the row snaps fully open to -200; 80px is short of
        // half, so it snaps back to 0.
        assertEquals(-200, dragRow(120));
        assertEquals(0, dragRow(80));
    }

    @Test
    public void openMenuDraggedBackShortOfHalfStaysOpen() throws Exception {
        SwipeLayout row = newRow();
        row.getChildAt(1).layout(400, 0, 600, 100); // where a layout pass puts the shown menu
        // First opens the row with a 120px drag.
        assertEquals(-200, drag(row, 350, 120));
        // the open menu lies at 200..400: drag it, not the content, 60px right
        assertEquals(-200, drag(row, 300, -60));
    }

    @Test
    public void controlsBuiltInCodeFindTheirViews() {
        // Built in code, not inflated, so each control must inflate its own layout and find its
        // ids within it.
        WatchAndLikeView counts = new WatchAndLikeView(activity);
        counts.setWatchNum("12");
        assertEquals("12", ((TextView) counts.findViewById(R.id.watch_num)).getText().toString());

        TitleBar bar = new TitleBar(activity);
        View right = new View(activity);
        bar.setRightTitleView(right);
        // The right view must be placed inside the title_bar_right container, and back must finish
        // the host activity.
        assertEquals(bar.findViewById(R.id.title_bar_right), right.getParent());
        bar.findViewById(R.id.title_bar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void waitDialogShowsItsMessageAndLateLoadingDialogTakesOne() {
        WaitDialog wait = new WaitDialog(activity, "请稍候");
        assertEquals("请稍候", ((TextView) wait.findViewById(com.android.commonui.R.id.progress_message)).getText().toString());

        // Creating a LoadingDialog on a finishing activity and changing its message must not
        // throw; nothing else is asserted.
        activity.finish();
        new LoadingDialog(activity, "加载中...").setMessage("加载完成");
    }

    @Test
    public void hotlineCallFallsBackToTheDialerWithoutCallPermission() {
        // The last button in the call dialog's button row is the call action; with no call
        // permission granted here, it must start ACTION_DIAL with a tel: URI of the hotline.
        XpaiApplication.getInstance().setHotline("400-800-1234");
        CallDialogs.showCallDialog(activity);
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().getWindow()
                .findViewById(com.android.commonui.R.id.button_layout);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void emptyViewShowsItsStateAndReloadsOnImageTap() {
        EmptyView empty = new EmptyView(activity, "加载失败");
        final int[] reloads = {0};
        empty.setReloadListener(v -> reloads[0]++);
        // The empty state shows the image and the empty_home string; tapping the image must call
        // the reload listener exactly once.
        empty.showEmptyState();
        View image = empty.findViewById(R.id.img_empty);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(activity.getString(R.string.empty_home),
                ((TextView) empty.findViewById(R.id.txt_empty)).getText().toString());
        assertTrue(image.performClick());
        assertEquals(1, reloads[0]);
        // Hiding hides the image and puts back the message given to the constructor.
        empty.hideEmptyState();
        assertEquals(View.GONE, image.getVisibility());
        assertEquals("加载失败", ((TextView) empty.findViewById(R.id.txt_empty)).getText().toString());
    }
}
