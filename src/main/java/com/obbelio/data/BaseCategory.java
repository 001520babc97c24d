/*
 * Abstract base for categories: each subclass supplies a type string, a prefix, a name and its own
 * clone.
 */
package com.obbelio.data;

public abstract class BaseCategory extends DataObject{
	
	public BaseCategory() {
	}

	public BaseCategory(BaseCategory o) {
		super(o);
	}

	public abstract String getCategoryType();
	
	public abstract String getCategoryPrefix();
	
	public abstract void setName(String pName);
	
	public abstract String getName();
	
	public abstract Object clone();
}
