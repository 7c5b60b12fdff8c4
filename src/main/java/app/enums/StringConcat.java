package app.enums;

/**
 * String building shared by generated messages.
 */
public final class StringConcat {

    private StringConcat() {
    }

    /** Returns first prefix, first value, second prefix, second value: "index: 5, size: 3". */
    public static String twoInts(int first, int second, String firstPrefix, String secondPrefix) {
        return firstPrefix + first + secondPrefix + second;
    }
}
