/*
 * The host's part of a run of the app under Robolectric, and no more: it puts the sample phone storage in
 * place, boots the app, opens the launcher activity, starts the services it asked for, feeds the GPS fixes of
 * a file through the LocationManager while it runs the main looper for a given time, then prints what the app
 * narrated and logged. Every clip "plays" for half a second.
 * Run: mvn -q test -Dtest=Launcher -Dfixes=FILE -Dseconds=N [-Dsdcard=stubs/sample/sdcard]
 * FILE has one fix a line: "second,latitude,longitude", the second of the run at which it comes.
 */
package com.alnora.hbwds;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        Path phone = Environment.getExternalStorageDirectory().toPath();
        copyTree(Paths.get(System.getProperty("sdcard", "stubs/sample/sdcard")), phone);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));

        List<ServiceController<? extends Service>> services = openApp();
        List<String> fixes = Files.readAllLines(Paths.get(System.getProperty("fixes")));
        long start = System.currentTimeMillis();
        long end = start + 1000L * Integer.parseInt(System.getProperty("seconds", "30"));
        int next = 0;
        while (System.currentTimeMillis() < end) {
            for (; next < fixes.size() && 1000L * Integer.parseInt(fixes.get(next).split(",")[0].trim()) <= System.currentTimeMillis() - start; next++) {
                String[] fix = fixes.get(next).split(",");
                System.out.println("fix " + fixes.get(next));
                feed(Double.parseDouble(fix[1].trim()), Double.parseDouble(fix[2].trim()));
            }
            runLooper(100);
        }

        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }

        File logs = new File(phone.toFile(), "hbwds/log");
        for (File log : logs.listFiles()) {
            System.out.println("==== log " + log.getName());
            Files.readAllLines(log.toPath()).forEach(System.out::println);
        }
        System.out.println("==== narrated");
        File tts = new File(logs, "logtts.txt");
        for (String line : tts.exists() ? Files.readAllLines(tts.toPath()) : Collections.<String>emptyList()) {
            if (line.contains("strVoicePath=")) {
                System.out.println(line);
            }
        }
    }

    /**
     * Copies the files under from to the same places under to.
     */
    public static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    Files.createDirectories(to.resolve(from.relativize(p)).getParent());
                    Files.copy(p, to.resolve(from.relativize(p)), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Opens the launcher activity, shows it as the top task and starts the services it asked for.
     */
    public static List<ServiceController<? extends Service>> openApp() throws ClassNotFoundException {
        Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, NewGuidMapActivity_SdkMapNew.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
        }
        return services;
    }

    /**
     * A GPS fix of 5 m accuracy, through the LocationManager.
     */
    public static void feed(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * Runs the main looper for about ms, in step with the clock that the app's timers and
     * background tasks use.
     */
    public static void runLooper(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
