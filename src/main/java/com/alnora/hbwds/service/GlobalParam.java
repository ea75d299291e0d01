/*
 * Holds state shared by the location service, the application and the auto tour. A lazily made
 * singleton keeps the last fix, its receive times and the current list of spots in range; statics
 * hold the call flag, the playback lock and the walk flag. LocalLocationService writes fixes
 * through setLocation, and MyApp reads them for distances and swaps the tag list through
 * setTagList. Settings are read from the ifremind preferences on each call.
 */
package com.alnora.hbwds.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.data.ITourData;
import com.alnora.hbwds.data.TourDataTool;
import com.alnora.hbwds.rangeaudio.PointTag;
import com.alnora.hbwds.trace.DateUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's shared state: the last fix, the playback lock, the spots in range and the settings
 * the auto tour reads.
 */
public class GlobalParam {
    private static GlobalParam instance = null;

    /**
     * Written by MyApp's call-state listener: true while ringing or on a call.
     */
    public static boolean isCallPhoneStatus = false;

    /**
     * One lock for the whole app; RingPlayer sets it back to IDLE_STATE when a clip ends.
     */
    public static AutoPlayLock playLock = new AutoPlayLock();

    /**
     * Stays true until checkAutoPlayStatus sees a fix.
     */
    private static boolean bWalkMode = true;

    private Location locationRough = null;
    private long lastTimer = 0L;
    /**
     * Receive time of the last GPS fix; network fixes move only lastTimer.
     */
    private long lastGpsTimer = 0L;
    private ArrayList<PointTag> tagList = new ArrayList<PointTag>();

    public static synchronized GlobalParam getInstance() {
        if (instance == null) {
            instance = new GlobalParam();
        }
        return instance;
    }

    public void setLocation(Location location) {
        locationRough = location;
        lastTimer = DateUtil.getMillis();
        // Stamps the time a fix arrived, not the provider's fix time.
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            lastGpsTimer = lastTimer;
        }
    }

    public boolean locationReady_rough() {
        return locationRough != null;
    }

    public Location getLocationRough() {
        return locationRough;
    }

    public long getLastTimer() {
        return lastTimer;
    }

    public long getLastGpsTimer() {
        return lastGpsTimer;
    }

    public static boolean getAppAutoPlay() {
        // True when the setting was never saved.
        return MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean("auto_play", true);
    }

    /**
     * Walk mode for this pass: the last fix moves slower than 3 m/s.
     */
    public static void checkAutoPlayStatus() {
        Location location = getInstance().getLocationRough();
        // With no fix yet the previous mode is kept.
        if (location != null) {
            // getSpeed is in m/s and gives 0 when the fix has no speed, so such fixes count as
            // walking.
            bWalkMode = location.getSpeed() < 3;
        }
    }

    public static boolean isWalkMode() {
        return bWalkMode;
    }

    public static int getCurrentAppType() {
        return TourDataTool.getAppType();
    }

    /**
     * The tour type of the main scene, -1 without tour data.
     */
    public int getAppMainSceneType() {
        ITourData main = TourDataTool.getMainScene();
        return main == null ? -1 : main.getTourType();
    }

    public static boolean getTourFilterMarkerStatus(String path) {
        // The status is only whether a file exists at path.
        return new File(path).exists();
    }

    public ArrayList<PointTag> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<PointTag> tagList) {
        // Replaced, not copied; getTagList returns this same object, so callers see later changes
        // to its tags.
        this.tagList = tagList;
    }

    /**
     * The tag of this spot in the current list, or null.
     */
    public PointTag getPointTag(int parentId, String name) {
        for (PointTag tag : tagList) {
            // The first match wins when two spots share a parent and a name.
            if (tag.getTourData().getParentId() == parentId && tag.getTourData().getTourName().equals(name)) {
                return tag;
            }
        }
        return null;
    }
}
