package net.renvonia.common.util;

/** Null values replaced by "" or 0. */
public class ElementTypeJudgeUtil {

    public static String JudgeStringNull(String value) {
        return value == null ? "" : value;
    }

    public static Integer JudgeIntegerNull(Integer value) {
        return value == null ? Integer.valueOf(0) : value;
    }
}
