/*
 * A ScrollView that scrolls as usual and also reports horizontal swipes to a
 * LeftRightMoveListener. It stores where each touch went down. When the touch lifts, it compares
 * the horizontal and vertical distances to decide whether a swipe happened.
 */
package com.ixrilia.mycalendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public interface LeftRightMoveListener {
        void onSwipeLeft();

        void onSwipeRight();
    }
    
    public MyScrollView(Context context) {
    	super(context);
    }
    
	/**
	 * 滑动手势监听
	 */
	private LeftRightMoveListener mLeftRightMoveListener;
	public void setLeftRightMoveListener(LeftRightMoveListener aLeftRightMoveListener)
	{
		mLeftRightMoveListener = aLeftRightMoveListener;
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private int downX = 0;
	private int downY = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The normal scroll handling runs first and its result is returned unchanged, so swipe
		// detection never changes which events are consumed.
		boolean result = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		Log.i("chb", "MyScrollView.onTouchEvent, action:" + action);
		if(action == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
        	downY = (int) ev.getY();
		}
		else if(action == MotionEvent.ACTION_UP) {
        	int upX = (int) ev.getX();
        	int upY = (int) ev.getY();
        	int xOffset = upX - downX;
        	int yOffset = upY - downY;
        	if(mLeftRightMoveListener != null) {
        		// mostly horizontal movement of more than 100px counts as a swipe
        		if(Math.abs(xOffset) > Math.abs(yOffset) * 2) {
       			
        			// Example: down at (50,200) and up at (200,240) give offsets 150 and 40. Since
        			// 150 is more than 2×40 and more than 100, onSwipeRight fires.
        			if(xOffset > 0) {
       				if(xOffset > 100) {               		 
       					mLeftRightMoveListener.onSwipeRight();
       				}
        			}
        			else {
        				if(xOffset < -100) {
        					mLeftRightMoveListener.onSwipeLeft();
        				}
        			}
        		}
        	} 		
        }		
		return result;
	}
	
	
}
