/*
 * Free-form category with a name, a text body and notes keyed by location string. The copy
 * constructor reuses the name and text strings but fills a new map entry by entry, so later note
 * edits on either object stay separate.
 */
package com.obbelio.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomCategory extends BaseCategory {
	public static final String TYPE = "CustomCategory";
	
	public CustomCategory() {
		this._text = new String();
		this._notes = new HashMap<String, String>();
	}	
	
	/**
	 * Without super(o), the implicit DataObject constructor runs, so a copy starts dirty whatever
	 * the source's flag was.
	 */
	public CustomCategory(CustomCategory o) {
		this._name = o._name;
		this._text = o._text;
		this._notes = new HashMap<String, String>();
		Iterator<Map.Entry<String, String>> it = o.getNotesIterator();
		while(it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			this._notes.put(pairs.getKey(), pairs.getValue());
		}
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		this._text = text;
	}
	
	@Override
	public Object clone(){
		return new CustomCategory(this);
	}
	
	public void addNote(String location, String note) {
		// An empty location is ignored, and a repeated location replaces its earlier note.
		if(!"".equals(location)) this._notes.put(location, note);
	}
	
	public String getNote(String location) {
		// An unknown location yields an empty string instead of null.
		return this._notes.containsKey(location) ? this._notes.get(location) : "";
	}
	
	public Iterator<Map.Entry<String, String>> getNotesIterator() {
		return this._notes.entrySet().iterator();
	}

	public String getCategoryType() {
		return TYPE;
	}

	public String getCategoryPrefix() {
		return "custom-category-" ;
	}
	
	private String _name;
	
	private String _text;
	
	private HashMap<String, String> _notes;
}
