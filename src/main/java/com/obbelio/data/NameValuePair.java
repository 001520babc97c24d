/*
 * Holds a named value with an optional pick-list reference, a list of choice strings, and choice
 * settings (a lowercased choice text, a multiple flag and a column). The setters for name, value
 * and pick-list reference pass a change flag to updateDirty before storing, and turn null into an
 * empty string, so those three getters never return null. The copy constructor and clone give the
 * copy its own choice list.
 */
package com.obbelio.data;

import java.util.LinkedList;

public class NameValuePair extends DataObject {

	private String mName = "";
	private String mValue = "";
	private String mPickListRef = "";
	/**
	 * Keeps choices in the order they were added; getChoiceItems returns a new array snapshot of
	 * it on each call.
	 */
	private final LinkedList<String> choices;
	private String _choice = "";
	private boolean _isChoiceMultiple = true;
	private int _choiceColumn = 0;

	/**
	 * Delegates to the one-argument constructor, which creates the choice list; every constructor
	 * except the copy constructor reaches it.
	 */
	public NameValuePair() {
		this("");
	}

	public NameValuePair(NameValuePair o) {
		super(o);
		this.mName = new String(o.mName);
		this.mValue = new String(o.mValue);
		this.mPickListRef = new String(o.mPickListRef);
		this._choice = new String(o._choice);
		this._isChoiceMultiple = o._isChoiceMultiple;
		this._choiceColumn = o._choiceColumn;
		choices = new LinkedList<String>();
		for (int i = 0; i < o.choices.size(); i++) {
			choices.add(new String(o.choices.get(i)));
		}
	}
	
	
	public NameValuePair(String pName) {
		this.setName(pName);
		choices = new LinkedList<String>();
}

	public NameValuePair(String pName, String pValue) {
		this(pName);
		this.setValue(pValue);
	}

	public NameValuePair(String pName, String pValue, String pPickListRef) {
		this(pName, pValue);
		this.setPickListRef(pPickListRef);
	}
	
	@Override
	public Object clone() {
		return new NameValuePair(this);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param pName
	 *            the name to set
	 */
	public void setName(String pName) {
		// Null counts as a change, since "".equals(null) is false, yet the stored name is still
		// "".
		updateDirty(!mName.equals(pName));
		mName = (pName == null) ? "" : pName;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return mValue;
	}

	/**
	 * @param pValue
	 *            the value to set
	 */
	public void setValue(String pValue) {
		updateDirty(!mValue.equals(pValue));
		mValue = (pValue == null) ? "" : pValue;
	}
	
	public void addChoiceItem(String choice) {
		updateDirty(true);
		choices.add(choice);
	}
	
	public final String[] getChoiceItems() {
		return choices.toArray(new String[0]);
	}
	
	public final void clearChoiceItems() {
		choices.clear();
	}

	/**
	 * @return the pickListRef
	 */
	public String getPickListRef() {
		return mPickListRef;
	}

	/**
	 * @param pPickListRef
	 *            the pickListRef to set
	 */
	public void setPickListRef(String pPickListRef) {
		updateDirty(!mPickListRef.equals(pPickListRef));
		mPickListRef = (pPickListRef == null) ? "" : pPickListRef;
	}
	
	public String getChoice() {
		return _choice;
	}
	
	public void setChoice(String choice) {
		// The choice is stored lowercased; a null argument throws NullPointerException.
		this._choice = choice.toLowerCase();
	}
	
	public void setChoiceMultiple(boolean isChoiceMultiple) {
		_isChoiceMultiple = isChoiceMultiple;
	}
	
	public boolean isChoiceMultiple() {
		return _isChoiceMultiple;
	}

	public void setChoiceColumn(int choiceColumn) {
		this._choiceColumn = choiceColumn;	
	}
	
	public int getChoiceColumn() {
		return _choiceColumn;
	}
}
