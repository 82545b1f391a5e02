/*
 * Custom view that draws a vertical list of items with the selected one in the centre row, fading
 * the rows above and below it. The scroll position offsetY is the single state that drawing reads;
 * dragging changes it directly, and on release a Scroller animates it through scrollRunnable to a
 * multiple of itemVerticalSpace. Only a scroll that started from touch updates selectedIndex when
 * it settles and notifies OnSelectedListener; setSelectedIndex sets the index at once and only
 * animates the position. Changing the items or spacing stops any scroll and snaps offsetY back to
 * the selected item.
 */
package com.ixrilia.mycalendar.widget.wheelview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixrilia.mycalendar.R;

/**
 * 滚轮: 选中项显示在中间一行, 拖动滚动, 松手后停在某一项上并通知 OnSelectedListener
 */
public class WheelView extends View implements IWheelViewSetting {
    /**
     * Duration, in milliseconds, of the snap and programmatic scroll animations.
     */
    private static final int SCROLL_DURATION = 300;

    /**
     * Never null; setItems replaces null with an empty array so drawing and clamping need no null
     * checks.
     */
    private IWheel[] items = new IWheel[0];
    private int showCount = 5;
    private int itemVerticalSpace;
    private int textColor;
    private int totalOffsetX = 0;
    /**
     * Index into items, kept in range by clampIndex; 0 when there are no items.
     */
    private int selectedIndex = 0;
    // 内容的滚动位置, 第 i 项位于中间一行时为 i * itemVerticalSpace
    private int offsetY = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float lastY;
    private boolean dragging = false;
    /**
     * Set only when a touch release starts a scroll, so only a scroll started by the user changes
     * selectedIndex and notifies the listener at its end.
     */
    private boolean fromTouch = false;
    private OnSelectedListener onSelectedListener;

