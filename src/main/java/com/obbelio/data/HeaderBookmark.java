/*
 * Plain data holder for one header bookmark. It keeps a name, a short name, normal and selected
 * background and border colours as hex strings, a width and a print code, all stored as strings
 * with getters and setters and no checks.
 */
package com.obbelio.data;

public class HeaderBookmark extends DataObject {
	private String name;
	private String shortName;
	private String backgroundColorHex;
	private String borderColorHex;
	private String selectedBorderColorHex;
	private String selectedBackgroundColorHex;
	private String width;
	private String printCode;

	public HeaderBookmark() {}

	/**
	 * The argument order puts the selected background colour before the selected border colour,
	 * the reverse of the field order, so callers must follow the parameter order.
	 */
	public HeaderBookmark(String name, String shortName, String backgroundColorHex, String borderColorHex, String selectedBackgroundColorHex, String selectedBorderColorHex, String width, String printCode) {
		this.name = name;
		this.shortName = shortName;
		this.backgroundColorHex = backgroundColorHex;
		this.borderColorHex = borderColorHex;
		this.selectedBorderColorHex = selectedBorderColorHex;
		this.selectedBackgroundColorHex = selectedBackgroundColorHex;
		this.width = width;
		this.printCode = printCode;
	}

	/**
	 * Copies the name, short name and background colour from o, and passes o to the DataObject
	 * copy constructor for the base state.
	 */
	public HeaderBookmark(HeaderBookmark o) {
		super(o);
		name = o.getName();
		shortName = o.getShortName();
		backgroundColorHex = o.getBackgroundColorHex();
	}

	public String getShortName() {
		return shortName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getBackgroundColorHex() {
		return backgroundColorHex;
	}

	public void setBackgroundColorHex(String backgroundColorHex) {
		this.backgroundColorHex = backgroundColorHex;
	}

	public String getBorderColorHex() {
		return borderColorHex;
	}

	public void setBorderColorHex(String borderColorHex) {
		this.borderColorHex = borderColorHex;
	}

	public String getSelectedBackgroundColorHex() {
		return selectedBackgroundColorHex;
	}

	public void setSelectedBackgroundColorHex(String selectedBackgroundColorHex) {
		this.selectedBackgroundColorHex = selectedBackgroundColorHex;
	}

	public String getSelectedBorderColorHex() {
		return selectedBorderColorHex;
	}

	public void setSelectedBorderColorHex(String selectedBorderColorHex) {
		this.selectedBorderColorHex = selectedBorderColorHex;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getPrintCode() {
		return printCode;
	}

	public void setPrintCode(String printCode) {
		this.printCode = printCode;
	}

}
