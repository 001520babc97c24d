/*
 * Holds a named note made of free text, a reference to a standard note, and an ordered list of
 * item strings. Setters mark the object dirty through DataObject when a value changes and store
 * null as "".
 */
package com.obbelio.data;

import java.util.LinkedList;
import java.util.List;

public class SystemNote extends DataObject {

	private String mName = "";
	private String mNote = "";
	private String mStandardNoteRef = "";
	private LinkedList<String> noteItems = new LinkedList<>();
	
	public SystemNote() {
		this("");
	}

	
	/**
	 * When isFull is false, the note text stays "" from its initializer; the name, the reference
	 * and all items are always copied into new objects.
	 */
	public SystemNote(SystemNote o, boolean isFull) {
		super(o);
		mName = new String(o.mName);
		if (isFull) {
			mNote = new String(o.mNote);
		}
		mStandardNoteRef = new String(o.mStandardNoteRef);
		noteItems = new LinkedList<>();
		for (int i = 0; i < o.noteItems.size(); i++) {
			noteItems.add(new String(o.noteItems.get(i)));
		}
	}

	
	public Object clone() {
		return new SystemNote(this, true);
	}
	
	public Object lightClone() {
		return new SystemNote(this, false);
	}

	
	public SystemNote(String pName) {
		setName(pName);
	}

	public String getName() {
		return this.mName;
	}

	public void setName(String pName) {
		updateDirty(!mName.equals(pName));
		this.mName = pName == null ? "" : pName;
	}

	public String getNote() {
		return this.mNote;
	}

	public void setNote(String pNote) {
		updateDirty(!mNote.equals(pNote));
		this.mNote = pNote == null ? "" : pNote;
	}

	public String getStandardNoteRef() {
		return this.mStandardNoteRef;
	}

	public void setStandardNoteRef(String pStandardNoteRef) {
		updateDirty(!mStandardNoteRef.equals(pStandardNoteRef));
		this.mStandardNoteRef = pStandardNoteRef == null ? "" : pStandardNoteRef;
	}

	/**
	 * Null items are ignored. Unlike the setters, the item methods do not mark the object dirty.
	 */
	public void addNoteItem(String item) {
		if (null != item) {
			noteItems.add(item);
		}
	}
	
	/**
	 * The index must be within the current item count, or LinkedList.set throws
	 * IndexOutOfBoundsException.
	 */
	public void setNoteItem(int index, String item) {
		if (null != item) {
			noteItems.set(index, item);
		}
	}
	
	/**
	 * Returns the stored list itself, so callers' changes go straight into this note.
	 */
	public List<String> getNoteItems() {
		return noteItems;
	}

	public String getNoteItem(int index) {
		return noteItems.get(index);
	}

	
}
