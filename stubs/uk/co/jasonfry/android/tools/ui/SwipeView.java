// Stand-in for SwipeView of Jason Fry's Android-Tools (uk.co.jasonfry.android.tools.ui): a horizontal
// pager. Each child view (added in code or in the layout) is one page as wide as the view; a sideways
// drag moves between pages and snaps to the nearest one. A page change is reported to the
// OnPageChangedListener and to the attached PageControl.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SwipeView extends FrameLayout {
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnPageChangedListener pageChangedListener;
    private PageControl pageControl;
    private int currentPage;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public interface OnPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
        pageControl.setPageCount(getChildCount());
        pageControl.setCurrentPage(currentPage);
    }

    public void scrollToPage(int page) {
        scroller.forceFinished(true);
        setCurrentPage(page);
        scrollTo(currentPage * getWidth(), 0);
    }

    public void smoothScrollToPage(int page) {
        scroller.forceFinished(true);
        setCurrentPage(page);
        int dx = currentPage * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 200));
        postInvalidateOnAnimation();
    }

    private void setCurrentPage(int page) {
        int newPage = Math.max(0, Math.min(page, getChildCount() - 1));
        if (newPage == currentPage) return;
        int oldPage = currentPage;
        currentPage = newPage;
        if (pageControl != null) pageControl.setCurrentPage(newPage);
        if (pageChangedListener != null) pageChangedListener.onPageChanged(oldPage, newPage);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (pageControl != null) pageControl.setPageCount(getChildCount());
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (pageControl != null) pageControl.setPageCount(getChildCount());
        if (currentPage >= getChildCount()) post(new Runnable() {
            @Override
            public void run() {
                scrollToPage(getChildCount() - 1);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (scroller.isFinished()) scrollTo(currentPage * width, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    lastX = event.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        int width = getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, (getChildCount() - 1) * width);
                int target = (int) Math.max(0, Math.min(maxScroll, getScrollX() + lastX - event.getX()));
                scrollTo(target, 0);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int page = width == 0 ? currentPage : Math.round((float) getScrollX() / width);
                if (velocity > minFlingVelocity && page >= currentPage) page = currentPage - 1;
                else if (velocity < -minFlingVelocity && page <= currentPage) page = currentPage + 1;
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                smoothScrollToPage(page);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
