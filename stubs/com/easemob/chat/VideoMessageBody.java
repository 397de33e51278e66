// Stand-in for the chat SDK's video body: the video file, its thumbnail and its length in seconds.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	private final String thumbnailPath;
	private final int length;

	public VideoMessageBody(File videoFile, String thumbnailPath, int length) {
		super(videoFile);
		this.thumbnailPath = thumbnailPath;
		this.length = length;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public int getLength() {
		return length;
	}
}
