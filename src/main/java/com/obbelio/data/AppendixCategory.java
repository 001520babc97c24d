/*
 * Fixed appendix category: its type, prefix and name are constants, so renaming has no effect and
 * a copy carries only the dirty flag inherited from DataObject.
 */
package com.obbelio.data;

public class AppendixCategory extends BaseCategory {
	public static final String TYPE = "APPENDIX_CATEGORY";

	public AppendixCategory() {
	}

	public AppendixCategory(AppendixCategory o) {
		super(o);
	}

	@Override
	public String getCategoryType() {
		return TYPE;
	}

	@Override
	public String getCategoryPrefix() {
		return "appendix-prefix";
	}

	/*
	 * (non-Javadoc)
	 * @see com.obbelio.data.BaseCategory#setName(java.lang.String)
	 */
	@Override
	public void setName(String pName) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.obbelio.data.BaseCategory#getName()
	 */
	@Override
	public String getName() {
		// The name is constant, which is why setName ignores its argument.
		return "Appendix";
	}

	/*
	 * (non-Javadoc)
	 * @see com.obbelio.data.BaseCategory#clone()
	 */
	@Override
	public Object clone() {
		return new AppendixCategory(this);
	}
}
