/*
 * Shows a list of Packages items in a ListView through PackgeListAdapter. The list travels in the
 * fragment's arguments: getInstance stores it as a Serializable, and onCreateView reads it back,
 * so instances need to be created through getInstance.
 */
package com.zalrinor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrinor.adapters.PackgeListAdapter;
import com.zalrinor.entity.Packages;
import com.calroro.mobipack.R;

import java.util.ArrayList;

public class MostPopularFragment extends Fragment {

	private View rootView;
	private FragmentActivity mContext;

	private ListView list;
	private PackgeListAdapter adapter;
	private ArrayList<Packages> itemList = new ArrayList<Packages>();
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * The framework keeps arguments and hands them back when it recreates the fragment, which a
	 * plain field would not survive.
	 */
	public static MostPopularFragment getInstance(ArrayList<Packages> itemList) {
		MostPopularFragment fragment = new MostPopularFragment();
		Bundle b = new Bundle();
		b.putSerializable("list", itemList);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		rootView = inflater.inflate(
				R.layout.package_detail_view_without_actionbar, container, false);
		// Replaces the initial empty list with the one stored by getInstance. getArguments()
		// returns null for an instance created without it.
		itemList  = ((ArrayList<Packages>) getArguments().getSerializable("list"));
		list = (ListView) rootView.findViewById(R.id.list_packegs);
		adapter = new PackgeListAdapter(mContext, itemList,
				mContext);
		list.setAdapter(adapter);
		
    
		return rootView;
	}

}
