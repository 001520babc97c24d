/*
 * Holds an ordered list of header bookmarks for one row; clone goes through the copy constructor.
 */
package com.obbelio.data;

import java.util.ArrayList;
import java.util.List;

public class HeaderBookmarksRow extends DataObject {
	private List<HeaderBookmark> bookmarks = new ArrayList<HeaderBookmark>();
	
    public HeaderBookmarksRow()  {}

    public HeaderBookmarksRow(HeaderBookmarksRow o)  {
        super(o);
    }

	public List<HeaderBookmark> getBookmarks() {
		return bookmarks;
	}

	/**
	 * Stores the given list itself, so later changes made through either reference are shared.
	 */
	public void setBookmarks(List<HeaderBookmark> bookmarks) {
		this.bookmarks = bookmarks;
	}

	@Override
    public Object clone()  {
        return new HeaderBookmarksRow(this);
    }
}
