package com.zalrinor.dao;

import com.zalrinor.entity.Network;

import java.util.ArrayList;

/** The picked country's networks, in the server's order. */
public class NetworkDao extends TableDao<Network> {

	public NetworkDao() {
		super("NETWORK", Network.class);
	}

	public ArrayList<Network> getAllRecord() {
		return query(null);
	}
}
