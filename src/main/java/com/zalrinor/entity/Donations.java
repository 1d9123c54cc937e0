package com.zalrinor.entity;

/**
 * This class is a bean class for Donations tables
 * */
public class Donations {

	/**
	 * All fields are public and unvalidated; any may be null.
	 */
	public String des;
	public String image;
	public int code;
	public String subCode;
	public String subMsg;
	public String dTitle;
	public String dDesc;
	public String confMsg;
	public String gaText;

}
