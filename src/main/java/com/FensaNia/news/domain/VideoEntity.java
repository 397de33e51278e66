/*
 * Holds a video's id, title, file path, size and duration as public fields.
 */
package com.FensaNia.news.domain;

public class VideoEntity {
	
	public int ID;

	public String title;

	public String filePath;

	public int size;

	public int duration;
}
