/*
 * Exercises FloatWindowService's statics and its periodic pass: the six-fix location cache and
 * auto-play distance, the delayed busy flag, the scene tip list, the watchdog on a held flag, the
 * gates that stop a pass before anything is told, shake-to-stop, and the fix-count reset on
 * return. Tests that open the app keep its services in a list that tearDown destroys.
 */
package com.alnora.hbwds.floatwindow;

import static com.alnora.hbwds.floatwindow.FloatWindowService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alnora.hbwds.Launcher;
import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.NewGuidMapActivity_SdkMapNew;
import com.alnora.hbwds.TestSupport;
import com.alnora.hbwds.data.SceneTipObject;
import com.alnora.hbwds.happytour.download.FileUtil;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.alnora.hbwds.service.GeoCoordinate;
import com.alnora.hbwds.service.GlobalParam;
import com.alnora.hbwds.trace.TracePointFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {
    private MyApp app;
    private List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = MyApp.getInstance();
    }

    @After
    public void tearDown() {
        services.forEach(ServiceController::destroy);
    }

    private static GeoCoordinate fix(String provider, int accuracy) {
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        return new GeoCoordinate(location);
    }

    @Test
    public void locationCacheJudgesTheLastSixFixes() {
        // An empty cache counts as bad GPS, with a bad accuracy of 0 and the default auto-play
        // distance of 60.
        assertTrue(isBadGps());
        assertEquals(0, getBadAccuracy());
        assertEquals(60, getAutoPlayDist());
        addLocationData(null);
        addLocationData(fix(LocationManager.GPS_PROVIDER, 10));
        // One GPS fix at 10 plus five network fixes at 61 to 65 make six, and one GPS fix among
        // them is enough to clear bad GPS.
        for (int accuracy = 61; accuracy < 66; accuracy++) {
            addLocationData(fix(LocationManager.NETWORK_PROVIDER, accuracy));
        }
        assertFalse(isBadGps());
        // A seventh fix pushes the GPS fix out of the last six. All six are then network fixes, so
        // GPS is bad and bad accuracy reports 66.
        addLocationData(fix(LocationManager.NETWORK_PROVIDER, 66));
        assertEquals(66, getBadAccuracy());
        assertTrue(isBadLocation());
        assertTrue(isBadGps());
        // A GPS fix at 60 makes the location good again while the other five sit at 62 to 66.
        addLocationData(fix(LocationManager.GPS_PROVIDER, 60));
        assertFalse(isBadLocation());
        clearLocationData();
        assertTrue(isBadGps());

        // An ap_80 folder under the foot folder sets the distance. maxAutoPlayDist goes back to -1
        // so that getAutoPlayDist reads it again and returns 80.
        new File(DefinitionAdv.getFootfolder(), "ap_80").mkdirs();
        maxAutoPlayDist = -1;
        assertEquals(80, getAutoPlayDist());
    }

    @Test
    public void busyFlagChangesAtOnceOrAfterTheDelay() {
        // A delay of 0 sets the flag at once; any other delay defers the change by that many ms of
        // main-looper time.
        setSpeakStatus(true, 0, "test");
        assertTrue(getSpeakServiceStatus());
        setSpeakStatus(false, 1000, "test");
        // At 999 ms the delayed clear has not run yet; one more ms runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(getSpeakServiceStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(getSpeakServiceStatus());
        // A later immediate clear does not cancel a pending delayed set, so after 500 ms the flag
        // is true again.
        setSpeakStatus(true, 500, "test");
        setSpeakStatus(false, 0, "test");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(getSpeakServiceStatus());
    }

    @Test
    public void removeSceneTipDropsTheLastTipOfThatId() {
        sceneTipList.add(new SceneTipObject(1));
        sceneTipList.add(new SceneTipObject(2));
        sceneTipList.add(new SceneTipObject(1));
        // With ids 1, 2, 1 the last 1 goes, which leaves 1, 2 with the 2 at index 1.
        removeSceneTip(1);
        assertEquals(2, sceneTipList.size());
        assertEquals(2, sceneTipList.get(1).getId());
        removeSceneTip(1);
        removeSceneTip(3);
        assertFalse(containsSceneTip(1));
        assertTrue(containsSceneTip(2));
    }

    /**
     * One service pass: the download-finish broadcast is sent, then the main looper idles so that
     * whatever handles it runs.
     */
    private void pass() {
        app.sendBroadcast(new Intent(MyApp.strDownloadFinish));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchdogFreesAHeldFlagAfter60sWhenQuietAnd300sAnyway() throws Exception {
        services = Launcher.openApp();
        Launcher.runLooper(1000);
        // With playLock at 1 and the flag set 59 s ago, the watchdog keeps the flag.
        GlobalParam.playLock.setState(1);
        lastTimerSetStatus = System.currentTimeMillis() - 59000;
        setSpeakServiceStatus(true, "test");
        pass();
        assertTrue(getSpeakServiceStatus());
        // Now the flag is 61 s old, but playLock 1 still keeps it; only playLock 0 frees it.
        lastTimerSetStatus -= 2000;
        pass();
        assertTrue(getSpeakServiceStatus());
        GlobalParam.playLock.setState(0);
        pass();
        assertFalse(getSpeakServiceStatus());

        GlobalParam.playLock.setState(1);
        // At 301 s the flag is freed even with playLock at 1.
        lastTimerSetStatus = System.currentTimeMillis() - 301000;
        setSpeakServiceStatus(true, "test");
        pass();
        assertFalse(getSpeakServiceStatus());
    }

    /**
     * A pass stops at the gate named in its log, with nothing told and the flag free.
     */
    private void blocked(String reason) throws Exception {
        Launcher.runLooper(4000);
        assertTrue(TestSupport.narrated().isEmpty());
        assertFalse(getSpeakServiceStatus());
        String log = new String(Files.readAllBytes(new File(DefinitionAdv.getLogFolder(), "autoTourControl.log").toPath()), "UTF-8");
        assertTrue(log.contains("source=" + reason));
    }

    @Test
    public void gatesTellNothingThenAShakeStopsTheNarration() throws Exception {
        TestSupport.copySample();
        // Empty audio files for tour id 1, so that narration can start once every gate is open.
        FileUtil.writeFile(DefinitionAdv.getAudioFolder() + "1.mp3", "");
        FileUtil.writeFile(DefinitionAdv.getAudioFolder() + "1_scene.mp3", "");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        services = Launcher.openApp();
        // No fix has been fed yet, so the pass stops at the location gate.
        blocked("检查位置是否定位成功");

        Launcher.feed(30.549, 114.37);
        // The activity is set up and then destroyed, which leaves the guide-UI flag off.
        Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup().destroy();
        blocked("只有进入导游UI");
        // This time the activity is kept alive, so that gate stays open. Each following step
        // closes one other gate and reopens it afterwards.
        Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup();
        NewGuidMapActivity_SdkMapNew.isAnalogPlay = true;
        blocked("isAnalogPlay");
        NewGuidMapActivity_SdkMapNew.isAnalogPlay = false;
        GlobalParam.playLock.setState(1);
        blocked(" mediaPlaying");
        GlobalParam.playLock.setState(0);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        blocked("过滤条件");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        blocked("没有打开gps");
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.getSharedPreferences("ifremind", 0).edit().putBoolean("auto_play", false).commit();
        blocked("检查是否是自动播报");

        app.getSharedPreferences("ifremind", 0).edit().putBoolean("auto_play", true).commit();
        // With all gates open, playback must start within waitFor's 20 s and hold the busy flag.
        assertTrue(TestSupport.waitFor(() -> MyApp.isMediaPlaying()));
        assertTrue(getSpeakServiceStatus());
        // Gravity alone, 9.8 on z, is not a shake; adding 25 on x is one and stops playback.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
        assertTrue(MyApp.isMediaPlaying());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {25, 0, 9.8f}).build());
        assertFalse(MyApp.isMediaPlaying());
        // Three more seconds tell no further clip, so the shake ended the narration. There is
        // still exactly one sensor listener.
        Launcher.runLooper(3000);
        assertEquals(1, TestSupport.narrated().size());
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void comingBackFromAnotherAppResetsTheFixCountOnce() throws Exception {
        services = Launcher.openApp();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> ours = new ArrayList<>(am.getRunningTasks(1));
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(am).setTasks(Collections.singletonList(other));
        // These are real sleeps, not looper time, so the test relies on the foreground check
        // running off the main looper within each second.
        Thread.sleep(1000);
        TracePointFilter.locationSuccessNum = 5;
        Thread.sleep(1000);
        // While another app is on top, the count is left alone.
        assertEquals(5, TracePointFilter.locationSuccessNum);
        shadowOf(am).setTasks(ours);
        Thread.sleep(1000);
        // Coming back resets the count to 0. A value set after that stays, so the reset happens
        // once per return.
        assertEquals(0, TracePointFilter.locationSuccessNum);
        TracePointFilter.locationSuccessNum = 3;
        Thread.sleep(1000);
        assertEquals(3, TracePointFilter.locationSuccessNum);
    }
}
