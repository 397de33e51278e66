package com.playVideo.media.bean;

import java.util.List;

/**
 * 某首歌的推荐歌曲
 */
public class RecommandSongBean {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private List<RecommandItem> list;

		public List<RecommandItem> getList() {
			return list;
		}
	}
}
