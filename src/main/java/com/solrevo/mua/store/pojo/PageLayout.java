package com.solrevo.mua.store.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One page arrangement. pic is a list of integer lists, one per picture, and title and des
 * position the text blocks.
 */
public class PageLayout implements Serializable{

	private List<List<Integer>> pic;
	private Text title;
	private Text des;

	/**
	 * 
	 * @return The pic
	 */
	public List<List<Integer>> getPic() {
		return pic;
	}

	/**
	 * 
	 * @param pic
	 *            The pic
	 */
	public void setPic(List<List<Integer>> pic) {
		this.pic = pic;
	}

	/**
	 * 
	 * @return The title
	 */
	public Text getTitle() {
		return title;
	}

	/**
	 * 
	 * @param title
	 *            The title
	 */
	public void setTitle(Text title) {
		this.title = title;
	}

	/**
	 * 
	 * @return The des
	 */
	public Text getDes() {
		return des;
	}

	/**
	 * 
	 * @param des
	 *            The des
	 */
	public void setDes(Text des) {
		this.des = des;
	}

}
