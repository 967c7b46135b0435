/*
 * Retrofit interface for the online sticker list. It offers an asynchronous call that reports
 * through a Callback and a blocking call; both yield a wrapper whose result holds separate mark
 * and sticker group lists.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;

public interface StickerServer {
	public static class StickerResult implements Serializable{
		private ArrayList<StickerGroup> marks;
		private  ArrayList<StickerGroup> stickers;
		public ArrayList<StickerGroup> getMarks() {
			return marks;
		}

		public void setMarks(ArrayList<StickerGroup> marks) {
			this.marks = marks;
		}

		public ArrayList<StickerGroup> getStickers() {
			return stickers;
		}

		public void setStickers(ArrayList<StickerGroup> stickers) {
			this.stickers = stickers;
		}


	}

	@GET("/api/stickers/online")
	public void get(Callback<StickerResultWrap> callback);
	
	/**
	 * The blocking variant runs the request on the calling thread, so it must not be called from
	 * the main thread.
	 */
	@GET("/api/stickers/online")
	public StickerResultWrap get();

	public static class StickerResultWrap implements Serializable{
		public StickerResult result;

	}
}
