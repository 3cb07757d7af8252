package brisavo;

import javax.microedition.lcdui.Font;

public class Console {
    static final int KEY_RIGHT_SOFT = -7;
    static final int KEY_LEFT_SOFT = -6;
    static final Font largeFont = Font.getFont(64, 0, 16);
    static final Font smallFont = Font.getFont(64, 0, 8);

    public static void printInt(int value) {
        String text = String.valueOf(value);
        System.out.println(text);
    }

    public static void printLine(String text) {
        System.out.println(text);
    }
}
