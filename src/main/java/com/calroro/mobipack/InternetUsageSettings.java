/*
 * Edits only the internet total: countsTraffic hides the used field, and Reset stores the
 * snapshot's device rx and tx values in dInternet and uInternet.
 */
package com.calroro.mobipack;

import com.zalrinor.entity.MobileData;
import com.zalrinor.utils.TrafficSnapshot;

/** The internet package's total in MB; Reset counts use from now. */
public class InternetUsageSettings extends UsageSettings {

	@Override
	protected long[] figures(MobileData data) {
		// The 0 fills the hidden used field; save then passes used as 0, and keep ignores it.
		return new long[] { data.tInternet, 0 };
	}

	@Override
	protected void keep(MobileData data, long total, long used) {
		data.tInternet = total;
	}

	@Override
	protected boolean countsTraffic() {
		return true;
	}

	@Override
	protected void reset(MobileData data) {
		TrafficSnapshot now = new TrafficSnapshot(this);
		data.dInternet = now.device.rx;
		data.uInternet = now.device.tx;
	}
}
