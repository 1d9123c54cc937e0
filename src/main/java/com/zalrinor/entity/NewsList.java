/*
 * Wraps a list of news items; the list starts empty, never null.
 */
package com.zalrinor.entity;

import java.util.ArrayList;

public class NewsList {
	public ArrayList<News> news=new ArrayList<News>();
}
