/*
 * Calls getpopular.php for the current network and puts the parsed package list in a
 * MostPopularFragment.
 */
package com.calroro.mobipack;

import android.os.Bundle;

import com.zalrinor.entity.PackgesList;
import com.zalrinor.fragments.MostPopularFragment;
import com.google.gson.Gson;

/** The network's most popular packages, from the API. */
public class MostPopular extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fetch("getpopular.php");
	}

	@Override
	protected void onResult(String response) {
		PackgesList list = new Gson().fromJson(response, PackgesList.class);
		// The fragment fills android.R.id.content, the activity's root, since onCreate sets no
		// layout.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, MostPopularFragment.getInstance(list.data))
				.commit();
	}
}
