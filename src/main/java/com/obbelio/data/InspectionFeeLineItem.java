package com.obbelio.data;

/**
 * A single named fee of an inspection.
 */
public class InspectionFeeLineItem extends DataObject
{
    /**
     * New items are not included until setIncluded(true).
     */
    private boolean                                   mIncluded = false;
    private String                                    mName = "";
    private float                                     mFee = 0;

    /**
     * Creates an empty fee line item.
     */
    public InspectionFeeLineItem()
    {
        // Goes through the setters, so this item gets the same name and fee checks as any other.
        this("", 0);
    }

    /**
     * Creates a copy of the InspectionFeeLineItem.
     * @param ifli InspectionFeeLineItem to be cloned.
     */
    public InspectionFeeLineItem(InspectionFeeLineItem ifli)
    {
        super(ifli);
        mIncluded = ifli.mIncluded;
        mName = new String(ifli.mName);
        mFee = ifli.mFee;
    }

    /**
     * Constructor of InspectionFeeLineItem which sets the fee name and fee.
     * @param pName The name of fee.
     * @param pFee The fee.
     */
    public InspectionFeeLineItem(String pName, float pFee)
    {
        setName(pName);
        setFee(pFee);
    }

    /**
     * Creates a copy of the fee line item.
     * @return a copy of the fee line item.
     */
    public Object clone()
    {
        return new InspectionFeeLineItem(this);
    }

    /**
     * Returns true if this fee has been enabled to include in the total fee.
     * @return true if this fee has been enabled.
     */
    public boolean isIncluded()
    {
        return mIncluded;
    }

    /**
     * Set the including flag of this fee.
     * @param pIncluded Whether this fee is included in the total fee.
     */
    public void setIncluded(boolean pIncluded)
    {
        updateDirty(mIncluded != pIncluded);
        mIncluded = pIncluded;
    }

    /**
     * Returns the name of this fee.
     * @return the name of this fee.
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Set the name of this fee.
     * @param pName The name of this fee.
     */
    public void setName(String pName)
    {
        // A null name is stored as "ERROR" rather than null.
        mName = (pName == null) ? "ERROR" : pName;
    }

    /**
     * Returns the fee.
     * @return the fee.
     */
    public float getFee()
    {
        return mFee;
    }

    /**
     * Set the fee.
     * @param pFee The fee.
     */
    public void setFee(float pFee)
    {
        updateDirty(mFee != pFee);
        mFee = pFee;
    }
}

// vim : set ts=4 sts=4 sw=4 et :
