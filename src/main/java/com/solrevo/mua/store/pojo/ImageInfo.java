/*
 * Holds an image's pixel width, height and format string.
 */
package com.solrevo.mua.store.pojo;

public class ImageInfo {
	public int width;
	public int height;
	public String format;
}
