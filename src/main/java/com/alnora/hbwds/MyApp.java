/*
 * Holds the process-wide application object that other code reaches through getInstance, and
 * drives border and spot narration from the last location fix. The auto-play methods compare the
 * user's position with TourDataTool's places and record the area crossed in lastAreaId. When the
 * guide voice package is complete, they hand a VoiceDataReturn to an AudioPlayAsyncTask with this
 * object as its listener. ServerConnectionReturn then plays results with status 111 through
 * SoundCollection and broadcasts strDownloadFinish for every result. Spot lists are built by
 * getPointPlayList, merged into GlobalParam by changeTagList and told one at a time by
 * updatePlayList.
 */
package com.alnora.hbwds;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alnora.hbwds.data.ITourData;
import com.alnora.hbwds.data.SceneObject;
import com.alnora.hbwds.data.TourDataTool;
import com.alnora.hbwds.floatwindow.FloatWindowService;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.alnora.hbwds.rangeaudio.PointTag;
import com.alnora.hbwds.service.AutoPlayLock;
import com.alnora.hbwds.service.GlobalParam;
import com.alnora.hbwds.total.network.IOStatusObject;
import com.alnora.hbwds.total.network.ServerConnectionReturn;
import com.alnora.hbwds.tts.AudioPlayAsyncTask;
import com.alnora.hbwds.tts.GuideDataSetTV;
import com.alnora.hbwds.tts.SoundCollection;
import com.alnora.hbwds.tts.VoiceDataReturn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The application: logs, the tour's borders and spots, and the narration of what
 * AudioPlayAsyncTask fetched.
 */
public class MyApp extends Application implements ServerConnectionReturn {
    /**
     * Intent actions broadcast within the app: strBorderPlayCast when border narration turns off,
     * strDownloadFinish after each download result.
     */
    public static final String strAutoLoop = "com.alnora.hbwds.AUTO_LOOP";
    public static final String strBorderPlayCast = "com.alnora.hbwds.BORDER_PLAY";
    public static final String strDownloadFinish = "com.alnora.hbwds.DOWNLOAD_FINISH";

    /**
     * Set in onCreate, so every static helper here that reads it needs onCreate to have run first.
     */
    private static MyApp instance = null;

    public boolean recordingMode = false;

    private SoundCollection soundCollection;
    private GuideDataSetTV guideDataSetTV;
    private boolean bShakeListening = false;

    /**
     * Private, so only setBorderPlayTts writes it, and that method compares the old value with the
     * new one.
     */
    private static boolean bBorderPlayTts = false;
    /**
     * Search radius in metres for getNearestArea; it stays 1000 until setCityModeRadius reads the
     * city_radius setting.
     */
    private static int cityRadius = 1000;
    /**
     * Id of the scene, area or city the user was last in, -1 for none, so each crossing is told
     * once.
     */
    private static int lastAreaId = -1;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static helpers can use the instance from here on.
        instance = this;
        soundCollection = new SoundCollection();
        // The guide package is not checked here; getReadyGuide asks init on each use.
        guideDataSetTV = new GuideDataSetTV(DefinitionAdv.getGuideFolder());

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Any state other than idle, ringing or off-hook, counts as a call in progress.
                GlobalParam.isCallPhoneStatus = state != TelephonyManager.CALL_STATE_IDLE;
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static String getTimeShort() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public static void saveLog(String content, String file) {
        // Example: content "x" becomes a line like "09:15:30 x" at the end of file in the log
        // folder.
        appendLog(getTimeShort() + " " + content, file);
    }

    public static void saveLogAbsolute(String content, String file) {
        appendLog(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + content, file);
    }

