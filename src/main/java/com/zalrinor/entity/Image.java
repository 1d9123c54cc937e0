/*
 * Holds one image record: id, URLs, action URL and type.
 */
package com.zalrinor.entity;

public class Image {
	public int id;
	public String url;
	public String urlB;
	public String urlA;
	public String actionUrl;
	public String Type;
}
