package com.melnebex.math;

import android.content.Context;

public class Util {

	/**
	 * Turns a size in dp into pixels for the display density of the context, rounded to the
	 * nearest pixel.
	 */
	public static int dpToPixels(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
