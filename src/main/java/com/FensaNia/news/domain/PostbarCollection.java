/*
 * Holds a list of Postbar objects behind a getter and setter. The list starts null and is stored
 * by reference, not copied.
 */
package com.FensaNia.news.domain;

import java.util.List;

public class PostbarCollection {
	List<Postbar> postbars = null;

	public PostbarCollection() {
		super();
	}

	public PostbarCollection(List<Postbar> postbars) {
		super();
		this.postbars = postbars;
	}

	public List<Postbar> getPostbars() {
		return postbars;
	}

	public void setPostbars(List<Postbar> postbars) {
		this.postbars = postbars;
	}

}
