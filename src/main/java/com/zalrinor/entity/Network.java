/*
 * Holds one network's code, name, image and balance-related codes.
 */
package com.zalrinor.entity;

public class Network {
	public int code;
	public String name;
	public String image;
	public String shareBal;
	public String checkBal;
	public String loadBal;
}
