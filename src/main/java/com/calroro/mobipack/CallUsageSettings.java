/*
 * Maps the call fields of the shared usage row onto UsageSettings' form: total first, used second,
 * both saved as typed.
 */
package com.calroro.mobipack;

import com.zalrinor.entity.MobileData;

/** Total and used call minutes. */
public class CallUsageSettings extends UsageSettings {

	@Override
	protected long[] figures(MobileData data) {
		return new long[] { data.tCall, data.uCall };
	}

	@Override
	protected void keep(MobileData data, long total, long used) {
		data.tCall = total;
		data.uCall = used;
	}
}
