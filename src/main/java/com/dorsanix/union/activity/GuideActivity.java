/*
 * Shows a swipeable run of full-screen guide images with a dot indicator, and routes the user
 * onward when they leave it. There are three ways out: tapping the jump view, tapping the last
 * image, or swiping past the last page. All three call setIntent, which opens the login screen or
 * LoadingActivity depending on whether a token is stored. It then records "isGuide" in MMKV and
 * finishes. The page-change listener keeps mPosition and isScrolled up to date, and the idle
 * handler reads both to spot an overscroll on the final page.
 */
package com.dorsanix.union.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.R;
import com.tencent.mmkv.MMKV;
import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.Objects;

public class GuideActivity extends AppCompatActivity {
    private static final String TAG = "GuideActivity";
    private TextView jump;
    private ViewPager viewPager;
    private IndicatorView indicator_view;

    /**
     * Index of the most recently selected page. It starts at 0 and is compared against the last
     * index when scrolling goes idle.
     */
    private int mPosition;
    /**
     * Set false when a drag begins and true once the pager settles or goes idle. It tells the idle
     * case whether the drag ended without any settling.
     */
    private boolean isScrolled;
    /**
     * Pages appear in this array's order. The final entry is the page whose tap and overscroll
     * both leave the guide.
     */
    private final int[] guide_drawable = new int[]{R.drawable.yfc_guide01, R.drawable.yfc_guide03, R.drawable.yfc_guide02,R.drawable.yfc_guide04};
    private final ArrayList<ImageView> guide_imageView = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager = findViewById(R.id.viewPager);
        indicator_view = findViewById(R.id.indicator_view);
        jump = findViewById(R.id.jump);

        initViewPager();
    }

    /**
     * Builds one ImageView per drawable before setting the adapter, because the adapter serves
     * these same views by index.
     */
    private void initViewPager(){
        for (int element : guide_drawable) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(element);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            guide_imageView.add(imageView);
        }

        viewPager.setAdapter(new MyPagerAdapter());

        // Only the last image is clickable. This must run after the loop has filled
        // guide_imageView, or get(size - 1) would fail on an empty list.
        guide_imageView.get(guide_imageView.size() - 1).setOnClickListener(v -> setIntent());

        indicator_view.setSlideMode(3);
        indicator_view.setIndicatorStyle(0);

        indicator_view.setSliderHeight(getResources().getDimension(R.dimen.dimens_8));
        indicator_view.setSliderWidth(getResources().getDimension(R.dimen.dimens_8));
        indicator_view.setSliderColor(getResources().getColor(R.color.gray_999999),
                getResources().getColor(R.color.white));

        // Linked after the adapter is set and the slider style is configured, so the indicator
        // mirrors the populated pager.
        indicator_view.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                Log.i(TAG, "position----" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A normal swipe goes DRAGGING, SETTLING, IDLE, so isScrolled is already true at
                // idle and nothing happens.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isScrolled = false;
                        break;
                    // Idle right after a drag that never settled on the last page: the user swiped past its edge
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Example with four pages: on index 3, a drag that cannot move further
                        // gives DRAGGING (false) then IDLE. Since 3 == size - 1, setIntent runs.
                        if (!isScrolled) {
                            if (mPosition == guide_imageView.size() - 1) {
                                setIntent();
                            }
                        }
                        isScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        isScrolled = true;
                        break;
                    default:
                        Log.i(TAG, "onPageScrollStateChanged-default");
                        break;
                }
            }
        });
        jump.setOnClickListener(v -> setIntent());
    }

    /**
     * A missing "token" key reads as "", which counts as empty and sends the user to the login
     * class named by MyApplication. Otherwise LoadingActivity opens. Either way, the guide is
     * marked as seen before finishing.
     */
    private void setIntent() {
        if (TextUtils.isEmpty((String) SpUtils.get("token", ""))) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), MyApplication.getLoginActivityClass()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(GuideActivity.this, LoadingActivity.class);
            startActivity(intent);
        }
        Objects.requireNonNull(MMKV.defaultMMKV()).encode("isGuide", true);
        finish();
    }

    /**
     * Reuses the prebuilt ImageViews rather than creating new ones. Each page's key object is the
     * view itself, so isViewFromObject can compare identity and destroyItem can cast the key back
     * to a View.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guide_imageView.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = guide_imageView.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }

}
