/*
 * Holds one channel entry (id, link, description, image) as public fields.
 */
package com.zalrinor.entity;

public class Channels {
	public int  id;
	public String link;
	public String description;
	public String image;
}
