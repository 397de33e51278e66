package com.playVideo.media.bean;

/**
 * 推荐的一首歌
 */
public class RecommendItem extends BillBean {
}
