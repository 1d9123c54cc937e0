package com.zalrinor.entity;

import java.util.ArrayList;

/**
 * This class holds Network list
 * */
public  class NetworkList {
	/**
	 * Left null until assigned; check for null before iterating.
	 */
	public  ArrayList<Network> data;
}
