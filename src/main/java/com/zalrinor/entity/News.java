/*
 * Holds one news item: id, link, description and image.
 */
package com.zalrinor.entity;

/**
 * News bean class 
 * */
public class News {
	public int id;
	public String link;
	public String description;
	public String image;
}
