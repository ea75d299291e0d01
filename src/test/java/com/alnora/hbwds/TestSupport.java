package com.alnora.hbwds;

import android.os.Environment;

import com.alnora.hbwds.data.TourDataTool;
import com.alnora.hbwds.floatwindow.FloatWindowService;
import com.alnora.hbwds.happytour.download.FileUtil;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.alnora.hbwds.happytour.utils.RingPlayer;
import com.alnora.hbwds.service.AutoPlayLock;
import com.alnora.hbwds.service.GlobalParam;
import com.alnora.hbwds.trace.TraceCollection;
import com.alnora.hbwds.trace.TracePointFilter;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.TourServer;

/**
 * Shared by the tests: the app's statics as a fresh start has them, the sample phone storage, the
 * stubs server, and what was narrated.
 */
public class TestSupport {

    /**
     * Statics outlive a test in Robolectric's sandbox; each test starts from these. Every clip
     * plays for half a second.
     */
    public static void reset() throws Exception {
        set(TourDataTool.class, "tourData", null);
        set(TraceCollection.class, "instance", null);
        TraceCollection.dayList.clear();
        set(GlobalParam.class, "instance", null);
        set(GlobalParam.class, "bWalkMode", true);
        GlobalParam.isCallPhoneStatus = false;
        GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE);
        set(MyApp.class, "lastAreaId", -1);
        set(MyApp.class, "bBorderPlayTts", false);
        set(MyApp.class, "cityRadius", 1000);
        set(FloatWindowService.class, "bSpeakServiceStatus", false);
        FloatWindowService.maxAutoPlayDist = -1;
        FloatWindowService.playRadius = 20;
        FloatWindowService.lastTimerSetStatus = 0L;
        FloatWindowService.clearLocationData();
        FloatWindowService.sceneTipList.clear();
        NewGuidMapActivity_SdkMapNew.isAnalogPlay = false;
        set(NewGuidMapActivity_SdkMapNew.class, "bEnterGuideUI", false);
        TracePointFilter.locationSuccessNum = 0;
        set(RingPlayer.class, "shareRingPlayer", null);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * stubs/sample/sdcard on the phone's storage: a scene app's tour.json (scene 1 with spot 2)
     * and the guide voice package.
     */
    public static void copySample() throws IOException {
        Launcher.copyTree(Paths.get("stubs/sample/sdcard"), Environment.getExternalStorageDirectory().toPath());
    }

    public static void writeTour(String json) {
        FileUtil.writeFile(DefinitionAdv.getTourDataPath(), json);
    }

    /**
     * Serves folder on a free port and points the setting digest_url at it.
     */
    public static HttpServer serve(File folder) throws IOException {
        HttpServer server = TourServer.start(folder, 0);
        MyApp.getInstance().getSharedPreferences("ifremind", 0).edit()
                .putString("digest_url", "http://localhost:" + server.getAddress().getPort() + "/").commit();
        return server;
    }

    /**
     * Runs the main looper until condition holds; false after 20 s.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Launcher.runLooper(50);
        }
        return true;
    }

    /**
     * The path of each clip SoundCollection started, in order.
     */
    public static List<String> narrated() throws IOException {
        List<String> paths = new ArrayList<String>();
        File log = new File(DefinitionAdv.getLogFolder(), "logtts.txt");
        for (String line : log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>()) {
            if (line.contains("PlayMe called mPlayer  strVoicePath=")) {
                paths.add(line.substring(line.indexOf('=') + 1));
            }
        }
        return paths;
    }
}
