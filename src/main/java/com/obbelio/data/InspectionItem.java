package com.obbelio.data;

/**
 * Holds information about an inspection item.
 */
public class InspectionItem extends BaseInspectionItem
{
    public InspectionItem()
    {
    }

    public InspectionItem(InspectionItem o, boolean isFull)
    {
        super(o, isFull);
    }

    public Object clone()
    {
        return new InspectionItem(this, true);
    }

    /**
     * Copies with isFull set to false; the base class decides what that leaves out.
     */
    public Object lightClone()
    {
        return new InspectionItem(this, false);
    }
}
// vim : set ts=8 sts=4 sw=4 et :
