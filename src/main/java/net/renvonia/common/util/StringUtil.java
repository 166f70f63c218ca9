package net.renvonia.common.util;

public class StringUtil {

    public static String joinStringArray(String[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** Digits only. */
    public static boolean isNumericString(String str) {
        return str.matches("[0-9]+");
    }

    /** Letters only. */
    public static boolean isABC(String str) {
        return str.matches("[a-zA-Z]+");
    }

    /** Has a character that is not a letter, digit or space. */
    public static boolean judgeSpecialCharacter(String str) {
        return str.matches(".*[^a-zA-Z0-9\\s].*");
    }
}
