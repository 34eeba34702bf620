package dtv.util;
// Stand-in for the POS host's array helpers dtv.util.ArrayUtils (members the module calls).

import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {}

    /** Renders the array as "[a, b, c]" ("null" for a null array). */
    public static String toString(Object[] argArray) {
        return Arrays.toString(argArray);
    }
}
