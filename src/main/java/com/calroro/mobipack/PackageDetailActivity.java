/*
 * Shows the stored packages of one category for the current network: tableIndex picks the table,
 * and DataDao filters its rows by the network's name.
 */
package com.calroro.mobipack;

import android.os.Bundle;
import android.widget.ListView;

import com.zalrinor.adapters.PackgeListAdapter;
import com.zalrinor.dao.DataDao;

/**
 * The network's packages of one category: extra tableIndex 0 SMS, 1 calls,
 * 2 GPRS, 3 more.
 */
public class PackageDetailActivity extends NetworkActivity {

	/**
	 * Order matches the tableIndex extra; a missing extra gives 0, the SMS table, and a value
	 * outside 0 to 3 throws.
	 */
	private static final String[] TABLES = { "SMS", "CALLS", "INTERNET", "MORE" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_detail_view_without_actionbar);
		setTitle(getIntent().getStringExtra("desc"));
		DataDao dao = new DataDao(TABLES[getIntent().getIntExtra("tableIndex", 0)]);
		((ListView) findViewById(R.id.list_packegs)).setAdapter(new PackgeListAdapter(
				this, dao.getPackages(network().name), this));
	}
}
