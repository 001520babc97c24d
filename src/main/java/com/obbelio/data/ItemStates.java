/*
 * Defines the fixed set of inspection item states as integer indices 0 to 5, each matched to a
 * stored string in VALUES, and holds the display text for each state: short and long abbreviations
 * and descriptions for screen and PDF, plus captions for the safety and unsatisfactory summaries.
 * The static map turns a stored string back into its index, and the instance arrays are read and
 * written with that index. A shared default instance carries the built-in text. The copy
 * constructor and clone give each copy its own arrays, so setter edits on one copy never reach
 * another.
 */
package com.obbelio.data;

import java.util.Arrays;
import java.util.HashMap;

public class ItemStates extends DataObject {

	// Human-readable indices of the item states.
	public static final int INACCESSIBLE = 0;
	/**
	 * VALUES_START equals NOT_APPLICABLE, so it marks the first state after INACCESSIBLE. COUNT
	 * matches the length of VALUES and of each per-state array.
	 */
	public static final int VALUES_START = 1;
	public static final int NOT_APPLICABLE = 1;
	public static final int OK = 2;
	public static final int MARGINAL = 3;
	public static final int UNSAT = 4;
	public static final int SAFETY = 5;
	public static final int COUNT = 6;
	
	/**
	 * Position in this array is the state index, so the order must match the constants above; for
	 * example, VALUES[UNSAT] is "unsatisfactory".
	 */
	public static final String[] VALUES = {"inaccessible", "not-applicable", "ok", "marginal", "unsatisfactory", "safety"};
	
	/**
	 * Filled once by the static block below, which maps each string in VALUES to its position.
	 */
	private static final HashMap<String, Integer> indexByValues = new HashMap<String, Integer>();
    
    static {
    	for (int i = 0; i < VALUES.length; i++) {
    		indexByValues.put(VALUES[i], i);
    	}
    }
    
	// Abbreviations and descriptions, indexed by state.
	private String[] abbreviations = new String[] {"IN", "NA", "OK", "MA", "UN", "SF"};
	private String[] pdfAbbreviations = new String[] {"INAC", "N/A", "OK", "MARGNL", "UNSAT", "SAFETY"};

	private String[] descriptions = new String[] {"Inaccessible", "Not Applicable", "OK", "Marginal"
			, "Unsatisfactory", "Safety Concern"
	};
	// Longer descriptions used in the pdf.
	private String[] pdfDescriptions = new String[] {"Inaccessible; partially or fully", "Not applicable", "Typical condition"
			, "Marginal, maintenance needed", "Unsatisfactory - repair / replace", "Is or can be a hazard"
	};

	private String safetySummaryCaption = "Safety Summary"; 
	private String unsatSummaryCaption = "Unsat Summary";
	private String pdfSafetySummaryDescription = "SAFETY SUMMARY: The following items are all the items the inspector classified as safety items"; 
	private String pdfUnsatSummaryDescription = "UNSAT SUMMARY: The following items are all the items the inspector classified as unsatisfactory items";

	/**
	 * getDefault returns this one shared object, so a setter called on it changes the text that
	 * every caller of getDefault sees.
	 */
	private static final ItemStates defaultInstance = new ItemStates();
	
	public ItemStates() {
	}
	
	/**
	 * The arrays are copied, so per-state edits on the copy leave o untouched; the caption strings
	 * are immutable and can be shared.
	 */
	public ItemStates(ItemStates o) {
		this.abbreviations = Arrays.copyOf(o.abbreviations, o.abbreviations.length);
		this.descriptions = Arrays.copyOf(o.descriptions, o.descriptions.length);
		this.pdfAbbreviations = Arrays.copyOf(o.pdfAbbreviations, o.pdfAbbreviations.length);
		this.pdfDescriptions = Arrays.copyOf(o.pdfDescriptions, o.pdfDescriptions.length);
		this.safetySummaryCaption = o.safetySummaryCaption;
		this.unsatSummaryCaption = o.unsatSummaryCaption;
		this.pdfSafetySummaryDescription = o.pdfSafetySummaryDescription;
		this.pdfUnsatSummaryDescription = o.pdfUnsatSummaryDescription;
	}

	public static ItemStates getDefault() {
		return defaultInstance;
	}
	
	// This returns the index used to get values - abbreviation and description - or -1 if unknown.
	public static int indexByValue(String value) {
		Integer index = indexByValues.get(value);
		if (index != null) {
			return index;
		}
		
		return -1;
	}
		
	/**
	 * state must be 0 to COUNT-1. A -1 from indexByValue, or any other out-of-range value, throws
	 * ArrayIndexOutOfBoundsException here and in every other per-state getter and setter.
	 */
	public String getAbbreviation(int state) {
		return this.abbreviations[state];
	}
	public String getDescription(int state) {
		return this.descriptions[state];
	}

	public void setAbbreviation(int state, String abbreviation) {
		this.abbreviations[state] = abbreviation;
	}
	public void setDescription(int state, String description) {
		this.descriptions[state] = description;
	}

	public String getPdfAbbreviation(int state) {
		return this.pdfAbbreviations[state];
	}

	public void setPdfAbbreviation(int state, String pdfAbbreviation) {
		this.pdfAbbreviations[state] = pdfAbbreviation;
	}

	public String getPdfDescription(int state) {
		return this.pdfDescriptions[state];
	}

	public void setPdfDescription(int state, String pdfDescription) {
		this.pdfDescriptions[state] = pdfDescription;
	}

	public String getSafetySummaryCaption() {
		return this.safetySummaryCaption;
	}

	public void setSafetySummaryCaption(String safetySummaryCaption) {
		this.safetySummaryCaption = safetySummaryCaption;
	}

	public String getUnsatSummaryCaption() {
		return this.unsatSummaryCaption;
	}

	public void setUnsatSummaryCaption(String unsatSummaryCaption) {
		this.unsatSummaryCaption = unsatSummaryCaption;
	}

	public String getPdfUnsatSummaryDescription() {
		return this.pdfUnsatSummaryDescription;
	}

	public void setPdfUnsatSummaryDescription(String pdfUnsatSummaryDescription) {
		this.pdfUnsatSummaryDescription = pdfUnsatSummaryDescription;
	}

	public String getPdfSafetySummaryDescription() {
		return this.pdfSafetySummaryDescription;
	}

	public void setPdfSafetySummaryDescription(String pdfSafetySummaryDescription) {
		this.pdfSafetySummaryDescription = pdfSafetySummaryDescription;
	}

	/**
	 * Builds a new instance through the copy constructor, so each array is duplicated rather than
	 * shared.
	 */
	@Override
	public ItemStates clone() {
		return new ItemStates(this);
	}
}
