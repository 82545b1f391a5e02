/*
 * Draws two thin horizontal lines that mark the selected-row band of a wheel. The line color comes
 * from the wheelMaskLineColor attribute or from setLineColor, and updateMask sets where the band
 * sits.
 */
package com.ixrilia.mycalendar.widget.wheelview.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixrilia.mycalendar.R;

public class WheelMaskView extends View {
    private static final int LINE_OFFSET_X = 12;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int top = 0;
    private int bottom = 0;
    private int lineColor = 0xFFFF5B5B;

    public WheelMaskView(Context context) {
        super(context);
        initAttr(context, null, 0);
    }

    public WheelMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs, 0);
    }

    public WheelMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs, defStyle);
    }

    public void initAttr(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WheelMaskView, defStyle, 0);
        lineColor = ta.getColor(R.styleable.WheelMaskView_wheelMaskLineColor, 0xFFFF5B5B);
        ta.recycle();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both edges start at 0, so no lines appear until updateMask sets positive values; with a
        // show count of 1, top is 0 and nothing is drawn.
        if (top <= 0 || bottom <= 0) {
            return;
        }
        paint.setColor(lineColor);

        // Each line starts LINE_OFFSET_X in from the left edge but ends twice that distance in
        // from the right edge.
        canvas.drawLine(LINE_OFFSET_X, top, getWidth() - 2 * LINE_OFFSET_X, top, paint);
        canvas.drawLine(LINE_OFFSET_X, bottom, getWidth() - 2 * LINE_OFFSET_X, bottom, paint);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void updateMask(int nShowCount, int nItemVerticalSpace) {
        if (nShowCount > 0) {
            // Integer division places the band on the middle row: a count of 5 and spacing of 40
            // give top 2*40=80 and bottom 120.
            top = nShowCount / 2 * nItemVerticalSpace;
            bottom = top + nItemVerticalSpace;
        } else {
            top = 0;
            bottom = 0;
        }
        invalidate();
    }

}
