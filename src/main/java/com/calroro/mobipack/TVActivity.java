/*
 * Lists channels downloaded from getchannels.php and opens a tapped channel's link in an external
 * video player. onCreate wires the item click handler and starts the download; the result callback
 * fills itemList and sets the adapter, and the click handler reads itemList by position, so taps
 * only act once the response has arrived. Playback tries one player package, then a second, and
 * shows a toast when neither is installed.
 */
package com.calroro.mobipack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrinor.adapters.ChannelsAdapter;
import com.zalrinor.entity.Channels;
import com.zalrinor.entity.ChanneslList;
import com.zalrinor.utils.ApiResultListener;
import com.zalrinor.utils.JsonFetecher;
import com.google.gson.Gson;

import java.util.ArrayList;

public class TVActivity extends Activity {

	private ListView list;
	/**
	 * Assigned only in onApiResult and stays null until then; the same list backs the adapter, so
	 * click positions match its indexes.
	 */
	private ArrayList<Channels> itemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);

		list = (ListView) findViewById(R.id.news_list);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Entries without a link are ignored on tap.
				if (itemList.get(position).link != null) {
					loadMaxPlayer(itemList.get(position).link);
				}

			}
		});

		loadFromInternet();

	}

	private void loadMaxPlayer(String link) {
		Uri uri = Uri.parse(link);

		Intent launcher = new Intent(android.content.Intent.ACTION_VIEW);

		launcher.setData(uri);
		// Extras read by the external player, including a title and a start position of 10000.
		launcher.putExtra("decode_mode", (byte) 0);
		launcher.putExtra("fast_mode", true);
		launcher.putExtra("secure_uri", true);
		launcher.putExtra("title", "Pak Tv Live");
		launcher.putExtra("position", 10000);
		launcher.putExtra("return_result", true);

		// Try the paid MX Player first, then fall back to the free one
		try {

			// setPackage limits the intent to that package, so startActivityForResult throws
			// ActivityNotFoundException when it is not installed, which moves on to the second
			// package.
			launcher.setPackage("com.mxtech.videoplayer.pro");
			startActivityForResult(launcher, 0);

		} catch (ActivityNotFoundException e) {
			try {

				launcher.setPackage("com.mxtech.videoplayer.ad");
				startActivityForResult(launcher, 0);

			} catch (ActivityNotFoundException f) {
				Toast.makeText(
						getApplicationContext(),
						"Please install MX Player from Andrdoid Market to run this channel",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void loadFromInternet() {
		if (Utils.isOnline(this)) {
			Bundle b = new Bundle();
			// The channel request always sends code "92", whatever country SplashScreen saved.
			b.putString("code", "92");
			JsonFetecher dataLoader = new JsonFetecher(this, "get",
					b);
			dataLoader.execute(new String[] { Utils.BASE_URL
					+ "getchannels.php", "YWxpOnVyYWFuMTIzNA==" });
			dataLoader.setOnApiListener(new ApiResultListener() {

				@Override
				public void onTimeOut() {

				}

				@Override
				public void onApiResult(String str) {
					// The parsed list both replaces itemList and feeds a new adapter, so a reload
					// swaps the whole list at once.
					itemList = parseResponse(str);
					ChannelsAdapter adapter = new ChannelsAdapter(
							TVActivity.this, itemList);

					list.setAdapter(adapter);

				}

				@Override
				public void onBackgroundProcess(String str) {

				}

			});
		} else {
			Toast.makeText(getApplicationContext(), "Yor are offline!",
					Toast.LENGTH_LONG).show();
		}

	}

	private ArrayList<Channels> parseResponse(String str) {
		Gson gson = new Gson();
		ChanneslList items = gson.fromJson(str, ChanneslList.class);
		// Gson gives null for a null or empty body; an empty list is returned then, leaving the
		// ListView empty.
		if (items == null)
			return new ArrayList<Channels>();
		return items.channels;
	}

}
