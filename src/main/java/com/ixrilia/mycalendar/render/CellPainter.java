/*
 * Draws each layer of a day cell into its Rect on a Canvas, leaving color, text size and alignment
 * to the Paint passed in; str is used only by the three text methods.
 */
package com.ixrilia.mycalendar.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CellPainter {
    
    public void drawBackground(Canvas c, Rect rect, Paint p, String str) {
        c.drawRect(rect, p);
    }
    
    /**
     * Offsets scale with the text size: with textSize 20 the anchor is 14 px left of the right
     * edge and 22 px below the top.
     */
    public void drawHolidayMark(Canvas c, Rect rect, Paint p, String str) {
        // 右上角的小字
        c.drawText(str, rect.right - p.getTextSize() * 0.7f, rect.top + p.getTextSize() * 1.1f, p);
    }
    
    public void drawLunarText(Canvas c, Rect rect, Paint p, String str) {
        // The y value is the text baseline; lunar text sits at 80% of the height, day text at 50%.
        c.drawText(str, rect.centerX(), rect.top + rect.height() * 0.8f, p);
    }
    
    public void drawTodayMark(Canvas c, Rect rect, Paint p, String str) {
        // Radius is 45% of the shorter side, so a 100x80 cell gets a 36 px radius.
        c.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) * 0.45f, p);
    }
    
    public void drawSelection(Canvas c, Rect rect, Paint p, String str) {
        c.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) * 0.45f, p);
    }
    
    public void drawDayText(Canvas c, Rect rect, Paint p, String str) {
        c.drawText(str, rect.centerX(), rect.top + rect.height() * 0.5f, p);
    }
    
}
