package com.alnora.hbwds.happytour.utils;

import android.os.Environment;

/**
 * The app's folders and files, all under one root on external storage.
 */
public class DefinitionAdv {

    public static String getRootFolder() {
        return Environment.getExternalStorageDirectory() + "/hbwds/";
    }

    public static String getFootfolder() {
        return getRootFolder() + "foot/";
    }

    /**
     * One folder per trace line, named by its md5.
     */
    public static String getFootfolder(String lineMd5) {
        return getFootfolder() + lineMd5;
    }

    public static String getNetworkFootPath() {
        return getRootFolder() + "networkfoot";
    }

    public static String getTourFilterPath() {
        return getRootFolder() + "tourfilter";
    }

    public static String getGuideFolder() {
        return getRootFolder() + "guide/";
    }

    public static String getTourDataPath() {
        return getRootFolder() + "tour.json";
    }

    public static String getAudioFolder() {
        return getRootFolder() + "audio/";
    }

    public static String getLogFolder() {
        return getRootFolder() + "log/";
    }
}
