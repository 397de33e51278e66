// Stand-in for the chat SDK's file body: the file's name, size and place on this device.
package com.easemob.chat;

import java.io.File;

public class FileMessageBody extends MessageBody {
	private final String fileName;
	private final String localUrl;
	private final long fileSize;

	public FileMessageBody(File file) {
		this.fileName = file.getName();
		this.localUrl = file.getAbsolutePath();
		this.fileSize = file.length();
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public long getFileSize() {
		return fileSize;
	}
}
