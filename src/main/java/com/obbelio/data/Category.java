/*
 * Category holding an ordered list of inspection items, a list of system notes, image name/value
 * pairs and a photo caption item whose name follows the category's. clone deep-copies all of them,
 * while lightClone light-clones the items, notes and caption and leaves the images empty. The
 * category reports dirty if it, any item or any note is dirty, and setDirty pushes the flag down
 * to every item and note.
 */
package com.obbelio.data;

import java.util.LinkedList;

public class Category extends BaseCategory {
	public static final String TYPE = "Category";
	
	public Category() {
		this("");
	}
	
	/**
	 * @param o
	 * @param isFull when false, items are light-cloned and images are not copied
	 */
	public Category(Category o, boolean isFull) {
		super(o);
		
		mName = new String(o.mName);
		mInspectionItems = new LinkedList<InspectionItem>();
		for(InspectionItem item: o.mInspectionItems)
			mInspectionItems.add(isFull? (InspectionItem)item.clone() : (InspectionItem)item.lightClone());
		mSystemNotes = new LinkedList<SystemNote>();
		for(SystemNote note: o.mSystemNotes)
			mSystemNotes.add(isFull ? (SystemNote)note.clone() : (SystemNote)note.lightClone());
		mImagesCategory = new LinkedList<NameValuePair>();
		if(isFull) for(NameValuePair image: o.mImagesCategory)
			mImagesCategory.add((NameValuePair)image.clone());
		photoCaptionItem = isFull ? (PhotoCaptionItem)o.photoCaptionItem.clone() : (PhotoCaptionItem)o.photoCaptionItem.lightClone();
	}

	public Category(String pName) {
		// A null name is stored as "", but the caption item receives the argument as given.
		mName = (pName == null ? "" : pName);
		mInspectionItems = new LinkedList<InspectionItem>();
		mSystemNotes = new LinkedList<SystemNote>();
		photoCaptionItem = new PhotoCaptionItem();
		photoCaptionItem.setName(pName);
		
	}
	
	@Override
	public Object clone(){
		return new Category(this, true);
	}
	
	public Object lightClone(){
		return new Category(this, false);
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		// Unlike the constructor, the name is stored without null conversion and without an
		// updateDirty call here.
		mName = pName;
		photoCaptionItem.setName(pName);
	}

	public InspectionItem[] getInspectionItems() {
		// Returns a new array on each call; reordering it leaves the list alone, though the items
		// themselves are shared.
		return mInspectionItems.toArray( new InspectionItem[0]);
	}

	public void setInspectionItems(InspectionItem[] pItems) {
		mInspectionItems.clear();
		for (int i = 0; i < pItems.length; i++) {
			mInspectionItems.add(pItems[i]);
		}
	}
	
	public InspectionItem getInspectionItems(int i) {
		return mInspectionItems.get( i);
	}

	public void setInspectionItems(int i, InspectionItem pItem) {
		mInspectionItems.set(i,pItem);
	}
	
	public void addInspectionItem(int index, InspectionItem pItem) {
		// The index is 1-based: 1 inserts at the front and 3 makes the item third; -1 appends; 0
		// or any other negative adds nothing but still marks the category dirty.
		if (index >= 1)
			mInspectionItems.add(index - 1, pItem);
		if (index == -1)
			mInspectionItems.add(pItem);
		updateDirty( true);
	}

	public void addInspectionItem(InspectionItem pItem) {
		mInspectionItems.add(pItem);
		updateDirty( true);
	}
	
	public void removeInspectionItem(InspectionItem pItem) {
		mInspectionItems.remove(pItem);
		updateDirty( true);
	}
	
	public void moveInspectionItem (InspectionItem pItem, boolean isUp ) {
		// For [A,B,C], moving B up removes it at index 1 and reinserts it at 0, giving [B,A,C];
		// moving the top item up or the bottom item down changes nothing, yet the category is
		// still marked dirty.
		int index = mInspectionItems.indexOf(pItem);
		if(isUp && index > 0) {
			mInspectionItems.remove(pItem);
			mInspectionItems.add(index-1, pItem);
		}
		if(!isUp && index < mInspectionItems.size()-1) {
			mInspectionItems.remove(pItem);
			mInspectionItems.add(index+1, pItem);
		}
		updateDirty( true);
	}

	public SystemNote[] getSystemNotes() {
		return mSystemNotes.toArray(new SystemNote[0]);
	}

	public void setSystemNotes(SystemNote[] pNotes) {
		mSystemNotes.clear();
		for (int i = 0; i < pNotes.length; i++) {
			mSystemNotes.add(pNotes[i]);
		}
	}
	
	public SystemNote getSystemNotes(int i) {
		return mSystemNotes.get(i);
	}

	public InspectionItem getInspectionItem(InspectionItem item){
		// Matches by identity rather than equals, and returns the argument itself when it is in
		// the list, otherwise null.
		for( int i= 0; i<mInspectionItems.size(); i++){
			if( mInspectionItems.get(i) == item)
				return item;
		}
		return null;
	}
	
	public void setSystemNotes(int i,SystemNote pNote) {
		this.mSystemNotes.set(i, pNote);
	}

	public void addSystemNote(SystemNote pSystemNote) {
		mSystemNotes.add(pSystemNote);
		updateDirty( true);
	}

	public void addSystemNote(int index, SystemNote pSystemNote) {
		mSystemNotes.add(index, pSystemNote);
		updateDirty( true);
	}
	
	public void removeSystemNote(int index) {
		mSystemNotes.remove(index);
		updateDirty( true);
	}

	/**
	 * @return Returns the photoCaptionItem.
	 */
	public PhotoCaptionItem getPhotoCaptionItem() {
		return photoCaptionItem;
	}

	/**
	 * @param photoCaptionItem The photoCaptionItem to set.
	 */
	public void setPhotoCaptionItem(PhotoCaptionItem photoCaptionItem) {
		this.photoCaptionItem = photoCaptionItem;
		this.photoCaptionItem.setName(this.mName);
	}

	@Override
	public boolean isDirty() {
		// Stops at the first dirty source; the images and the caption item are not consulted.
		return super.isDirty() || isDirty( mInspectionItems) || isDirty( mSystemNotes);
	}

	@Override
	public void setDirty( boolean pDirty) {
		super.setDirty( pDirty);
		setDirty( mInspectionItems, pDirty);
		setDirty( mSystemNotes, pDirty);
	}

	/**
	 * Returns the live list, so callers add or remove images directly.
	 */
	public LinkedList<NameValuePair> getImagesCategory(){
		return mImagesCategory;
	}
	
	public String getCategoryType() {
		return TYPE;
	}

	public String getCategoryPrefix() {
		return "category-" ;
	}

	private String mName = "";

	private final LinkedList<InspectionItem> mInspectionItems;

	private final LinkedList<SystemNote> mSystemNotes;
	
	private LinkedList<NameValuePair> mImagesCategory = new LinkedList<NameValuePair>();
	
	private PhotoCaptionItem photoCaptionItem;
}
