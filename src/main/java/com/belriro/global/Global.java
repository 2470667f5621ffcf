package com.belriro.global;

/**
 * Screen sizes measured at start (ExamApplication) and the row styles of SysUtils.setLine.
 */
public class Global {
    public static int screenWidth;
    public static int screenHeight;
    /** Side of the full-width square and banner boxes: the screen width. */
    public static int magicWidth;
    /** Height of the 16:9 video box that is magicWidth wide. */
    public static int magicHeight;

    /** First row of a group. */
    public static final int SET_CELLUP = 1;
    /** A middle row of a group. */
    public static final int SET_CELLWHITE = 2;
    /** The last or only row of a group. */
    public static final int SET_SINGLE_LINE = 3;
}
