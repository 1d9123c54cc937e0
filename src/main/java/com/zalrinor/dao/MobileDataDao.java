package com.zalrinor.dao;

import com.zalrinor.entity.MobileData;

import java.util.ArrayList;

/** The one row of usage figures that the home bars show. */
public class MobileDataDao extends TableDao<MobileData> {

	public MobileDataDao() {
		super("MOBILE_DATA", MobileData.class);
	}

	public ArrayList<MobileData> getAllData() {
		return query(null);
	}

	public void save(MobileData data) {
		db().update(table, values(data), null, null);
	}
}
