package com.alnora.hbwds.trace;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
	/**
	 * Day titles; this format sorts as the dates do.
	 */
	public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public static long getMillis() {
		return System.currentTimeMillis();
	}
}
