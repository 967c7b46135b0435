package com.solrevo.mua.store.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Text block placement with an alignment string and an integer frame list. Either field may be
 * null when absent.
 */
public class Text implements Serializable{

	private String align;
	private List<Integer> frame;

	/**
	 * 
	 * @return The align
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * 
	 * @param align
	 *            The align
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * 
	 * @return The frame
	 */
	public List<Integer> getFrame() {
		return frame;
	}

	/**
	 * 
	 * @param frame
	 *            The frame
	 */
	public void setFrame(List<Integer> frame) {
		this.frame = frame;
	}

}
