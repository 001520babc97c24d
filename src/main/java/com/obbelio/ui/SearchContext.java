/*
 * A search cursor over the category panels that are direct children of the inspection panel. It
 * finds items that are accessible but still have an empty value. first and next move the cursor in
 * component order and then item order, highlight selects the found panel and item, and isValid
 * says whether the cursor points at an item.
 */
package com.obbelio.ui;

import com.obbelio.data.InspectionItem;

import java.awt.Component;

public class SearchContext 
{
	private CategoryPanelBase categoryPanel;
	private InspectionItem item;
	private boolean isValid = false;
	
	/**
	 * An item matches when it is accessible and its value is the empty string.
	 */
	public boolean isMatched(InspectionItem item)
	{
		return !item.isInaccessible() && item.getValue().isEmpty();
	}
	
	public SearchContext()
	{
		
	}
	
	public boolean isValid()
	{
		return isValid; 
	}
	
	public CategoryPanelBase categoryPanel()
	{
		return categoryPanel;
	}
	
	public InspectionItem item()
	{
		return item;
	}
	
	/**
	 * Returns at the first match. If there is none, isValid becomes false and categoryPanel is
	 * left at the last panel scanned.
	 */
	public void first()
	{
		Component[] components = IQApp.instance().getInspectionPanel().getComponents();
		
		for (int i=0; i<components.length; i++)
		{
			if (components[i] instanceof CategoryPanelBase)
			{
				categoryPanel = (CategoryPanelBase)components[i];
				InspectionItem[] items = categoryPanel.getCategory().getInspectionItems();
				for (int j=0; j<items.length; j++)
				{
					if (	isMatched(items[j])
						)
					{
						item = items[j];
						isValid = true;
						return;
					}
				}
			}
		}
		
		isValid = false;
	}
	
	/**
	 * Resumes in the current panel after the current item, then continues into later category
	 * panels. If nothing follows, if the current item is no longer in its panel, or if the cursor
	 * is invalid, it wraps to first(), so after the last match it finds the first one again.
	 */
	public void next()
	{
		if (isValid)
		{
			boolean isAfter = false;
			Component[] components = IQApp.instance().getInspectionPanel().getComponents();
			
			for (int i=0; i<components.length; i++)
			{
				// isAfter becomes true only once the current item has been passed, so earlier
				// panels other than the current one are skipped.
				if (	components[i] == categoryPanel
					||	(
							isAfter 
						&&				
							components[i] instanceof CategoryPanelBase
						)
					)
				{
					CategoryPanelBase currentPanel = (CategoryPanelBase)components[i];
					
					InspectionItem[] items = currentPanel.getCategory().getInspectionItems();
					for (int j=0; j<items.length; j++)
					{
						if (items[j] == item)
						{
							isAfter = true;
						}
						else
						if (
								isAfter
							&&	
								isMatched(items[j])
							)
						{
							categoryPanel = currentPanel;
							item = items[j];
							return;
						}
					}
				}
			}
		}
		
		first();
	}
	
	public void unhighlight()
	{
		if (isValid)
		{
			categoryPanel.unhighlightMissedItem(item);
		}
	}
	
	public void highlight()
	{
		if (isValid)
		{
			InspectionPanel inspectionPanel = IQApp.instance().getInspectionPanel();
			// The panel may have left the inspection panel since it was found; an index of -1, or
			// an exception while highlighting, marks the cursor invalid.
			int index = inspectionPanel.indexOfComponent(categoryPanel);
			if (index >= 0)
			{
				inspectionPanel.setSelectedIndex(index);
				try
				{
					categoryPanel.highlightMissedItem(item);
					categoryPanel.setSelectedItem(item);
					
					return;
				}
				catch (Exception ex) {}
			}
			isValid = false;
		}
	}
}
