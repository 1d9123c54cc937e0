package com.zalrinor.dao;

import com.zalrinor.entity.Packages;

import java.util.ArrayList;

/** One of the package tables: SMS, CALLS, INTERNET or MORE. */
public class DataDao extends TableDao<Packages> {

	public DataDao(String table) {
		super(table, Packages.class);
	}

	/** The packages of the network with that name. */
	public ArrayList<Packages> getPackages(String network) {
		return query("type = ?", network);
	}
}
