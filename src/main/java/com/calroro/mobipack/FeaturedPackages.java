/*
 * Calls getfeatured.php for the current network through NetworkActivity.fetch, then parses the
 * answer with Gson and shows its data in a PackgeListAdapter.
 */
package com.calroro.mobipack;

import android.os.Bundle;
import android.widget.ListView;

import com.zalrinor.adapters.PackgeListAdapter;
import com.zalrinor.entity.PackgesList;
import com.google.gson.Gson;

/** The network's featured packages, from the API. */
public class FeaturedPackages extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_detail_view_without_actionbar);
		fetch("getfeatured.php");
	}

	@Override
	protected void onResult(String response) {
		// The layout set in onCreate must already be in place for list_packegs to be found here.
		PackgesList list = new Gson().fromJson(response, PackgesList.class);
		((ListView) findViewById(R.id.list_packegs)).setAdapter(new PackgeListAdapter(
				this, list.data, this));
	}
}
