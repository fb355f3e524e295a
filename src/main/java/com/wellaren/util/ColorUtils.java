package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    /** -1 for a dark colour, 1 for a light one, by its perceived luminance. */
    public static int getTone(int color) {
        int luminance = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return luminance < 128 ? -1 : 1;
    }

    /** The text or icon colour that reads on the given colour. */
    public static int getContrastColor(int color) {
        return getTone(color) == -1 ? Color.WHITE : Color.BLACK;
    }
}
