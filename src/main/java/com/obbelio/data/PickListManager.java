/*
 * Reads named lists of choice strings from an XML document and serves them by id. load scans every
 * "pick-list" element and stores it under its "id" attribute, together with its "name" text and
 * each "choice" text in document order. getChoices then looks a list up by that id.
 */
package com.obbelio.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PickListManager {

	public class PickList {
		private final String mName;
		private final String mId;
		private final List<String> mChoices;
		
		public PickList(String pName, String pId) {
			this.mName = pName;
			this.mId = pId;
			this.mChoices = new ArrayList<String>();
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return mName;
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return mId;
		}
		
		public void addChoice(String pChoice) {
			this.mChoices.add(pChoice);
		}
		
		public String[] getChoices() {
			return mChoices.toArray(new String[0]);
		}
		
	}
	
	/**
	 * Raw map from id string to PickList; a later list with the same id replaces an earlier one.
	 */
	private final Map mPickLists;
	
	public PickListManager() {
		mPickLists = new HashMap();
	}
	
	/**
	 * Returns null for an unknown id rather than an empty array; a known id gets a new array on
	 * each call.
	 */
	public String[] getChoices(String pPickListId) {
		String[] choices = null;
		PickList list = (PickList) mPickLists.get(pPickListId);
		if (list != null) {
			choices = list.getChoices();
		}
		return choices;
	}
	
	public void load(Document pDocument) {
		// getElementsByTagName matches descendants at any depth, here and for "name" and "choice"
		// below, so elements nested deeper inside a pick-list are also picked up.
		NodeList pickLists = pDocument.getDocumentElement().getElementsByTagName("pick-list");
		Element pickListElement = null;
		PickList list = null;
		for (int i = 0; i < pickLists.getLength(); i++) {
			pickListElement = (Element) pickLists.item(i);
			list = new PickList(XmlUtils.getText(pickListElement.getElementsByTagName("name")), pickListElement.getAttribute("id"));
			
			NodeList choices = pickListElement.getElementsByTagName("choice");
			for (int j = 0; j < choices.getLength(); j++) {
				list.addChoice(XmlUtils.getText(choices.item(j)));
			}
			mPickLists.put(list.getId(), list);
		}
	}
}
