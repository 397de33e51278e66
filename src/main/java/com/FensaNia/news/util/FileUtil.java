package com.FensaNia.news.util;

import com.FensaNia.news.domain.Surface;

public class FileUtil {

	/**
	 * 中奖礼物的图片：AppConstant.SurfaseResource.TYPES 里的 drawable id，没有礼物时为 -1
	 */
	public static Integer getGiftFromSurface(Surface surface) {
		if (surface == null) {
			return -1;
		}
		return AppConstant.SurfaseResource.TYPES[surface.getType()][surface.getContentId()];
	}
}
