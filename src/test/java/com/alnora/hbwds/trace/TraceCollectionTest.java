/*
 * Tests the trace store in TraceCollection. record() feeds GPS fixes through the static
 * addTracePoint and builds two lines for the day before, and the tests then check the line
 * recorded today, how days are rebuilt from disk, their order, listing, JSON export, line creation
 * and deletion, and traces fetched over HTTP. setUp calls TestSupport.reset() before every test,
 * and some tests call it again partway through so that getInstance() builds a new instance from
 * what was saved. The fields t, y, a, b, g and c are set only by record(), so a test that reads
 * them must call it first.
 */
package com.alnora.hbwds.trace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.R;
import com.alnora.hbwds.TestSupport;
import com.alnora.hbwds.happytour.download.FileUtil;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TraceCollectionTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * The folder a line is saved in, derived from its md5; readTempTraceLine and readTraceLine
     * read a line back from such a folder.
     */
    private static String folder(TraceLine l) {
        return DefinitionAdv.getFootfolder(l.getTraceLineMd5());
    }

    /**
     * Formats a time with the same DateUtil formatter that produces day titles, so the result can
     * be compared with getDayTitle().
     */
    private static String day(long t) {
        return DateUtil.dateFormatter.format(new Date(t));
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * t is the current time from DateUtil; y is exactly one day (86400000 ms) earlier.
     */
    private long t, y;
    private TraceLine a, b;
    private String g;
    private TraceCollection c;

    /**
     * Builds a (two points, one minute apart) and b (one point) for the day before. It then sends
     * today's fixes through the static API and keeps the md5 of today's guide line in g.
     */
    private void record() throws Exception {
        t = DateUtil.getMillis();
        y = t - 86400000L;
        a = new TraceLine(y, false);
        b = new TraceLine(y + 1, false);
        a.AddTracePoint(new TracePoint(y, 30.55, 114.37, false, 5, 0));
        a.AddTracePoint(new TracePoint(y + 60000, 30.56, 114.37, false, 5, 0));
        b.AddTracePoint(new TracePoint(y, 30.5, 114.3, false, 5, 0));
        c = TraceCollection.getInstance();
        // The first fix is added while the tour filter file exists, and the second only after it
        // is deleted; createNewFile and delete both assert that the file changed state.
        File filter = new File(DefinitionAdv.getTourFilterPath());
        assertTrue(filter.createNewFile());
        TraceCollection.addTracePoint(t - 20000, 30.55, 114.37, 5, 0);
        assertTrue(filter.delete());
        TraceCollection.addTracePoint(t - 10000, 30.5509, 114.37, 5, 0);
        // A fix with latitude 0.0 and one with longitude 0.0 follow; recordsFixes shows that
        // neither adds time or distance to the line.
        TraceCollection.addTracePoint(t, 0.0, 114.37, 5, 0);
        TraceCollection.addTracePoint(t, 30.55, 0.0, 5, 0);
        g = c.getTraceInfoForDay().getTodayGuideTraceLine().getTraceLineMd5();
    }

    @Test
    public void recordsFixes() throws Exception {
        record();
        TraceLine tl = c.readTempTraceLine(DefinitionAdv.getFootfolder(g));
        assertTrue(tl.IsGuide());
        // Only the fixes at t-20000 and t-10000 count: 10000 ms apart and 0.0009° of latitude
        // (about 100 m) apart, which gives 100 m / 10 s = 10 m/s. If the zero fixes at t counted,
        // the total time would be 20000.
        assertEquals(10000, tl.getSumTimer());
        assertEquals(100, tl.getSumDist(), 1);
        assertEquals(10, tl.getLastPoint().getSpeed(), 0.1);
        assertEquals(Arrays.asList(0), c.getTraceInfoForDay().getDayForLinePointIndex(0));
    }

    @Test
    public void loadsDays() throws Exception {
        record();
        // isDrawFootLine stays true until a "nofootline" folder exists in the foot folder.
        assertTrue(TraceCollection.isDrawFootLine());
        new File(DefinitionAdv.getFootfolder() + "nofootline").mkdirs();
        assertFalse(TraceCollection.isDrawFootLine());
        // After the reset, the new instance must find today's day and the day before, and that
        // earlier day must hold both a and b.
        TestSupport.reset();
        c = TraceCollection.getInstance();
        assertEquals(2, TraceCollection.dayList.size());
        assertEquals(day(t), c.getTraceDayForLineMd5(g).getDayTitle());
        TraceDay yd = c.getTraceDayForLineMd5(b.getTraceLineMd5());
        assertEquals(day(y), yd.getDayTitle());
        assertEquals(2, yd.lineList.size());
        // z is two days old and has no points; SaveObjectData writes it, but no day lists it until
        // readTraceLineForMd5 loads it by md5.
        TraceLine z = new TraceLine(y - 86400000L, false);
        z.SaveObjectData();
        assertEquals(z.getTimer(), c.readTempTraceLine(folder(z)).getTimer());
        assertNull(c.getTraceDayForLineMd5(z.getTraceLineMd5()));
        c.readTraceLineForMd5(z.getTraceLineMd5());
        assertEquals(day(z.getTimer()), c.getTraceDayForLineMd5(z.getTraceLineMd5()).getDayTitle());
        // A folder with no saved line gives back a line whose md5 is empty rather than null.
        assertEquals("", c.readTraceLine(folder(z) + "x").getTraceLineMd5());
        // saved out of time order; read back newest day and newest line first
        String[] at = "03-11 08:15,03-10 15:30,03-11 11:00,03-10 09:00".split(","), m = new String[4];
        // Each of the four lines gets two points, one minute apart, at a fixed 2024 time.
        for (int i = 0; i < 4; i++) {
            long ms = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-" + at[i]).getTime();
            TraceLine l = new TraceLine(ms, false);
            l.AddTracePoint(new TracePoint(ms, 30.5, 114.3, false, 5, 0));
            l.AddTracePoint(new TracePoint(ms + 60000, 30.6, 114.3, false, 5, 0));
            m[i] = l.getTraceLineMd5();
        }
        TestSupport.reset();
        List<String> got = new ArrayList<>();
        for (TraceLine l : TraceCollection.getInstance().getAllTraceLine()) got.add(l.getTraceLineMd5());
        // Today's g and yesterday's a come first, then 03-11 11:00 (m[2]), 03-11 08:15 (m[0]),
        // 03-10 15:30 (m[1]), 03-10 09:00 (m[3]). The lines b and z are not in the list.
        assertEquals(Arrays.asList(g, a.getTraceLineMd5(), m[2], m[0], m[1], m[3]), got);
    }

    @Test
    public void listsAndExports() throws Exception {
        record();
        List<TraceLine> all = c.getAllTraceLine();
        // b, which has a single point, is left out, so only g and a are listed, today's first.
        assertEquals(2, all.size());
        assertEquals(g, all.get(0).getTraceLineMd5());
        assertEquals(a.getTraceLineMd5(), all.get(1).getTraceLineMd5());
        TestSupport.reset();
        c = TraceCollection.getInstance();
        TraceDay td = c.getTraceDayForLineMd5(g), yd = c.getTraceDayForLineMd5(a.getTraceLineMd5());
        // A TraceDay compares by date, so the day before sorts below today.
        assertTrue(yd.compareTo(td) < 0);
        // With a second argument of 0, b is not found, but g is.
        assertNull(c.getTraceline(b.getTraceLineMd5(), 0));
        TraceLine tl = c.getTraceline(g, 0);
        String label = RuntimeEnvironment.getApplication().getString(R.string.foot_print_label);
        Set<String> titles = new HashSet<>();
        for (ContentValues cv : c.getContentValues()) titles.add(cv.getAsString(TraceCollection.TextTitleTag));
        // One ContentValues per day; each title is the day, the foot-print label and the suffix
        // "_1".
        assertEquals(new HashSet<>(Arrays.asList(day(t) + " " + label + "_1", day(y) + " " + label + "_1")), titles);

        // The day's JSON carries its line's md5 and total distance, and its Info array holds the
        // points in order, so entry 1 is the fix at 30.5509.
        JsonObject o = json(td.getDayJson());
        assertEquals(g, o.get("md5").getAsString());
        assertEquals(tl.getSumDist(), o.get("dist").getAsInt());
        assertEquals(30.5509, o.getAsJsonArray("Info").get(1).getAsJsonObject().get("lat").getAsDouble(), 0);
        o = json(td.getLineFootJson(0)).getAsJsonArray("Info").get(0).getAsJsonObject();
        assertEquals(day(t), o.get("id").getAsString());
        assertEquals(2, o.getAsJsonArray("Info").size());

        c.userLoginEvent();
        // After userLoginEvent, a's saved copy has one action.
        assertEquals(1, c.readTempTraceLine(folder(a)).actionList.size());
        // createTraceLine returns a line that is not a guide line, is already saved to its folder,
        // and belongs to today's day.
        TraceLine n = td.createTraceLine();
        assertFalse(n.IsGuide());
        assertEquals(n.getTimer(), c.readTempTraceLine(folder(n)).getTimer());
        assertSame(td, c.getTraceDayForLineMd5(n.getTraceLineMd5()));
        // deletedayline returns the md5 of the line it removes, and afterwards no day maps that
        // md5.
        String m = yd.deletedayline(0);
        assertNull(c.getTraceDayForLineMd5(m));
        yd.removeTraceLine(yd.lineList.get(0));
        // Once the day has no lines left, deletedayline(0) returns null.
        assertNull(yd.deletedayline(0));
    }

    /**
     * Looks through a copy of the recorded broadcasts for a WEB_INTERFACE_EVNET intent with the
     * given type. An intent without that extra reads as 0, so it never matches 1013 or 1014.
     */
    private static boolean sent(int type) {
        for (Intent i : new ArrayList<>(shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()))
            if ("WEB_INTERFACE_EVNET".equals(i.getAction()) && i.getIntExtra("WEBINFTERFACE_TYPE", 0) == type) return true;
        return false;
    }

    @Test
    public void networkTraces() throws Exception {
        File www = Files.createTempDirectory("www").toFile();
        // Two points with timestamps 1 and 9, so a line built from them spans 8.
        String pts = "\"pointList\":[{\"timeStamp\":1,\"latitude\":30.5,\"longitude\":114.3},{\"timeStamp\":9,\"latitude\":30.6,\"longitude\":114.3}";
        // The index lists m1 with a title but no points, and m2 with its points inline; m1's full
        // line is in a separate file.
        FileUtil.writeFile(www + "/trace/com.alnora.hbwds", "[{\"md5\":\"m1\",\"timer\":1,\"lineTitle\":\"A\"},{\"md5\":\"m2\"," + pts + "]}]");
        FileUtil.writeFile(www + "/traceLine/m1", "{\"md5\":\"m1\",\"timer\":1," + pts + "]}");
        HttpServer server = TestSupport.serve(www);
        String path = DefinitionAdv.getNetworkFootPath();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        try {
            // With no active network, checkNetworkStatus is 0 and startLoadTrace writes nothing to
            // the network foot path.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertEquals(0, MyApp.checkNetworkStatus());
            TraceCollection.startLoadTrace();
            assertFalse(new File(path).exists());
            shadowOf(cm).setActiveNetworkInfo(net);
            FileUtil.writeFile(path, "");
            TraceCollection c = TraceCollection.getInstance();
            assertTrue(c.getNetworkTraceLines().isEmpty());
            // Loading happens in the background: the list is empty at first and fills only after
            // the 1013 broadcast.
            assertTrue(TestSupport.waitFor(() -> sent(1013)));
            assertEquals(2, c.getNetworkTraceLines().size());
            assertEquals("A", c.getTraceline("m1", 1).getLineTitle());
            // Asking for "M2" finds m2, so the md5 lookup ignores case; 9 - 1 gives the 8 in
            // sumTimer.
            assertEquals(8, c.getTraceline("M2", 1).getSumTimer());
            assertNull(c.getTraceline("m3", 1));

            // Fetching m1's points ends with broadcast 1014, and the line is then readable from
            // the path plus its md5.
            TraceCollection.startLoadTracePoints("m1");
            assertTrue(TestSupport.waitFor(() -> sent(1014)));
            TraceLine l = TraceCollection.getNetworkTraceLine(path + "m1");
            assertEquals(30.6, l.getLastPoint().getLatitude(), 0);
            assertNull(TraceCollection.getNetworkTraceLine(path + "m3"));
            // Adding with a known md5 replaces that entry in place; an unknown md5 ("m3") adds
            // nothing, so the size stays 2.
            c.addNetworkTraceLine("m1", l);
            c.addNetworkTraceLine("m3", l);
            assertEquals(2, c.getNetworkTraceLines().size());
            assertSame(l, c.getNetworkTraceLines().get(0));
        } finally {
            server.stop(0);
        }
    }
}
