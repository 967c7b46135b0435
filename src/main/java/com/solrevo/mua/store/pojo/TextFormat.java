package com.solrevo.mua.store.pojo;

import java.io.Serializable;

/**
 * Text style of a book layout's titles or descriptions: the font size.
 */
public class TextFormat implements Serializable {

	private int font;

	public int getFont() {
		return font;
	}

}
