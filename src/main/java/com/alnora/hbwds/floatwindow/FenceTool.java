package com.alnora.hbwds.floatwindow;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.data.ITourData;
import com.alnora.hbwds.data.SceneObject;
import com.alnora.hbwds.data.TourDataTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Fenced scenes: only the spots of the scene the user is in are told.
 */
public class FenceTool {

    /**
     * The spots of the scene whose radius holds the user, null when none does.
     */
    public static List<ITourData> getPointPlayList() {
        List<ITourData> all = TourDataTool.getTourDataList();
        for (ITourData scene : all) {
            if (scene.getTourType() == 2 && MyApp.getDistance(scene) < ((SceneObject) scene).getRadius()) {
                List<ITourData> spots = new ArrayList<ITourData>();
                for (ITourData td : all) {
                    if (td.getParentId() == scene.getTourId()) {
                        spots.add(td);
                    }
                }
                return spots;
            }
        }
        return null;
    }
}
