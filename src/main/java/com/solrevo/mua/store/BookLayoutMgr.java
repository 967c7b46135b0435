/*
 * Holds one BookLayout in static state and indexes its ten page-layout lists by size 0 to 9 in
 * mArrLayout. init must run before any getter, since each getter reads fields that init sets.
 */
package com.solrevo.mua.store;

import android.content.Context;

import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.PageLayout;

import java.util.List;

public class BookLayoutMgr {

	private static List<PageLayout>[] mArrLayout = new List[10];
	private static BookLayout mLayout;

	public static void init(Context ctx, BookLayout layout) {
		mLayout = layout;
		mArrLayout[0] = mLayout.getLayout_0();
		mArrLayout[1] = mLayout.getLayout_1();
		mArrLayout[2] = mLayout.getLayout_2();
		mArrLayout[3] = mLayout.getLayout_3();
		mArrLayout[4] = mLayout.getLayout_4();
		mArrLayout[5] = mLayout.getLayout_5();
		mArrLayout[6] = mLayout.getLayout_6();
		mArrLayout[7] = mLayout.getLayout_7();
		mArrLayout[8] = mLayout.getLayout_8();
		mArrLayout[9] = mLayout.getLayout_9();
	}

	public static PageLayout getLayout(int size) {
		return getLayout(size, 0);
	}
	
	public static int getPageWidth() {
		return mLayout.getPaperWidth();
	}
	
	public static int getPageHeight() {
		return mLayout.getPaperHeight();
	}
	
	public static int getDesSize() {
		return mLayout.getDes().getFont();
	}

	/**
	 * Index 0 is the default used by getLayout(size). A size outside 0 to 9, an index past the
	 * list's end, or a null list for that size all throw.
	 */
	public static PageLayout getLayout(int size, int index) {
		return getLayoutAll(size).get(index);
	}

	public static List<PageLayout> getLayoutAll(int size) {
		return mArrLayout[size];
	}
}
