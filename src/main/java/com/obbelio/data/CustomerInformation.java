/*
 * Holds customer standard data as an ordered list of name/value pairs. Copies clone every pair.
 * Dirty state is read from the pairs alone, while setDirty sets both the object's own flag and the
 * flag of each pair.
 */
package com.obbelio.data;

import java.util.LinkedList;

public class CustomerInformation extends DataObject {

	public CustomerInformation() {}
	
	public CustomerInformation(CustomerInformation o) {
		super(o);
		
		for(int i =0; i< o.mStandardData.size(); i++){
			mStandardData.add((NameValuePair)o.mStandardData.get(i).clone());
		}
	}

	@Override
	public Object clone(){
		return new CustomerInformation(this);
	}
	
	public NameValuePair[] getStandardData() {
		return mStandardData.toArray(new NameValuePair[0]);
	}
		
	public NameValuePair getStandardData( int i) {
		return mStandardData.get( i);
	}

	public void setStandardData( NameValuePair [] pStandardData) {
		mStandardData.clear();
		for (int i = 0; i < pStandardData.length; i++) {
			mStandardData.add(pStandardData[i]);
		}
	}

	public void setStandardData(int i, NameValuePair pData) {
		mStandardData.set(i, pData);
	}

	public void addStandardData( NameValuePair pData) {
		mStandardData.add( pData);
	}

	@Override
	public boolean isDirty() {
		// The object's own mDirty flag is not consulted, so a new empty instance reports clean
		// even though DataObject() set it dirty.
		return isDirty( mStandardData);
	}

	@Override
	public void setDirty( boolean pDirty) {
		super.setDirty( pDirty);
		setDirty( mStandardData, pDirty);
	}

	private LinkedList<NameValuePair> mStandardData = new LinkedList<NameValuePair>();
}
