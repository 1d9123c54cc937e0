/*
 * Maps the SMS fields of the shared usage row onto UsageSettings' form: total first, used second.
 */
package com.calroro.mobipack;

import com.zalrinor.entity.MobileData;

/** Total and used SMS. */
public class SMSUsageSettings extends UsageSettings {

	@Override
	protected long[] figures(MobileData data) {
		return new long[] { data.tSms, data.uSms };
	}

	@Override
	protected void keep(MobileData data, long total, long used) {
		data.tSms = total;
		data.uSms = used;
	}
}
