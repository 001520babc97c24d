/*
 * Sort orders for image lists: by name or by date, each ascending or descending.
 */
package com.obbelio.ui.image;

public enum ImageSorting {
	NAME_ASC, NAME_DESC, DATE_ASC, DATE_DESC
}
