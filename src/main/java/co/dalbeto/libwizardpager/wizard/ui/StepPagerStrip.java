/*
 * Draws a horizontal row of rectangles, one per wizard step, colouring each by whether it lies
 * before, at or after the current page. The row's placement inside the view comes from the
 * android:gravity attribute read in the constructor, while tab size, spacing and colours come from
 * library resources. onMeasure sizes the view to the row plus padding, and setPageCount and
 * setCurrentPage trigger redraws. When a listener is set, touches are mapped back to a tab index
 * by getPageIndexAt, which repeats onDraw's horizontal layout, and reported through
 * OnPageSelectedListener.
 */
package co.dalbeto.libwizardpager.wizard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import co.dalbeto.libwizardpager.R;

/**
 * A strip of tabs denoting how many steps there are in a wizard and what step
 * the user is on.
 */
public class StepPagerStrip extends View {

    /**
     * Single-entry attribute set, so index 0 in the constructor reads android:gravity.
     */
    private static final int[] GRAVITY_ATTRS = {
            android.R.attr.gravity
    };

    private int pageCount;
    private int currentPage;
    private int gravity = Gravity.TOP | Gravity.LEFT;

    private float tabWidth;
    private float tabHeight;
    private float tabSpacing;

    /**
     * Reused for every tab in onDraw instead of allocating a rectangle per tab.
     */
    private RectF tabRect = new RectF();
    private Paint previousTabPaint;
    private Paint selectedTabPaint;
    /**
     * Used only when the current page is also the last one.
     */
    private Paint selectedLastTabPaint;
    private Paint nextTabPaint;

    private OnPageSelectedListener onPageSelectedListener;

    public interface OnPageSelectedListener {
        void onPageSelected(int pageIndex);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepPagerStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, GRAVITY_ATTRS);
        // Keeps the top-left default when the layout sets no gravity; the typed array is recycled
        // right after the read.
        gravity = a.getInteger(0, gravity);
        a.recycle();

        final Resources res = getResources();
        tabWidth = res.getDimensionPixelSize(R.dimen.step_pager_tab_width);
        tabHeight = res.getDimensionPixelSize(R.dimen.step_pager_tab_height);
        tabSpacing = res.getDimensionPixelSize(R.dimen.step_pager_tab_spacing);

        previousTabPaint = new Paint();
        previousTabPaint.setColor(res.getColor(R.color.step_pager_previous_tab_color));

        selectedTabPaint = new Paint();
        selectedTabPaint.setColor(res.getColor(R.color.step_pager_selected_tab_color));

        selectedLastTabPaint = new Paint();
        selectedLastTabPaint.setColor(res.getColor(R.color.step_pager_selected_last_tab_color));

