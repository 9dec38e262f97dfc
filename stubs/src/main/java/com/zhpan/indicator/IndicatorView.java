// Stand-in for the IndicatorView library (not served): one dot per page of a ViewPager, the current
// page's dot in the checked colour; any slide mode but 0 moves that dot along while a page is dragged.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class IndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int slideMode;
    private int style;
    private int normalColor;
    private int checkedColor;
    private float sliderWidth;
    private float sliderHeight;
    private int pages;
    private int current;
    private float offset;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    /** 0 draws circles, any other style rectangles. */
    public void setIndicatorStyle(int style) {
        this.style = style;
    }

    public void setSliderHeight(float height) {
        sliderHeight = height;
    }

    public void setSliderWidth(float width) {
        sliderWidth = width;
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pages = viewPager.getAdapter().getCount();
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // dots are one slider width apart
        setMeasuredDimension(resolveSize((int) (sliderWidth * (2 * pages - 1)), widthMeasureSpec),
                resolveSize((int) sliderHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The library sets the gap between dots with setSliderGap, which this stub lacks, so here
        // the gap is always one slider width.
        float step = 2 * sliderWidth;
        float left = (getWidth() - step * pages + sliderWidth) / 2;
        paint.setColor(normalColor);
        for (int i = 0; i < pages; i++) {
            drawDot(canvas, left + i * step);
        }
        paint.setColor(checkedColor);
        // The checked dot is always as wide as the others here, while the library can give it its
        // own width through setSliderWidth(normal, checked).
        drawDot(canvas, left + (current + offset) * step);
    }

    private void drawDot(Canvas canvas, float x) {
        // Every non-zero style gets a radius of zero, so the library's round-rect style loses its
        // rounded corners in this stub.
        float radius = style == 0 ? Math.min(sliderWidth, sliderHeight) / 2 : 0;
        float top = (getHeight() - sliderHeight) / 2;
        canvas.drawRoundRect(x, top, x + sliderWidth, top + sliderHeight, radius, radius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (slideMode != 0) {
            current = position;
            offset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
