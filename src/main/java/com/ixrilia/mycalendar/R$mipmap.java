package com.ixrilia.mycalendar;

public final class R$mipmap {
    private R$mipmap() {
    }

    /**
     * Launcher icon ids. ic_launcher_o is a separate entry from ic_launcher.
     */
    public static final int ic_launcher = 2131230720;
    public static final int ic_launcher_o = 2131230721;
}
