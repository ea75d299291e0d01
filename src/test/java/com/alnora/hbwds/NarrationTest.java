package com.alnora.hbwds;

import static org.junit.Assert.assertEquals;

import android.app.Service;

import com.alnora.hbwds.happytour.download.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The tour as the app tells it: the launcher's services, a tour.json and the guide voice package,
 * fixes through the LocationManager and the tour audio on the stubs server.
 */
@RunWith(RobolectricTestRunner.class)
public class NarrationTest {
    private HttpServer server;
    private List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.copySample();
        File www = new File(MyApp.getInstance().getCacheDir(), "www");
        for (int id = 1; id < 5; id++) {
            FileUtil.writeFile(www + "/audio/" + id + ".mp3", "spot " + id);
            FileUtil.writeFile(www + "/audio/" + id + "_scene.mp3", "scene " + id);
        }
        server = TestSupport.serve(www);
        MyApp.getInstance().getSharedPreferences("ifremind", 0).edit().putInt("range_play", 100).commit();
    }

    @After
    public void tearDown() {
        services.forEach(ServiceController::destroy);
        server.stop(0);
    }

    /**
     * Writes tour.json, each item {id, parentId, type, lat, lng, radius}, its audio on the server,
     * and opens the app.
     */
    private void open(int appType, double[]... items) throws Exception {
        List<String> list = new ArrayList<>();
        String url = "http://localhost:" + server.getAddress().getPort() + "/audio/";
        for (double[] t : items) {
            list.add(String.format(Locale.US, "{\"tourId\":%d,\"parentId\":%d,\"tourType\":%d,\"tourName\":\"n%1$d\","
                    + "\"tourLat\":%f,\"tourLng\":%f,\"radius\":%d,\"audioUrl\":\"%7$s%1$d.mp3\",\"sceneAudioUrl\":\"%7$s%1$d_scene.mp3\"}",
                    (int) t[0], (int) t[1], (int) t[2], t[3], t[4], (int) t[5], url));
        }
        TestSupport.writeTour("{\"appType\":" + appType + ",\"mainId\":1,\"list\":[" + String.join(",", list) + "]}");
        services = Launcher.openApp();
    }

    /**
     * Stands at lat, lng with a fix each second until count clips in all were told or ms passed,
     * and returns them relative to the app's folder.
     */
    private List<String> stand(double lat, double lng, int count, long ms) throws Exception {
        List<String> told = new ArrayList<>();
        for (long end = System.currentTimeMillis() + ms; told.size() < count && System.currentTimeMillis() < end; ) {
            Launcher.feed(lat, lng);
            Launcher.runLooper(1000);
            told.clear();
            TestSupport.narrated().forEach(p -> told.add(p.substring(p.indexOf("hbwds/") + 6)));
        }
        return told;
    }

    /**
     * Stays two passes longer than the last clip, so that anything told twice shows.
     */
    private void assertTold(double lat, double lng, String... clips) throws Exception {
        stand(lat, lng, clips.length, 40000);
        assertEquals(Arrays.asList(clips), stand(lat, lng, 99, 8000));
    }

    @Test
    public void sceneAppTellsWalkingIntoAndOutOfTheMainScene() throws Exception {
        open(1, new double[] {1, 0, 2, 30.55, 114.37, 300});
        stand(30.549, 114.37, 5, 40000);
        assertTold(30.541, 114.37,
                "guide/start", "guide/5_txt_reach_scene_2_1", "audio/1_scene.mp3", "guide/5_txt_reach_scene_2_2", "audio/1_scene.mp3",
                "guide/start", "guide/6_txt_scene_outside_2_1", "audio/1.mp3", "guide/6_txt_scene_outside_2_2", "audio/1.mp3");
    }

    @Test
    public void cityAppTellsEnteringAndLeavingASubArea() throws Exception {
        open(1, new double[] {1, 0, 0, 30.55, 114.37, 0}, new double[] {2, 1, 2, 30.56, 114.37, 100});
        stand(30.559, 114.37, 4, 40000);
        assertTold(30.55, 114.37,
                "guide/start", "guide/2_txt_reach_city_2_1", "audio/2.mp3", "guide/2_txt_reach_city_2_2",
                "guide/start", "guide/3_txt_out_city_2_1", "audio/2.mp3", "guide/3_txt_out_city_2_2", "audio/2.mp3");
    }

    /**
     * Spot 2 lies 29 m east, spot 3 58 m west, spot 4 115 m south: beyond range_play.
     */
    @Test
    public void worldAppTellsTheCityThenEachSpotInRangeNearestFirst() throws Exception {
        open(0, new double[] {1, 0, 0, 30.55, 114.37, 0}, new double[] {3, 1, 1, 30.55, 114.3694, 0},
                new double[] {2, 1, 1, 30.55, 114.3703, 0}, new double[] {4, 1, 1, 30.54897, 114.37, 0});
        assertTold(30.55, 114.37,
                "guide/start", "guide/4_txt_in_city_2_1", "audio/1.mp3", "guide/4_txt_in_city_2_2", "audio/1.mp3",
                "guide/start", "audio/2.mp3", "guide/right", "guide/range/50", "audio/2.mp3",
                "guide/start", "audio/3.mp3", "guide/left", "guide/range/100", "audio/3.mp3");
    }

    /**
     * The user is in scene 1; spot 4 of scene 3 (144 m east) is in range all the same.
     */
    @Test
    public void fencedAppTellsOnlyTheSpotsOfTheSceneTheUserIsIn() throws Exception {
        open(2, new double[] {1, 0, 2, 30.55, 114.37, 100}, new double[] {3, 0, 2, 30.55, 114.3715, 100},
                new double[] {4, 3, 1, 30.5502, 114.3705, 0}, new double[] {2, 1, 1, 30.55, 114.3703, 0});
        assertTold(30.55, 114.37, "guide/start", "audio/2.mp3", "guide/right", "guide/range/50", "audio/2.mp3");
    }
}
