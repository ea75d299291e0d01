package com.alnora.hbwds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnora.hbwds.floatwindow.FloatWindowService;
import com.alnora.hbwds.service.LocalLocationService;

/**
 * The guide screen. While it is open the auto tour may narrate; the map is not part of this tree.
 */
public class NewGuidMapActivity_SdkMapNew extends Activity {
    /**
     * A simulated walk drives the narration instead of the fixes.
     */
    public static boolean isAnalogPlay = false;

    private static boolean bEnterGuideUI = false;

    public static boolean getEnterGuideUI() {
        return bEnterGuideUI;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bEnterGuideUI = true;
        startService(new Intent(this, FloatWindowService.class));
        startService(new Intent(this, LocalLocationService.class));
    }

    @Override
    protected void onDestroy() {
        bEnterGuideUI = false;
        super.onDestroy();
    }
}
