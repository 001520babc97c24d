/*
 * Builds a plain-text summary of an inspection's safety items. It walks the categories, keeps only
 * Category instances, and for each item whose value equals the "safety" string it writes the
 * category name once, followed by one indented line per matching item. A heading is prepended only
 * when something was written, so an inspection with no safety items yields an empty string.
 */
package com.obbelio.data;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemUnsafeStrategy implements SummaryStrategy, Serializable{

	private static final Log log = LogFactory.getLog(ItemUnsafeStrategy.class);
	public ItemUnsafeStrategy(){
		//Do Nothing
	}
	/**
	 * This finds all items with values equal to "safety"
	 */
	@Override
	public String generateSummary(Inspection pInspection) {
		StringBuffer buffer = new StringBuffer();
		for(BaseCategory baseCategory: pInspection.getCategories()) {
			if(baseCategory instanceof Category) {	
				Category category = (Category) baseCategory;
				// Reset for each category, so a category name appears at most once, and only above
				// its first safety item.
				boolean categoryTitleWritten = false;
				InspectionItem items[] = category.getInspectionItems();
				for(int j = 0; j < items.length; j++) {
					InspectionItem item = items[j];
					// Exact, case-sensitive match against VALUES[SAFETY]; a null item value would
					// throw here.
					if(item.getValue().equals(ItemStates.VALUES[ItemStates.SAFETY])) {
						if(!categoryTitleWritten) {
							//first item in category which has safety item 
							categoryTitleWritten = true;
							buffer.append(baseCategory.getName());
							buffer.append("\n");
						}
						/*
						 *  Line format:
						 * 		[Label] : [Item Name]; [Note]
						 */
						buffer.append("   ");
						buffer.append(item.getLabel());
						buffer.append(" : ");
						buffer.append(item.getName());
						buffer.append("; ");
						buffer.append(item.getNote());
						buffer.append("\n");
					}
				}
			}
		}
		log.trace("summary looks like this : " + buffer);
		
		// The heading is inserted after the loop, so it never appears in an otherwise empty
		// result.
		if(buffer.length() > 0) {
			buffer.insert(0, "The following items have been identified as a safety concern.\n");
		}
		return buffer.toString();
	}

}
