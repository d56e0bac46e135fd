package com.welteren.gcd10000.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConvertUtils {

    /** Formats the date with the given pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
    public static String convertDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
