package com.zalrinor.utils;

import android.content.Context;
import android.net.TrafficStats;

/**
 * The device's total traffic at the time it is made.
 */
public class TrafficSnapshot {

	public final Totals device = new Totals();

	public TrafficSnapshot(Context context) {
		device.rx = TrafficStats.getTotalRxBytes();
		device.tx = TrafficStats.getTotalTxBytes();
	}

	public static class Totals {
		public long rx;
		public long tx;
	}
}
