package com.welteren.gcd10000.core.global;

// Stand-in for the PPCS device SDK's settings (com.welteren.gcd10000.core.global.ConstantsCore):
// the memory and video buffer sizes the app sets at start.

public class ConstantsCore {

    public static long lMaxMemory = 1024 * 100;
    public static long lMaxVideoBuff = 1024000;
}