    public interface OnSelectedListener {
        void onSelected(Context context, int selectedIndex);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Default spacing and text style come from resources; setters can override them
        // afterwards.
        itemVerticalSpace = getResources().getDimensionPixelSize(R.dimen.wheel_item_vertical_space);
        textColor = getResources().getColor(R.color.wheel_text_color_1, null);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.wheel_text_size));
    }

    @Override
    public void setShowCount(int n) {
        showCount = n;
        requestLayout();
        invalidate();
    }

    @Override
    public void setItemVerticalSpace(int itemVerticalSpace) {
        this.itemVerticalSpace = itemVerticalSpace;
        // Any running scroll is stopped first, because its positions were computed with the old
        // spacing.
        stopScroll();
        offsetY = selectedIndex * itemVerticalSpace;
        requestLayout();
        invalidate();
    }

    @Override
    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    public void setTotalOffsetX(int x) {
        totalOffsetX = x;
        invalidate();
    }

    @Override
    public void setItems(IWheel[] items) {
        // Passing null clears the wheel.
        this.items = items == null ? new IWheel[0] : items;
        stopScroll();
        // The old selection is kept when it still fits; for example, index 7 with a new list of 5
        // items becomes 4.
        selectedIndex = clampIndex(selectedIndex);
        offsetY = selectedIndex * itemVerticalSpace;
        invalidate();
    }

    @Override
    public void setSelectedIndex(int index, boolean anim) {
        index = clampIndex(index);
        // The index takes effect at once, even while the animation is still moving the rows.
        selectedIndex = index;
        stopScroll();
        int target = index * itemVerticalSpace;
        // Animates only when asked and when the position actually changes; otherwise it jumps
        // straight to the target.
        if (anim && target != offsetY) {
            scroller.startScroll(0, offsetY, 0, target - offsetY, SCROLL_DURATION);
            postOnAnimation(scrollRunnable);
        } else {
            offsetY = target;
        }
        invalidate();
    }

    @Override
    public void setSelectedIndex(int index) {
        setSelectedIndex(index, true);
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean isScrolling() {
        // True while a finger is down or an animation is still running.
        return dragging || !scroller.isFinished();
    }

    @Override
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    private void stopScroll() {
        // Also clears fromTouch, so an interrupted user scroll does not later report a selection.
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
        fromTouch = false;
    }

    private int clampIndex(int index) {
        // For example, with 10 items, 12 becomes 9 and -3 becomes 0; with no items, the result is
        // 0.
        return Math.max(0, Math.min(index, items.length - 1));
    }

    private int maxOffset() {
        // The last item's offset; 0 when there are no items, so the list cannot move.
        return Math.max(0, (items.length - 1) * itemVerticalSpace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The preferred height fits exactly showCount rows, for example 5 * 40 = 200 pixels.
        setMeasuredDimension(width, resolveSize(showCount * itemVerticalSpace, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With showCount 5, half is 2, so the centre row starts two rows from the top.
        int half = showCount / 2;
        float centerX = getWidth() / 2f + totalOffsetX;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline offset that centres the text vertically within a row of height
        // itemVerticalSpace.
        float baseline = (itemVerticalSpace - fm.ascent - fm.descent) / 2f;
        // Draws one extra row beyond each edge so that partly visible rows appear during a scroll;
        // for example, offsetY 250 with spacing 50 draws items 2 to 8.
        int first = Math.max(0, offsetY / itemVerticalSpace - half - 1);
        int last = Math.min(items.length - 1, offsetY / itemVerticalSpace + half + 1);
        for (int i = first; i <= last; i++) {
            // 相对中间一行的偏移(像素)
            int dy = i * itemVerticalSpace - offsetY;
            float distance = Math.abs(dy) / (float) itemVerticalSpace;
            // Fades with distance from the centre; with half 2, the centre row gets 255, one row
            // away gets 170, and three rows away gets 0.
            int alpha = (int) (255 * Math.max(0f, 1f - distance / (half + 1)));
            paint.setColor(textColor);
            paint.setAlpha(alpha);
            // The centre row starts at half * itemVerticalSpace, so an item with dy = 0 is drawn
            // exactly there.
            canvas.drawText(items[i].getShowText(), centerX, half * itemVerticalSpace + dy + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created lazily on the first event and released again at the end of each
        // gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling or snap in progress and cancels its pending selection
                // report.
                stopScroll();
                dragging = true;
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the gesture while the wheel is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers offsetY and brings earlier items into the centre;
                // the result stays between 0 and maxOffset.
                offsetY = Math.max(0, Math.min(maxOffset(), offsetY - Math.round(event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Velocity is measured in pixels per second and capped at the platform's maximum
                // fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                fromTouch = true;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // 惯性滚动, 终点落在最近的一项上
                    scroller.fling(0, offsetY, 0, -velocity, 0, 0, 0, maxOffset());
                    // Rounds the end point to the nearest item; for example, 437 with a spacing of
                    // 50 becomes 9 * 50 = 450.
                    scroller.setFinalY(Math.round(scroller.getFinalY() / (float) itemVerticalSpace) * itemVerticalSpace);
                } else {
                    // A slow release just snaps to the nearest item, for example from 120 to 100
                    // with a spacing of 50.
                    int target = Math.round(offsetY / (float) itemVerticalSpace) * itemVerticalSpace;
                    scroller.startScroll(0, offsetY, 0, target - offsetY, SCROLL_DURATION);
                }
                postOnAnimation(scrollRunnable);
                break;
        }
        return true;
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances one step per animation frame and schedules itself again until the Scroller
            // finishes.
            if (scroller.computeScrollOffset()) {
                offsetY = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
                return;
            }
            // Settles exactly on the final position, which is a multiple of the spacing.
            offsetY = scroller.getFinalY();
            invalidate();
            if (fromTouch) {
                fromTouch = false;
                // The item under the centre row becomes the selection, for example 450 / 50 = 9.
                selectedIndex = clampIndex(offsetY / itemVerticalSpace);
                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(getContext(), selectedIndex);
                }
            }
        }
    };
}
