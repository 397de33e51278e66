/*
 * Plain holder for one entry of a file browser: whether it is a file rather than a folder, its
 * display name and its path.
 */
package com.FensaNia.news.domain;

/**
 * 文件浏览器中的一项：文件或文件夹
 */
public class FileItem {

	private boolean file;

	private String name;

	private String path;

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