    /**
     * Synchronized so lines from different threads don't interleave; mkdirs runs each time so a
     * removed folder is made again; the stream appends, and a failure is only printed, so logging
     * never throws to the caller.
     */
    private static synchronized void appendLog(String line, String file) {
        File dir = new File(DefinitionAdv.getLogFolder());
        dir.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, file), true), "UTF-8")) {
            writer.write(line + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 no connection, 1 wifi, 2 another network.
     */
    public static int checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isMediaPlaying() {
        // Any lock state other than IDLE_STATE means a narration holds the player.
        return GlobalParam.playLock.getState() != AutoPlayLock.IDLE_STATE;
    }

    /**
     * Turning the border narration off starts the next auto tour pass at once.
     */
    public static void setBorderPlayTts(boolean bPlay) {
        // Only a change from true to false broadcasts, so the repeated false calls RingPlayer
        // makes at each clip's end send nothing extra.
        boolean bWasPlaying = bBorderPlayTts;
        bBorderPlayTts = bPlay;
        if (bWasPlaying && !bPlay) {
            instance.sendBroadcast(new Intent(strBorderPlayCast));
        }
    }

    public static void setCityModeRadius() {
        // Read on demand, so a changed setting counts from the next call; a missing value gives
        // 1000.
        cityRadius = instance.getSharedPreferences("ifremind", Context.MODE_PRIVATE).getInt("city_radius", 1000);
    }

    /**
     * Metres from the last fix.
     */
    public static int getDistance(ITourData td) {
        // Measured from GlobalParam's last fix, so a fix must exist; the float result is
        // truncated, e.g. 999.8 m gives 999.
        Location location = GlobalParam.getInstance().getLocationRough();
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), td.getTourLat(), td.getTourLng(), results);
        return (int) results[0];
    }

    /**
     * The nearest area within the city radius: the cities when parentId is -1, else the parts of
     * that city that are not spots.
     */
    private static ITourData getNearestArea(int parentId) {
        ITourData area = null;
        // Starting at cityRadius keeps only areas strictly closer than it: with 1000, an area at
        // 999 m is found and one at 1000 m is not.
        int minDistance = cityRadius;
        for (ITourData td : getITourDataList()) {
            // With parentId -1 an area is a city, type 0; otherwise it is any child of parentId
            // that is not a spot, type 1.
            boolean isArea = parentId == -1 ? td.getTourType() == 0 : td.getParentId() == parentId && td.getTourType() != 1;
            if (!isArea) {
                continue;
            }
            int distance = getDistance(td);
            // Strict less-than keeps the first of equally near areas in list order.
            if (distance < minDistance) {
                minDistance = distance;
                area = td;
            }
        }
        return area;
    }

    /**
     * The guide voice package, or null when it is not complete.
     */
    private static GuideDataSetTV getReadyGuide() {
        // init is asked on every call; when it fails the callers return 1, a border crossed but
        // not told.
        return instance.guideDataSetTV.init() ? instance.guideDataSetTV : null;
    }

    /**
     * Fetches what the narration lacks; the listener then plays it. Returns 0, a clip was started.
     */
    private static int play(VoiceDataReturn vd) {
        // This application object is passed as the listener, so ServerConnectionReturn below gets
        // the result.
        new AudioPlayAsyncTask(vd, instance).execute();
        return 0;
    }

    /**
     * Scene app: entering or leaving the main scene. 0 a clip was started, 1 a border was crossed
     * with no clip, 2 no border.
     */
    public static int autoScenePlayMode() {
        ITourData scene = TourDataTool.getMainScene();
        int distance = getDistance(scene);
        boolean bInside = distance < ((SceneObject) scene).getRadius();
        // Inside is strictly closer than the radius; lastAreaId equal to the scene id means inside
        // was already told. Example: radius 500, distance 480, lastAreaId -1 gives a crossing; the
        // next call at 490 m returns 2.
        if (bInside == (lastAreaId == scene.getTourId())) {
            return 2;
        }
        // Updated before the guide check, so a crossing made with no guide package is not told
        // later.
        lastAreaId = bInside ? scene.getTourId() : -1;
        GuideDataSetTV guide = getReadyGuide();
        if (guide == null) {
            return 1;
        }
        return play(bInside ? guide.getInfoEnterScene(scene, distance, false) : guide.getInfoOutsideScene(scene, false));
    }

    /**
     * City app: entering or leaving one of the city's areas.
     */
    public static int autoCityPlayMode() {
        // The nearest non-spot child of the main scene within cityRadius; id -1 when none is near.
        ITourData area = getNearestArea(TourDataTool.getMainScene().getTourId());
        int id = area == null ? -1 : area.getTourId();
        if (id == lastAreaId) {
            return 2;
        }
        // Looked up before lastAreaId is overwritten, so the leave text can name the area just
        // left.
        ITourData left = TourDataTool.getCompleteTourDataForId(lastAreaId);
        lastAreaId = id;
        GuideDataSetTV guide = getReadyGuide();
        if (guide == null) {
            return 1;
        }
        // Moving straight from one area to another tells only the entering; the leave text plays
        // only when no area is near.
        return play(area != null ? guide.getInfoSceneEnterCity(area, false) : guide.getInfoOutofcity(left, false));
    }

    /**
     * World app: entering a city; leaving one is not told.
     */
    public static int autoWorldPlayMode() {
        ITourData city = getNearestArea(-1);
        int id = city == null ? -1 : city.getTourId();
        if (id == lastAreaId) {
            return 2;
        }
        lastAreaId = id;
        // Leaving every city sets lastAreaId to -1 and returns 1 without asking the guide, so the
        // next city entered is told.
        GuideDataSetTV guide = city == null ? null : getReadyGuide();
        if (guide == null) {
            return 1;
        }
        return play(guide.getInfoInCity(city, false));
    }

    public static List<ITourData> getITourDataList() {
        // TourDataTool builds a new list on each call, so callers may change it freely.
        return TourDataTool.getTourDataList();
    }

    /**
     * The spots of list within the play radius, nearest first.
     */
    public ArrayList<PointTag> getPointPlayList(List<ITourData> list) {
        // Keeps only spots, type 1, strictly inside FloatWindowService.playRadius; each tag stores
        // its distance so sorting needs no second measurement.
        ArrayList<PointTag> tags = new ArrayList<PointTag>();
        for (ITourData td : list) {
            if (td.getTourType() != 1) {
                continue;
            }
            int distance = getDistance(td);
            if (distance < FloatWindowService.playRadius) {
                tags.add(new PointTag(td, distance));
            }
        }
        Collections.sort(tags, new Comparator<PointTag>() {
            @Override
            public int compare(PointTag a, PointTag b) {
                // Ascending distance: tags at 40 m and 15 m come out 15 then 40.
                return a.getDistance() - b.getDistance();
            }
        });
        return tags;
    }

    /**
     * Makes tags the current list; a spot already told stays told.
     */
    public void changeTagList(ArrayList<PointTag> tags) {
        for (PointTag tag : tags) {
            // Matched by parent id and name, since each pass builds new PointTag objects; the old
            // list is read before setTagList replaces it.
            PointTag old = GlobalParam.getInstance().getPointTag(tag.getTourData().getParentId(), tag.getTourData().getTourName());
            if (old != null && old.isPlayed()) {
                tag.setPlayed(true);
            }
        }
        // Spots that left range drop out with the old list, so one that comes back in range is
        // told again.
        GlobalParam.getInstance().setTagList(tags);
    }

    /**
     * Tells the nearest spot not told yet; false when there is none.
     */
    public boolean updatePlayList() {
        // The list is sorted nearest first, so the first untold tag is the nearest one.
        for (PointTag tag : GlobalParam.getInstance().getTagList()) {
            if (!tag.isPlayed()) {
                GuideDataSetTV guide = getReadyGuide();
                // Nothing is marked played here, so the spot is tried again on a later pass.
                if (guide == null) {
                    return false;
                }
                // Marked before the download starts, so a later pass skips it while its audio is
                // still being fetched.
                tag.setPlayed(true);
                play(guide.getSpotSpeak(tag.getTourData(), true, false));
                return true;
            }
        }
        return false;
    }

    /**
     * Registers once; a shake stops the narration.
     */
    public void startShakeListener() {
        // The flag keeps a second call from registering a second listener.
        if (bShakeListening) {
            return;
        }
        bShakeListening = true;
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // The magnitude includes gravity, about 9.81 m/s² at rest, so only a jolt above
                // about 19.6 m/s² stops playback.
                if (Math.sqrt(x * x + y * y + z * z) > 2 * SensorManager.GRAVITY_EARTH) {
                    soundCollection.stopPlayback();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The audio is on disk (111): play it. Either way the auto tour may go on.
     */
    @Override
    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
        if (ioStatusObject.getStatus() == 111) {
            // Only status 111 plays, and it plays the result's whole voice list.
            soundCollection.Play(ioStatusObject.getVoiceDataReturn().getTrueVoiceAll(), 0);
        }
        // Sent for every status, failed ones too, so the auto tour goes on after each download.
        sendBroadcast(new Intent(strDownloadFinish));
    }
}
