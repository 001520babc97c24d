/*
 * Measures the category and item names of an inspection in a base-14 font to size the two columns
 * of two summary tables: one for items in the safety state and one for unsat items. Each
 * StateSummaryColumnsWidths scans the inspection once in its constructor and afterwards only hands
 * out its widths as "<n>pt" strings. The no-argument FopInfo gives both tables fixed default
 * widths without measuring anything.
 */
package com.obbelio.data;

import org.apache.fop.apps.Fop;
import org.apache.fop.fonts.Font;
import org.apache.fop.fonts.FontInfo;
import org.apache.fop.fonts.FontSetup;
import org.apache.fop.fonts.FontTriplet;

public class FopInfo {

    public static class StateSummaryColumnsWidths {
        private static final int MAX_CATEGORY_AND_ITEM_LIMIT = 300;
        private static final int PADDING = 15;
        private int maxCategoryWidth;
        private int maxItemWidth;
        private Font font;

        /**
         * Sets fixed 150/150 defaults. No font is set, so getWidth must not be used on an instance
         * built this way.
         */
        public StateSummaryColumnsWidths(){
            maxCategoryWidth = 150;
            maxItemWidth = 150;
        }

        private int getWidth(String text){
            return font.getWordWidth(text);
        }

        /**
         * Only Category entries are scanned, and only items whose value equals stateValue count.
         * Their category name widths and item name widths feed two running maximums. With no
         * matching item, both widths end up as PADDING, which is 15.
         */
        public StateSummaryColumnsWidths(Inspection inspection, String stateValue, Font font) {
            this.font = font;
            this.maxCategoryWidth = 0;
            this.maxItemWidth = 0;
            for(BaseCategory baseCategory : inspection.getCategories()) {
                if(baseCategory instanceof Category) {
                    int categoryWidth = getWidth(baseCategory.getName());
                    InspectionItem[] items = ((Category) baseCategory).getInspectionItems();
                    for(int j = 0; j < items.length; j++) {
                        InspectionItem item = items[j];
                        if(item.getValue().equals(stateValue)) {
                            if(categoryWidth > maxCategoryWidth) {
                                maxCategoryWidth = categoryWidth;
                            }
                            int itemWidth = getWidth(item.getName());
                            if(itemWidth > maxItemWidth) {
                                maxItemWidth = itemWidth;
                            }
                        }
                    }
                }
            }
            maxCategoryWidth += PADDING;
            maxItemWidth += PADDING;
            int sumWidth = maxCategoryWidth + maxItemWidth;
            // Shrinks both columns in proportion so they fit within 300, truncating by integer
            // division: 215 and 160 (sum 375) become 172 and 128.
            if(sumWidth > MAX_CATEGORY_AND_ITEM_LIMIT) {
                maxCategoryWidth = maxCategoryWidth * MAX_CATEGORY_AND_ITEM_LIMIT / sumWidth;
                maxItemWidth = maxItemWidth * MAX_CATEGORY_AND_ITEM_LIMIT / sumWidth;
            } else if (sumWidth == 0) {
                maxCategoryWidth = 150;
                maxItemWidth = 150;
            }
        }

        public String getMaxCategoryWidth() {
            return "" + maxCategoryWidth + "pt";
        }

        public String getMaxItemWidth() {
            return "" + maxItemWidth + "pt";
        }
    }

    private StateSummaryColumnsWidths safetyWidths;
    private StateSummaryColumnsWidths unsatWidths;
    public StateSummaryColumnsWidths getSafety() {
        return safetyWidths;
    }

    public StateSummaryColumnsWidths getUnsat() {
        return unsatWidths;
    }

    public FopInfo() {
        safetyWidths = new StateSummaryColumnsWidths();
        unsatWidths = new StateSummaryColumnsWidths();
    }

    /**
     * Builds base-14 fonts with kerning as set in fop's font manager, and measures in Helvetica at
     * normal weight and size 13.
     */
    public FopInfo(Inspection inspection, Fop fop) {
        FontInfo fontInfo = new FontInfo();
        FontSetup.setup(fontInfo, null, null, fop.getUserAgent().getFontManager().isBase14KerningEnabled());
        FontTriplet triplet = new FontTriplet("Helvetica", "normal", 400);
        Font font = fontInfo.getFontInstance(triplet, 13);

        // The safety state feeds the safety table and the unsat state feeds the unsat table.
        safetyWidths = new StateSummaryColumnsWidths(inspection, ItemStates.VALUES[ItemStates.SAFETY], font);
        unsatWidths = new StateSummaryColumnsWidths(inspection, ItemStates.VALUES[ItemStates.UNSAT], font);
    }
}
