// Stand-in for the lingdian common tools library (com.lingdian.common.tools), which is not served:
// only the string check its callers use.
package com.lingdian.common.tools.util;

public class Tools {

    /** True for null, "" or a string of blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
