/*
 * A category type for the safety summary. It reports type "SAFETY_CATEGORY" and the safety-summary
 * prefix, so PrintConfig keys it as "safety-summary-" plus its name and emits a safety-summary
 * element for it. It keeps its own name field, which the copy constructor and clone carry over.
 */
package com.obbelio.data;

public class SafetyCategory extends BaseCategory {
	public static final String TYPE = "SAFETY_CATEGORY";

	public SafetyCategory() {
	}
	
	public SafetyCategory(SafetyCategory safetyCategory) {
		super(safetyCategory);
		this.name = safetyCategory.name;
	}

	public SafetyCategory(String name) {
		this();
		this.name = name;
	}

	@Override
	public String getCategoryType() {
		return TYPE;
	}

	@Override
	public String getCategoryPrefix() {
		return PrintConfig.SAFETY_SUMMARY_PREFIX;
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
		return new SafetyCategory(this);
	}

	private String name;
}
