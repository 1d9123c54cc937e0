package com.calroro.mobipack;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrinor.dao.NetworkDao;
import com.zalrinor.entity.Network;
import com.zalrinor.fragments.HomeFragment;
import com.zalrinor.utils.ApiResultListener;
import com.zalrinor.utils.JsonFetecher;

/**
 * A screen of one network (the one at extra index, else the one kept as home)
 * or of a plain form.
 */
public abstract class NetworkActivity extends ActionBarActivity {

	protected Network network() {
		int home = getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).getInt(
				Utils.HOME_INDEX, 0);
		return new NetworkDao().getAllRecord().get(
				getIntent().getIntExtra(HomeFragment.INDEX, home));
	}

	/** Dials the code, its # encoded as HomeFragment does. */
	protected void dial(String code) {
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ code.replace("#", Uri.encode("#")))));
	}

	/** Shows the form: its fields' hints (null hides a field) and the button's word. */
	protected Button form(String first, String second, String action) {
		setContentView(R.layout.form_layout);
		hint(R.id.field1, first);
		hint(R.id.field2, second);
		Button button = (Button) findViewById(R.id.actionBtn);
		button.setText(action);
		return button;
	}

	private void hint(int id, String hint) {
		if (hint == null)
			findViewById(id).setVisibility(View.GONE);
		else
			((EditText) findViewById(id)).setHint(hint);
	}

	protected String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Asks the API for this network's list; the answer goes to onResult. */
	protected void fetch(String api) {
		Bundle b = new Bundle();
		b.putString("type", network().name);
		JsonFetecher jf = new JsonFetecher(this, "get", b, true);
		jf.setOnApiListener(new ApiResultListener() {
			@Override
			public void onTimeOut() {
				toast("You are offline!");
			}

			@Override
			public void onBackgroundProcess(String response) {
			}

			@Override
			public void onApiResult(String response) {
				onResult(response);
			}
		});
		jf.execute(Utils.BASE_URL + api, "YWxpOnVyYWFuMTIzNA==");
	}

	protected void onResult(String response) {
	}
}
