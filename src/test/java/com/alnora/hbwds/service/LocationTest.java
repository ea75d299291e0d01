/*
 * Feeds one fix through the opened app. It checks that the fix reaches the rough-location cache
 * and the day's trace line, and that tour data from the written tour.json can be looked up by id,
 * with its parent.
 */
package com.alnora.hbwds.service;

import static org.junit.Assert.*;

import android.app.Service;

import com.alnora.hbwds.Launcher;
import com.alnora.hbwds.TestSupport;
import com.alnora.hbwds.data.TourDataTool;
import com.alnora.hbwds.floatwindow.FloatWindowService;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.alnora.hbwds.trace.TraceCollection;
import com.alnora.hbwds.trace.TracePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void fixReachesCacheAndTrace() throws Exception {
        TestSupport.reset();
        // A scene with id 5 and radius 300, and one spot, id 6, whose parent is 5.
        TestSupport.writeTour("{\"appType\":1,\"mainId\":5,\"list\":[{\"tourId\":5,\"parentId\":0,\"tourType\":2,\"tourName\":\"S\",\"tourLat\":31,\"tourLng\":115,\"radius\":300},"
                + "{\"tourId\":6,\"parentId\":5,\"tourType\":1,\"tourName\":\"P\",\"tourLat\":31.001,\"tourLng\":115}]}");
        List<ServiceController<? extends Service>> services = Launcher.openApp();
        try {
            Launcher.feed(30.2, 114.2);
            // The fix is handled on the main looper, so the looper runs until the rough location
            // is ready.
            assertTrue(TestSupport.waitFor(() -> GlobalParam.getInstance().locationReady_rough()));
            assertEquals(30.2, GlobalParam.getInstance().getLocationRough().getLatitude(), 0);
            assertFalse(FloatWindowService.isBadGps());
            TraceCollection c = TraceCollection.getInstance();
            // The day's guide trace line is kept in a foot folder named by its md5, and its last
            // point must be the fed fix.
            String md5 = c.getTraceInfoForDay().getTodayGuideTraceLine().getTraceLineMd5();
            TracePoint p = c.readTempTraceLine(DefinitionAdv.getFootfolder(md5)).getLastPoint();
            assertEquals(114.2, p.getLongitude(), 0);
            assertEquals("P", TourDataTool.getCompleteTourDataForId(6).getTourName());
            assertEquals(5, TourDataTool.getCompleteTourDataForId(6).getParentId());
            // An id that is not in the tour gives null.
            assertNull(TourDataTool.getCompleteTourDataForId(7));
        } finally {
            // The services are destroyed in finally, since there is no @After, so a failed check
            // still cleans them up.
            for (ServiceController<? extends Service> s : services) {
                s.destroy();
            }
        }
    }
}
