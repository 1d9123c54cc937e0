/*
 * Holds an ArrayAdapter of Image records under the images field.
 */
package com.zalrinor.entity;

import android.widget.ArrayAdapter;

public class ImageObj {
	public ArrayAdapter<Image> images;
}
