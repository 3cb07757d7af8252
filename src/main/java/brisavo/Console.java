/*
 * Holds the two soft-key codes and two proportional fonts as shared static constants, plus two
 * helpers that print an int or a string to standard output.
 */
package brisavo;

import javax.microedition.lcdui.Font;

public class Console {
    static final int KEY_RIGHT_SOFT = -7;
    static final int KEY_LEFT_SOFT = -6;
    static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static void printInt(int value) {
        String text = String.valueOf(value);
        System.out.println(text);
    }

    public static void printLine(String text) {
        System.out.println(text);
    }
}
