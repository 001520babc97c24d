/*
 * Serializable base that tracks a dirty flag: new objects start dirty, copies inherit the source's
 * flag, updateDirty can only raise it, and static helpers read or set the flag across a
 * collection.
 */
package com.obbelio.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class DataObject implements Serializable, Cloneable {

	public DataObject() {
		mDirty = true;
	}
	
	public DataObject(DataObject o) {
		mDirty = o.mDirty;
	}

	public Object clone(){
		return new DataObject(this);
	}
	
	public void setDirty( boolean pDirty) {
		mDirty = pDirty;
	}

	public void updateDirty( boolean pDirty) {
		// OR-ing means a false argument leaves an existing true in place; only setDirty clears the
		// flag.
		mDirty |= pDirty;
	}

	public boolean isDirty() {
		return mDirty;
	}

	static protected boolean isDirty( Collection<? extends DataObject> objects) {
		boolean dirty = false;
		for ( Iterator<? extends DataObject> i = objects.iterator(); !dirty && i.hasNext();) {
			DataObject next = i.next();
			dirty = next.isDirty();
		}
		return dirty;
	}

	static protected void setDirty( Collection<? extends DataObject> objects, boolean pDirty) {
		for ( Iterator<? extends DataObject> i = objects.iterator(); i.hasNext();) {
			DataObject next = i.next();
			next.setDirty( pDirty);
		}
	}

	protected boolean mDirty;
}
