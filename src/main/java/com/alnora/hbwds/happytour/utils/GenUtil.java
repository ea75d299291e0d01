/*
 * Writes msg to the Android log at info level under tag.
 */
package com.alnora.hbwds.happytour.utils;

import android.util.Log;

public class GenUtil {

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }
}
