/*
 * Holds one contact's phone, name, image, id and selection flag, unselected by default.
 */
package com.zalrinor.entity;

public class UserContact {
	public String phone;
	public String name;
	public String image;
	public int id;
	public boolean selected=false;
}
