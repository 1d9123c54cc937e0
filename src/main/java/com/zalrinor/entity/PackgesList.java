package com.zalrinor.entity;

import java.util.ArrayList;

/**
 * This class is to utilize packages in one class
 * */
public class PackgesList {
	/**
	 * Groups package lists by category with the related network, emergency and donation lists.
	 */
	public ArrayList<Packages> sms;
	public ArrayList<Packages> call;
	public ArrayList<Packages> internet;
	public ArrayList<Packages> more;
	public ArrayList<Network> networks;
	public ArrayList<EmergencyData> emergency;
	public ArrayList<Donations> donations;
	/**
	 * Every list here is left null until assigned.
	 */
	public ArrayList<Packages> data;

}
