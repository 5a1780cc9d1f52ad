/*
 * Null and zero length both count as empty; spaces do not.
 */
package com.ixtavio.cmn.an.text;

/**
 * 字符串工具
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
