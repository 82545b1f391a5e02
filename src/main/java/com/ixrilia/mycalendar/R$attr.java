package com.ixrilia.mycalendar;

/**
 * Attribute ids. The R$styleable arrays repeat these values, so a change here must be made there
 * too.
 */
public final class R$attr {
    private R$attr() {
    }

    /**
     * This is also the only entry of R$styleable.ArrowDownView.
     */
    public static final int arrowDownColor = 2130837504;
    public static final int vpiTabPageIndicatorStyle = 2130837505;
    public static final int wheelItemVerticalSpace = 2130837506;
    public static final int wheelMaskLineColor = 2130837507;
    public static final int wheelRotationX = 2130837508;
    public static final int wheelShowCount = 2130837509;
    public static final int wheelTextColor = 2130837510;
    public static final int wheelTextSize = 2130837511;
    public static final int wheelTotalOffsetX = 2130837512;
    public static final int wheelVelocityUnits = 2130837513;
}
