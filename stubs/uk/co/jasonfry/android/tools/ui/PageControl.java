// Stand-in for PageControl of Jason Fry's Android-Tools (uk.co.jasonfry.android.tools.ui): a row of
// dots, one a page of the SwipeView it is attached to; the current page's dot uses the active
// drawable, the others the inactive one.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;
    private int indicatorSize;
    private int pageCount;
    private int currentPage;

    public PageControl(Context context) {
        this(context, null);
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorSize = (int) (7 * context.getResources().getDisplayMetrics().density);
        activeDrawable = dot(Color.WHITE);
        inactiveDrawable = dot(Color.GRAY);
    }

    private static Drawable dot(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        requestLayout();
        invalidate();
    }

    public void setActiveDrawable(Drawable drawable) {
        activeDrawable = drawable;
        invalidate();
    }

    public void setInactiveDrawable(Drawable drawable) {
        inactiveDrawable = drawable;
        invalidate();
    }

    public void setPageCount(int count) {
        pageCount = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = pageCount * indicatorSize * 2 + getPaddingLeft() + getPaddingRight();
        int height = indicatorSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int step = indicatorSize * 2;
        int left = (getWidth() - pageCount * step) / 2 + indicatorSize / 2;
        int top = (getHeight() - indicatorSize) / 2;
        for (int i = 0; i < pageCount; i++) {
            Drawable drawable = i == currentPage ? activeDrawable : inactiveDrawable;
            drawable.setBounds(left + i * step, top, left + i * step + indicatorSize, top + indicatorSize);
            drawable.draw(canvas);
        }
    }
}
