/*
 * Text item holding a name, label, value, note, standard-note reference, inaccessible flag and a
 * list of note strings, on top of DataObject's dirty flag. Each setter compares the new value with
 * the old one before storing it, and stores null as an empty string. clone copies every field,
 * while lightClone leaves value, note and the inaccessible flag at their defaults.
 */
package com.obbelio.data;

import java.util.LinkedList;
import java.util.List;

public class BaseInspectionItem extends DataObject {

	public BaseInspectionItem() {
		// setName("") matches the default name, so it adds nothing to the dirty flag; the item is
		// still dirty because DataObject() sets it.
		this("");
	}
	
	/**
	 * @param o
	 * @param isFull when false, value, note and inaccessible flag are not copied
	 */
	public BaseInspectionItem(BaseInspectionItem o, boolean isFull) {
		// The note list is rebuilt here, so list edits on the copy do not reach the source.
		super(o);
		
		mLabel = new String(o.mLabel);
		mName = new String(o.mName);
		if(isFull){
			mValue = new String(o.mValue);
			mNote = new String(o.mNote);
			mInaccessible = o.mInaccessible;
		}
		mStandardNoteRef = new String(o.mStandardNoteRef);
		this.noteItems = new LinkedList<String>();
		for(int i = 0; i < o.noteItems.size(); i++)
			this.noteItems.add(new String(o.noteItems.get(i)));
	}

	@Override
	public Object clone(){
		return new BaseInspectionItem(this, true);
	}
	
	public Object lightClone() {
		return new BaseInspectionItem(this, false);
	}

	public BaseInspectionItem(String pName) {
		setName(pName);
	}

	public String getName() {
		return mName;
	}

	public String getNameWithLinksAsA() {
		// Turns each "(text)[target]" into an HTML link, so "(manual)[m.html]" becomes <a
		// href="m.html">manual</a>; the text may not contain "(" and the target ends at the first
		// "]".
		return mName.replaceAll("\\(([^\\(]+)\\)\\[(.*?)\\]", "<a href=\"$2\">$1</a>");
	}

	public void setName(String pName) {
		// A null argument never equals the old value, so it marks the item dirty even though "" is
		// stored.
		updateDirty(!mName.equals(pName));

		mName = (pName == null ? "" : pName);
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String pValue) {
		updateDirty(!mValue.equals(pValue));

		mValue = (pValue == null ? "" : pValue);
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String pNote) {
		updateDirty(!mNote.equals(pNote));

		mNote = (pNote == null ? "" : pNote);
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String pLabel) {
		updateDirty(!mLabel.equals(pLabel));

		mLabel = (pLabel == null ? "" : pLabel);
	}

	public String getStandardNoteRef() {
		return mStandardNoteRef;
	}

	public void setStandardNoteRef(String pStandardNoteRef) {
		updateDirty(!mStandardNoteRef.equals(pStandardNoteRef));

		mStandardNoteRef = (pStandardNoteRef == null ? "" : pStandardNoteRef);
	}

	public boolean isInaccessible() {
		return mInaccessible;
	}

	public void setInaccessible(boolean pInaccessible) {
		updateDirty(mInaccessible != pInaccessible);

		mInaccessible = pInaccessible;
	}
	
	public void addNoteItem(String item){
		// Null items are ignored, and list edits leave the dirty flag unchanged.
		if( null != item )
			this.noteItems.add(item);
	}
	
	public void addNoteItem(int index, String item){
		if( null != item )
			this.noteItems.add(index, item);
	}
	
	public void removeNote(int index){
		// Indexes at or past the end are ignored; a negative index reaches LinkedList.remove and
		// throws.
		if(index < this.noteItems.size()) this.noteItems.remove(index);
	}
	
	public void removeNote(String note){
		if(null != note) this.noteItems.remove(note);
	}

	public void setNoteItem(int index, String item){
		if( null != item )
			this.noteItems.set(index, item);
	}

	public List<String> getNoteItems(){
		// Returns the live list, so changes made by callers apply to this item.
		return this.noteItems;
	}

	public String getNoteItem(int index){
		return this.noteItems.get(index);
	}

	private String mLabel = "";

	private String mName = "";

	private String mValue = "";

	private String mStandardNoteRef = "";

	private String mNote = "";

	private boolean mInaccessible = false;

	private LinkedList<String> noteItems = new LinkedList<String>();
}
