package com.calroro.mobipack;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrinor.dao.MobileDataDao;
import com.zalrinor.entity.MobileData;

/**
 * A plan's total and use, kept in the mobile-data row that the home bars show.
 */
public abstract class UsageSettings extends NetworkActivity {

	protected MobileData data;
	private final MobileDataDao dao = new MobileDataDao();

	/** The figures shown: total, then used. */
	protected abstract long[] figures(MobileData data);

	protected abstract void keep(MobileData data, long total, long used);

	/** Whether use is counted from the device's traffic, not typed in. */
	protected boolean countsTraffic() {
		return false;
	}

	/** Called on Reset, where use is counted from the traffic. */
	protected void reset(MobileData data) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button save = form("Total", countsTraffic() ? null : "Used", "Save");
		data = dao.getAllData().get(0);
		long[] figures = figures(data);
		((EditText) findViewById(R.id.field1)).setText("" + figures[0]);
		((EditText) findViewById(R.id.field2)).setText("" + figures[1]);
		if (countsTraffic()) {
			View resetBtn = findViewById(R.id.resetBtn);
			resetBtn.setVisibility(View.VISIBLE);
			resetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reset(data);
					dao.save(data);
					toast("Usage reset");
				}
			});
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		long total, used = 0;
		try {
			total = Long.parseLong(text(R.id.field1));
			if (!countsTraffic())
				used = Long.parseLong(text(R.id.field2));
		} catch (NumberFormatException e) {
			toast("Enter numbers only");
			return;
		}
		keep(data, total, used);
		dao.save(data);
		finish();
	}
}
