package com.ixrilia.mycalendar;

/**
 * Resource id holder. Each value must match the compiled resource table.
 */
public final class R$array {
    private R$array() {
    }

    public static final int font_size_list = 2130771968;
}
