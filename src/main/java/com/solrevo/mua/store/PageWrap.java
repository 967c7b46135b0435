/*
 * Serializable page model pairing a list of Pic with a PageLayout. Selection lives in each Pic's
 * selected flag: the constructor sets it true for all, markAsCover narrows it to the first, and
 * getSelPics reads it back.
 */
package com.solrevo.mua.store;

import com.solrevo.mua.store.pojo.PageLayout;
import com.solrevo.mua.store.pojo.Pic;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class PageWrap implements Serializable {
	@Expose
	public ArrayList<Pic> pics;//包含的图
	public int[] offset = new int[2];//偏移
	@Expose
	public String layout;
	@Expose
	public String title;
	@Expose
	public String des;
	@Expose
	public String showId;//服务器直接显示的id
	public PageLayout pagelayout;
	@Expose
	public int layoutIndex;

	public PageWrap(ArrayList<Pic> pics,PageLayout layout){
		super();
		this.layout = "";
		this.pics = new ArrayList<Pic>();
		this.layoutIndex = 0;
		//Pic的init
		this.pics = pics;
		this.pagelayout = layout;
		for(Pic p:pics)
			p.selected = true;
	}

	/**
	 * Throws on an empty list.
	 */
	public void markAsCover() {
		for (Pic p : pics) {
			p.selected = false;
		}
		pics.get(0).selected = true;
	}

	public ArrayList<Pic> getSelPics() {
		ArrayList<Pic> ret = new ArrayList<Pic>();
		for (Pic p : pics) {
			if (p.selected) {
				ret.add(p);
			}
		}
		return ret;
	}

	public ArrayList<Pic> getAllPics() {
		return pics;
	}
}
