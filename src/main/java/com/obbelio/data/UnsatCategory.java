package com.obbelio.data;

/**
 * Placeholder category for the unsat summary tab, the counterpart of SafetyCategory.
 */
public class UnsatCategory extends BaseCategory {
	public static final String TYPE = "UNSAT_CATEGORY";

	public UnsatCategory() {
	}
	
	public UnsatCategory(UnsatCategory unsatCategory) {
		super(unsatCategory);
		// name is this class's own private field, so it is copied here after the base copy.
		this.name = unsatCategory.name;
	}

	public UnsatCategory(String name) {
		this();
		this.name = name;
	}

	@Override
	public String getCategoryType() {
		return TYPE;
	}

	@Override
	public String getCategoryPrefix() {
		// This prefix makes PrintConfig emit an unsat-summary element for this category instead of
		// a named category element.
		return PrintConfig.UNSAT_SUMMARY_PREFIX;
	}

	
	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object clone() {
		return new UnsatCategory(this);
	}

	private String name;
}
