/*
 * Holds a user id, an fbid string and a contacts string.
 */
package com.zalrinor.entity;

public class UserData {
	public int id;
	public String fbid;
	public String contacts;

}
