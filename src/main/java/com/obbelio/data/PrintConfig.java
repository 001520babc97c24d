/*
 * Holds the options for printing an inspection report as an ordered map from names to Boolean or
 * String values, and writes them as a "print" XML element. The constructor switches on one entry
 * per category, keyed by the category's prefix plus its name. It then adds info, draft, border,
 * state-colour and company settings. createElement turns switched-on category, summary and
 * appendix entries into child elements and every other entry into an attribute; writeToXml wraps
 * that element in a new document and saves it to a file.
 */
package com.obbelio.data;

import com.obbelio.ui.IQApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Object used to represent print configuration.
 */
public class PrintConfig {

	// Category
	public static final String INFO = "info";
	/**
	 * createElement matches these prefixes with startsWith, and for the category and
	 * custom-category prefixes the text after the prefix becomes the element's name attribute.
	 */
	public static final String CATEGORY_PREFIX = "category-";
	public static final String CUSTOM_CATEGORY_PREFIX = "custom-category-";
	public static final String SAFETY_SUMMARY_PREFIX = "safety-summary-";
	public static final String UNSAT_SUMMARY_PREFIX = "unsat-summary-";
	public static final String APPENDIX_PREFIX = "appendix-prefix";
	
	// Options

	// No Draft
	public static final String NO_DRAFT = "spec-summary";
	// Outer Page Border    Blue
    public static final String COLORED_OUTER_BORDER = "colored-border";
    /**
     * Values for COLORED_OUTER_BORDER; the constructor picks blue.
     */
    public static final String COLORED_OUTER_BORDER_BLACK = "black";
    public static final String COLORED_OUTER_BORDER_BLUE = "blue";
    public static final String COLORED_OUTER_BORDER_BURGUNDY = "burgundy";
	// State Label     Light
    public static final String COLORED_STATE = "colored-state";
    public static final String COLORED_STATE_OPACITY = "colored-state-opacity";
    /**
     * Values for COLORED_STATE; the constructor picks light and never sets COLORED_STATE_OPACITY.
     */
    public static final String COLORED_STATE_NO = "no";
    public static final String COLORED_STATE_LIGHT = "light";
    public static final String COLORED_STATE_ALT_BROWN = "alt-brown";

    // Company Id
	public static final String COMPANY_ID = "company-id";

	// Insertion order is kept so the output follows the order of the categories.
	private LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	public PrintConfig(Inspection inspection) {
		// Categories
		for (BaseCategory category : inspection.getCategories()) {
			// For example, a SafetyCategory named "Safety" has the prefix "safety-summary-", so
			// its key is "safety-summary-Safety", set to true.
			properties.put(category.getCategoryPrefix() + category.getName(), Boolean.TRUE);
		}
		// INFO is added after the categories, so it follows them in map order. The draft entry is
		// true only when allReportsLeft() is above zero.
		properties.put(INFO, Boolean.TRUE);
		
		// Options
		properties.put(NO_DRAFT, IQApp.instance().allReportsLeft() > 0);
		properties.put(COLORED_OUTER_BORDER, COLORED_OUTER_BORDER_BLUE);
		properties.put(COLORED_STATE, COLORED_STATE_LIGHT);
		properties.put(COMPANY_ID, IQApp.instance().companyId());
	}

	/**
	 * Throws ClassCastException if the entry holds a String, and NullPointerException when
	 * unboxing a name that is not in the map.
	 */
	public boolean getBooleanProperty(String name) {
		return (Boolean)properties.get(name);
	}

	public String getStringProperty(String name) {
		return (String)properties.get(name);
	}

	/**
	 * Reusing a name overwrites its value but keeps its original position in the LinkedHashMap's
	 * order.
	 */
	public void setProperty(String name, boolean value) {
		properties.put(name, value);
	}
	
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public Element createElement(Document document) {
		Element print = document.createElement("print");
		Iterator<Map.Entry<String, Object>> iter = properties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			if (entry.getValue() instanceof Boolean) {
				boolean value = ((Boolean)entry.getValue()).booleanValue();
				// Map some property names to other names
				String key = entry.getKey();
				// A false entry with any of these prefixes writes nothing. For example,
				// "safety-summary-Safety" set to true adds an empty safety-summary element and
				// drops the name.
				if (key.startsWith(CATEGORY_PREFIX)) {
					if (value) {
						Element category = document.createElement("category");
						category.setAttribute("name", entry.getKey().substring(CATEGORY_PREFIX.length()));
						print.appendChild(category);
					}
				} else if (key.startsWith(PrintConfig.CUSTOM_CATEGORY_PREFIX)) {
					if (value) {
						Element category = document.createElement("custom-category");
						category.setAttribute("name", entry.getKey().substring(CUSTOM_CATEGORY_PREFIX.length()));
						print.appendChild(category);
					}
				} else if (key.startsWith(SAFETY_SUMMARY_PREFIX)) {
					if (value) {
						print.appendChild(document.createElement("safety-summary"));
					}
				} else if (key.startsWith(UNSAT_SUMMARY_PREFIX)) {
					if (value) {
						print.appendChild(document.createElement("unsat-summary"));
					}
				} else if (key.startsWith(APPENDIX_PREFIX)) {
					if (value) {
						print.appendChild(document.createElement("appendix"));
					}
				} else {
					// Booleans without a known prefix, such as info and the draft entry, become
					// attributes with the text "true" or "false".
					print.setAttribute(entry.getKey(), entry.getValue().toString());
				}
			} else {
				// String entries such as the border colour become attributes; a null value would
				// throw here because toString is called on it.
				print.setAttribute(entry.getKey(), entry.getValue().toString());
			}
		}
		return print;
	}
	
	public void writeToXml(String filename) throws FileNotFoundException, DOMException, IOException, TransformerConfigurationException, TransformerException {
	    // A fresh document is built on each call, so the file holds only this configuration.
	    Document document = XmlUtils.getDocumentBuilder().newDocument();
	    document.appendChild(this.createElement(document));
	    XmlUtils.serializeDocument(document, filename);
	}
}
