/*
 * Checks the launcher activity's life cycle. Setting it up marks the guide UI as entered and
 * starts exactly two services, the float window first and then location. Destroying it clears the
 * mark.
 */
package com.alnora.hbwds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alnora.hbwds.floatwindow.FloatWindowService;
import com.alnora.hbwds.service.LocalLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Clears statics that an earlier test may have left, so the guide-UI flag starts out
        // false.
        TestSupport.reset();
    }

    @Test
    public void launcherEntersGuideAndStartsBothServices() {
        // setup() drives the activity through create, start and resume, which is where the flag
        // and the service starts are expected.
        ActivityController<NewGuidMapActivity_SdkMapNew> controller = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup();
        assertTrue(NewGuidMapActivity_SdkMapNew.getEnterGuideUI());
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        assertEquals(FloatWindowService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(LocalLocationService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // A third start request would be a duplicate, and none is expected.
        assertNull(app.getNextStartedService());

        controller.destroy();
        assertFalse(NewGuidMapActivity_SdkMapNew.getEnterGuideUI());
    }
}
