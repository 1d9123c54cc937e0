/*
 * Holds one generic item: ids, codes, description, image, message, link, type.
 */
package com.zalrinor.entity;

public class SimpleItem {
	public int Id;
	public String code;
	public String sub_code;
	public String des;
	public String image;
	public String sub_msg;
	public String link;
	public String Type;
}
