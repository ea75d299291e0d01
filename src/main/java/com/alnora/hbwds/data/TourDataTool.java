/*
 * Parses tour.json with Gson into a private TourData holding the app type, the main scene id and
 * every place, and caches it for the life of the process. Until the file exists, or while parsing
 * fails, each call retries and finds no data: lists are empty, getAppType gives 0 and getMainScene
 * null. Lookups by id scan the list in order.
 */
package com.alnora.hbwds.data;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.happytour.download.FileUtil;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tour data of tour.json, read once the file exists.
 */
public class TourDataTool {

    private static class TourData {
        int appType;
        int mainId;
        List<SceneObject> list = new ArrayList<SceneObject>();
    }

    private static TourData tourData = null;

    /**
     * Synchronized so concurrent first calls parse only once; a failed parse is logged and leaves
     * tourData null, so the next call tries again.
     */
    private static synchronized TourData getTourData() {
        if (tourData == null && new File(DefinitionAdv.getTourDataPath()).exists()) {
            try {
                tourData = new Gson().fromJson(FileUtil.readTxt(DefinitionAdv.getTourDataPath(), "UTF-8"), TourData.class);
            } catch (Exception e) {
                MyApp.saveLog("TourDataTool read error " + e, "TourDataTool.log");
            }
        }
        return tourData;
    }

    public static List<ITourData> getTourDataList() {
        List<ITourData> list = new ArrayList<ITourData>();
        TourData data = getTourData();
        if (data != null) {
            // Copied into a fresh list, so callers can change it without touching the cache.
            list.addAll(data.list);
        }
        return list;
    }

    /**
     * null when the id is unknown.
     */
    public static ITourData getCompleteTourDataForId(int id) {
        for (ITourData td : getTourDataList()) {
            if (td.getTourId() == id) {
                return td;
            }
        }
        return null;
    }

    /**
     * 1 one city or scene, 2 fenced scenes, anything else the world; 0 without data.
     */
    public static int getAppType() {
        TourData data = getTourData();
        return data == null ? 0 : data.appType;
    }

    public static ITourData getMainScene() {
        TourData data = getTourData();
        // Also null when mainId matches no place.
        return data == null ? null : getCompleteTourDataForId(data.mainId);
    }
}
