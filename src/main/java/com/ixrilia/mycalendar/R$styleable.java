package com.ixrilia.mycalendar;

public final class R$styleable {
    private R$styleable() {
    }

    /**
     * Each array lists attribute ids from R$attr. The int that follows gives the position of one
     * attribute in that array, for reading its value.
     */
    public static final int[] ArrowDownView = {2130837504};
    public static final int ArrowDownView_arrowDownColor = 0;
    public static final int[] WheelMaskView = {2130837507};
    public static final int WheelMaskView_wheelMaskLineColor = 0;
    /**
     * Sorted ascending, and it leaves out wheelMaskLineColor, which belongs to WheelMaskView. For
     * example, WheelView_wheelShowCount = 2 selects 2130837509, which is R$attr.wheelShowCount.
     */
    public static final int[] WheelView = {
            2130837506, 2130837508, 2130837509, 2130837510, 2130837511,
            2130837512, 2130837513};
    public static final int WheelView_wheelItemVerticalSpace = 0;
    public static final int WheelView_wheelRotationX = 1;
    public static final int WheelView_wheelShowCount = 2;
    public static final int WheelView_wheelTextColor = 3;
    public static final int WheelView_wheelTextSize = 4;
    public static final int WheelView_wheelTotalOffsetX = 5;
    public static final int WheelView_wheelVelocityUnits = 6;
    public static final int[] custom_style = {2130837505};
    public static final int custom_style_vpiTabPageIndicatorStyle = 0;
}