        nextTabPaint = new Paint();
        nextTabPaint.setColor(res.getColor(R.color.step_pager_next_tab_color));
    }

    /**
     * Set the current page.
     *
     * @param currentPage Page we are currently on.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
        updateLayout();
    }

    public void setPageCount(int pageCount) {
        // A new count changes the desired width in onMeasure, so layout is requested as well as a
        // redraw.
        this.pageCount = pageCount;
        invalidate();
        requestLayout();
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    /**
     * Get the tab index at the specified view-relative x-coordinate.
     *
     * @param x A view-relative x-coordinate
     * @return The selected tab index, or -1 if no tab is at the coordinate
     */
    private int getPageIndexAt(float x) {
        // Also guards the divisions by pageCount below.
        if (pageCount == 0) {
            return -1;
        }

        // Counts n tabs and n - 1 gaps: 4 tabs of width 20 with spacing 4 span 4 * 24 - 4 = 92
        // pixels.
        final float totalTabWidth = pageCount * (tabWidth + tabSpacing) - tabSpacing;

        float leftPos;
        // Must match the horizontal placement in onDraw so a touch maps to the tab drawn under it.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                leftPos = getWidth() - getPaddingRight() - totalTabWidth;
                break;

            case Gravity.CENTER_HORIZONTAL:
                leftPos = (getWidth() - totalTabWidth) / 2;
                break;

            case Gravity.FILL_HORIZONTAL:
                leftPos = getPaddingLeft();
                break;

            case Gravity.LEFT:
            default:
                leftPos = getPaddingLeft();
                break;
        }

        float tw = tabWidth;
        final boolean isFill = ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) ==
                Gravity.FILL_HORIZONTAL);
        // With a 200-pixel content width, 4 tabs and spacing 4, each tab becomes (200 - 12) / 4 =
        // 47 pixels.
        if (isFill) {
            // Fill is a special case; tabs will be equal width to fill the
            // available space.
            tw = ((getWidth() - getPaddingRight() - getPaddingLeft()) -
                    ((pageCount - 1) * tabSpacing)) / pageCount;
        }

        // The span counts a gap after every tab, including the last, and the index is x's
        // proportional share of it: with left 0, 4 tabs of 20 and spacing 4, rightPos is 96 and x
        // = 50 gives (50 / 96) * 4 = 2.08, so tab 2.
        final float rightPos = leftPos + pageCount * (tw + tabSpacing);
        // Also returns -1 when the span is empty or reversed, as when a fill width is too small
        // for the gaps.
        if (x < leftPos || x > rightPos || rightPos <= leftPos) {
            // Out of range
            return -1;
        }

        final float widthPerPage = rightPos - leftPos;
        final int pageIndex = (int) (((x - leftPos) / widthPerPage) * pageCount);

        return pageIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pageCount == 0) {
            return;
        }

        final float totalTabWidth = pageCount * (tabWidth + tabSpacing) - tabSpacing;

        float leftPos;
        boolean isFill = false;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                leftPos = getWidth() - getPaddingRight() - totalTabWidth;
                break;

            case Gravity.CENTER_HORIZONTAL:
                leftPos = (getWidth() - totalTabWidth) / 2;
                break;

            case Gravity.FILL_HORIZONTAL:
                leftPos = getPaddingLeft();
                isFill = true;
                break;

            case Gravity.LEFT:
            default:
                leftPos = getPaddingLeft();
                break;
        }

        // Vertical gravity sets one top edge shared by all tabs; the bottom edge sits tabHeight
        // below it.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                tabRect.top = getHeight() - getPaddingBottom() - tabHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                // The cast truncates the difference before integer halving: height 11 and tab
                // height 4 give 7 / 2 = 3.
                tabRect.top = (int) (getHeight() - tabHeight) / 2;
                break;

            case Gravity.TOP:
            default:
                tabRect.top = getPaddingTop();
                break;
        }

        tabRect.bottom = tabRect.top + tabHeight;

        float tw = tabWidth;
        if (isFill) {
            // Fill is a special case; tabs will be equal width to fill the
            // available space.
            tw = ((getWidth() - getPaddingRight() - getPaddingLeft()) -
                    ((pageCount - 1) * tabSpacing)) / pageCount;
        }

        for (int i = 0; i < pageCount; i++) {
            tabRect.left = leftPos + i * (tw + tabSpacing);
            tabRect.right = tabRect.left + tw;
            Paint paint;
            // With 4 pages and current page 2, tabs 0 and 1 use the previous colour, tab 2
            // selectedTabPaint and tab 3 the next colour; with current page 3, tab 3 uses
            // selectedLastTabPaint.
            if (i < currentPage) {
                paint = previousTabPaint;
            } else if (i > currentPage) {
                paint = nextTabPaint;
            } else if (i == pageCount - 1) {
                paint = selectedLastTabPaint;
            } else {
                paint = selectedTabPaint;
            }
            canvas.drawRect(tabRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float totalTabWidth = pageCount * (tabWidth + tabSpacing) - tabSpacing;

        // Asks for exactly the tab row plus padding; resolveSize then honours an exact or at-most
        // limit from the parent.
        final int desiredWidth = (int) totalTabWidth + getPaddingLeft() + getPaddingRight();
        final int desiredHeight = (int) tabHeight + getPaddingTop() + getPaddingBottom();

        final int measuredWidth = resolveSize(desiredWidth, widthMeasureSpec);
        final int measuredHeight = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateLayout();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void updateLayout() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onPageSelectedListener != null) {
            // Returning true for the down event keeps the following move events coming, so
            // dragging across the strip reports each tab under the finger; touches off the row
            // give -1 and are consumed without a callback.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int pageIndex = getPageIndexAt(event.getX());
                    if (pageIndex >= 0) {
                        onPageSelectedListener.onPageSelected(pageIndex);
                    }
                    return true;
            }
        }
        // Other actions, and every touch when no listener is set, go to the default View handling.
        return super.onTouchEvent(event);
    }
}
