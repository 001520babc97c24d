/*
 * An item type with no fields of its own; clone passes true and lightClone passes false to the
 * parent copy constructor, which decides how much of the item is copied.
 */
package com.obbelio.data;

public class PhotoCaptionItem extends BaseInspectionItem {
    public PhotoCaptionItem() {
    }
    
    public PhotoCaptionItem(PhotoCaptionItem o, boolean isFull) {
        super(o, isFull);
    }
    
    
    
    @Override
    public Object clone() {
        return new PhotoCaptionItem(this, true);
    }
    
    @Override
    public Object lightClone() {
        return new PhotoCaptionItem(this, false);
    }
}
