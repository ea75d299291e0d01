/*
 * Checks that building the range-size float window records its size, in pixels, in two statics.
 */
package com.alnora.hbwds.floatwindow;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowRangeSizeTest {

	@Test
	public void recordsDeclaredSize() {
		Context c = RuntimeEnvironment.getApplication();
		// Zeroed first, so that the checks prove the constructor wrote them.
		FloatWindowRangeSize.viewWidth = FloatWindowRangeSize.viewHeight = 0;
		new FloatWindowRangeSize(c);
		// The expected sizes are 200 by 120 dp times the density, rounded; at a density of 1.5
		// that is 300 by 180.
		float d = c.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(200 * d), FloatWindowRangeSize.viewWidth);
		assertEquals(Math.round(120 * d), FloatWindowRangeSize.viewHeight);
	}
}
