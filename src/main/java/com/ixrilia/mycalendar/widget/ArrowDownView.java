/*
 * Draws a filled, downward-pointing triangle over the view's whole area in one colour. The colour
 * comes from the arrowDownColor XML attribute, or black when that attribute is absent, or from the
 * value passed to the code-only constructor.
 */
package com.ixrilia.mycalendar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixrilia.mycalendar.R;

public class ArrowDownView extends View {

	private int color = Color.BLACK;
	private Paint paint;
	private Path path ;

	public ArrowDownView(Context context, AttributeSet attrs) {
		this (context, attrs, 0);
	}

	public ArrowDownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		path = new Path();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArrowDownView, defStyleAttr, 0);
		color = array.getColor(R.styleable.ArrowDownView_arrowDownColor, Color.BLACK);
		array.recycle();
	}
	
	
	public ArrowDownView(Context context, int color) {
		super(context);
		paint = new Paint();
		path = new Path();
		setColor(color);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		

		paint.setColor(color);
		
		// downward-pointing triangle filling the view
		path.reset();
		// The path is reset on each draw so points do not pile up. For a 20 by 10 view the corners
		// are (0,0), (19,0) and (10,9).
		path.moveTo(0, 0);
		path.lineTo(getWidth() -1, 0);
		path.lineTo(getWidth() / 2, getHeight() -1);
		path.close();
		canvas.drawPath(path, paint);
	}
	
	
	/**
	 * The new colour shows at the next onDraw.
	 */
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}
}
