/*
 * Gson follows the nesting result then list. getResult() is null when the reply has no result key.
 */
package com.playVideo.media.bean;

import java.util.List;

/**
 * 某首歌的推荐歌曲
 */
public class RecommendSongBean {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private List<RecommendItem> list;

		public List<RecommendItem> getList() {
			return list;
		}
	}
}
