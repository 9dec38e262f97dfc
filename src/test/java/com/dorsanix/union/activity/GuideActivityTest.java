/*
 * Tests GuideActivity's pager of guide pages under Robolectric: the page count, the indicator
 * width, the jump button, and leaving the last page by swipe or tap. Where it goes depends on the
 * stored "token": LoginActivity without one, LoadingActivity with one. Leaving also sets the MMKV
 * flag "isGuide" and finishes the activity.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.R;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * Takes the next started activity off the shadow's queue, so a second call sees the one after
     * it.
     */
    private static String next(GuideActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Fakes a horizontal swipe at y 100. There is a DOWN at fromX, then five MOVE events 10 ms
     * apart, each a fifth of the way, then an UP at 60 ms.
     */
    private static void drag(ViewPager pager, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
        // One idle second lets the pager's settle scroll finish and its page listeners run before
        // the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void jumpWithoutTokenOpensLoginAndMarksGuideSeen() {
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        View indicator = a.findViewById(R.id.indicator_view);
        assertEquals(4, pager.getAdapter().getCount());
        float dot = a.getResources().getDimension(R.dimen.dimens_8);
        // With 4 pages, the measured indicator width is seven times dimens_8, cut to an int.
        assertEquals((int) (dot * 7), indicator.getMeasuredWidth());
        // The flag is unset before the jump button is clicked.
        assertFalse(MMKV.defaultMMKV().decodeBool("isGuide"));
        a.findViewById(R.id.jump).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
        assertTrue(MMKV.defaultMMKV().decodeBool("isGuide") && a.isFinishing());
    }

    @Test
    public void withTokenLastPageTapOrSwipePastItOpensLoading() {
        // A non-empty token makes leaving the guide open LoadingActivity instead of LoginActivity.
        SpUtils.put("token", "t");
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        float w = pager.getWidth();
        // A leftward drag of 0.7 of the width on page 0 only turns to page 1 and starts no screen.
        drag(pager, w * 0.8f, w * 0.1f);
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Jumps to the last page, index 3, without animation; the same drag past it starts
        // LoadingActivity.
        pager.setCurrentItem(3, false);
        drag(pager, w * 0.8f, w * 0.1f);
        assertEquals(LoadingActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());

        GuideActivity b = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager2 = b.findViewById(R.id.viewPager);
        pager2.setCurrentItem(3, false);
        // Clicks every pager child that has a click listener while item 3 is current; one of these
        // taps opens LoadingActivity.
        for (int i = 0; i < pager2.getChildCount(); i++) {
            if (pager2.getChildAt(i).hasOnClickListeners()) pager2.getChildAt(i).performClick();
        }
        assertEquals(LoadingActivity.class.getName(), next(b));
    }
}
