package com.solrevo.mua.store.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Whole book layout: paper size, text formats, and ten lists of page layouts. layout_N is the list
 * BookLayoutMgr returns for size N, so these ten fields must stay in step with its array.
 */
public class BookLayout implements Serializable {

	private String version;
	/**
	 * Boxed Integers may be null when absent. BookLayoutMgr unboxes paperWidth and paperHeight,
	 * which throws NullPointerException on null.
	 */
	private Integer width;
	private Integer height;
	private Integer paperWidth;
	private Integer paperHeight;
	private TextFormat title;
	private TextFormat des;
	/**
	 * Any of these lists may be null if absent. BookLayoutMgr.getLayout then throws when asked for
	 * that size.
	 */
	private List<PageLayout> layout_0;
	private List<PageLayout> layout_1;
	private List<PageLayout> layout_2;
	private List<PageLayout> layout_3;
	private List<PageLayout> layout_4;
	private List<PageLayout> layout_5;
	private List<PageLayout> layout_6;
	private List<PageLayout> layout_7;
	private List<PageLayout> layout_8;
	private List<PageLayout> layout_9;

	/**
	 * 
	 * @return The version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 
	 * @param version
	 *            The version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 
	 * @return The width
	 */
	public Integer getWidth() {
		return width;
	}

	/**
	 * 
	 * @param width
	 *            The width
	 */
	public void setWidth(Integer width) {
		this.width = width;
	}

	/**
	 * 
	 * @return The height
	 */
	public Integer getHeight() {
		return height;
	}

	/**
	 * 
	 * @param height
	 *            The height
	 */
	public void setHeight(Integer height) {
		this.height = height;
	}

	/**
	 * 
	 * @return The paperWidth
	 */
	public Integer getPaperWidth() {
		return paperWidth;
	}

	/**
	 * 
	 * @param paperWidth
	 *            The paperWidth
	 */
	public void setPaperWidth(Integer paperWidth) {
		this.paperWidth = paperWidth;
	}

	/**
	 * 
	 * @return The paperHeight
	 */
	public Integer getPaperHeight() {
		return paperHeight;
	}

	/**
	 * 
	 * @param paperHeight
	 *            The paperHeight
	 */
	public void setPaperHeight(Integer paperHeight) {
		this.paperHeight = paperHeight;
	}

	/**
	 * 
	 * @return The title
	 */
	public TextFormat getTitle() {
		return title;
	}

	/**
	 * 
	 * @param title
	 *            The title
	 */
	public void setTitle(TextFormat title) {
		this.title = title;
	}

	/**
	 * 
	 * @return The des
	 */
	public TextFormat getDes() {
		return des;
	}

	/**
	 * 
	 * @param des
	 *            The des
	 */
	public void setDes(TextFormat des) {
		this.des = des;
	}

	/**
	 * 
	 * @return The layout_0
	 */
	public List<PageLayout> getLayout_0() {
		return layout_0;
	}

	/**
	 * 
	 * @param layout_0
	 *            The layout_0
	 */
	public void setLayout_0(List<PageLayout> layout_0) {
		this.layout_0 = layout_0;
	}

	/**
	 * 
	 * @return The layout_1
	 */
	public List<PageLayout> getLayout_1() {
		return layout_1;
	}

	/**
	 * 
	 * @param layout_1
	 *            The layout_1
	 */
	public void setLayout_1(List<PageLayout> layout_1) {
		this.layout_1 = layout_1;
	}

	/**
	 * 
	 * @return The layout_2
	 */
	public List<PageLayout> getLayout_2() {
		return layout_2;
	}

	/**
	 * 
	 * @param layout_2
	 *            The layout_2
	 */
	public void setLayout_2(List<PageLayout> layout_2) {
		this.layout_2 = layout_2;
	}

	/**
	 * 
	 * @return The layout_3
	 */
	public List<PageLayout> getLayout_3() {
		return layout_3;
	}

	/**
	 * 
	 * @param layout_3
	 *            The layout_3
	 */
	public void setLayout_3(List<PageLayout> layout_3) {
		this.layout_3 = layout_3;
	}

	/**
	 * 
	 * @return The layout_4
	 */
	public List<PageLayout> getLayout_4() {
		return layout_4;
	}

	/**
	 * 
	 * @param layout_4
	 *            The layout_4
	 */
	public void setLayout_4(List<PageLayout> layout_4) {
		this.layout_4 = layout_4;
	}

	/**
	 * 
	 * @return The layout_5
	 */
	public List<PageLayout> getLayout_5() {
		return layout_5;
	}

	/**
	 * 
	 * @param layout_5
	 *            The layout_5
	 */
	public void setLayout_5(List<PageLayout> layout_5) {
		this.layout_5 = layout_5;
	}

	/**
	 * 
	 * @return The layout_6
	 */
	public List<PageLayout> getLayout_6() {
		return layout_6;
	}

	/**
	 * 
	 * @param layout_6
	 *            The layout_6
	 */
	public void setLayout_6(List<PageLayout> layout_6) {
		this.layout_6 = layout_6;
	}

	/**
	 * 
	 * @return The layout_7
	 */
	public List<PageLayout> getLayout_7() {
		return layout_7;
	}

	/**
	 * 
	 * @param layout_7
	 *            The layout_7
	 */
	public void setLayout_7(List<PageLayout> layout_7) {
		this.layout_7 = layout_7;
	}

	/**
	 * 
	 * @return The layout_8
	 */
	public List<PageLayout> getLayout_8() {
		return layout_8;
	}

	/**
	 * 
	 * @param layout_8
	 *            The layout_8
	 */
	public void setLayout_8(List<PageLayout> layout_8) {
		this.layout_8 = layout_8;
	}

	/**
	 * 
	 * @return The layout_9
	 */
	public List<PageLayout> getLayout_9() {
		return layout_9;
	}

	/**
	 * 
	 * @param layout_9
	 *            The layout_9
	 */
	public void setLayout_9(List<PageLayout> layout_9) {
		this.layout_9 = layout_9;
	}

}
