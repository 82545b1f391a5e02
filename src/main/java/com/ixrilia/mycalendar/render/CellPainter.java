package com.ixrilia.mycalendar.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Drawing hooks for one day cell; each receives the canvas, the cell's bounds, a paint and the
 * text.
 */
public class CellPainter {
    
    public void drawBackground(Canvas c, Rect rect, Paint p, String str) {
        throw null;
    }
    
    public void drawHolidayMark(Canvas c, Rect rect, Paint p, String str) {
        throw null;
    }
    
    public void drawLunarText(Canvas c, Rect rect, Paint p, String str) {
        throw null;
    }
    
    public void drawTodayMark(Canvas c, Rect rect, Paint p, String str) {
        throw null;
    }
    
    public void drawSelection(Canvas c, Rect rect, Paint p, String str) {
        throw null;
    }
    
    public void drawDayText(Canvas c, Rect rect, Paint p, String str) {
        throw null;
    }
    
}
