/*
 * Shows the current network's news. onCreate sets up the list and its click handler, then fetch
 * calls getnews.php. onResult parses a NewsList, keeps its items in news and shows their
 * descriptions. A tap opens the item's link with ACTION_VIEW.
 */
package com.calroro.mobipack;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrinor.entity.News;
import com.zalrinor.entity.NewsList;
import com.google.gson.Gson;

import java.util.ArrayList;

/** The network's news; a tap opens the story's link. */
public class NewsFeed extends NetworkActivity {

	private ListView list;
	/**
	 * Starts empty and is replaced in onResult; the click handler reads this field, so its
	 * positions match the titles built from it.
	 */
	private ArrayList<News> news = new ArrayList<News>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		list = (ListView) findViewById(R.id.news_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news
						.get(position).link)));
			}
		});
		fetch("getnews.php");
	}

	@Override
	protected void onResult(String response) {
		// Parsed in the same order as the titles below, so a tapped position finds its item here.
		news = new Gson().fromJson(response, NewsList.class).news;
		ArrayList<String> titles = new ArrayList<String>();
		for (News n : news) {
			titles.add(n.description);
		}
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles));
	}
}
