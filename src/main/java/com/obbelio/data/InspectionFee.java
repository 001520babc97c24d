package com.obbelio.data;

/**
 * The list of fee line items of an inspection.
 */
public class InspectionFee extends DataObject
{
    /**
     * Pairs of name and default fee, so the length must stay even. Nine pairs give nine line
     * items.
     */
    private static Object[] GENERIC_INSPECTION_FEE_LINE_ITEMS = {
        "Inspection", new Float(250),
        "Termite", new Float(0),
        "Radon", new Float(75),
        "Well Stress", new Float(40),
        "Water Test", new Float(50),
        "Lead", new Float(0),
        "Pool", new Float(0),
        "Hot Tub", new Float(0),
        "Barn / Outdbuilding", new Float(75)
    };

    private InspectionFeeLineItem[]                   mFees;

    /**
     * Creates the fee with the generic line items.
     */
    public InspectionFee()
    {
        // Every generic item starts not included, so the total of a new fee object is 0.
        mFees = new InspectionFeeLineItem[GENERIC_INSPECTION_FEE_LINE_ITEMS.length / 2];
        for (int i = 0; i < GENERIC_INSPECTION_FEE_LINE_ITEMS.length; i += 2)
        {
            mFees[i / 2] = new InspectionFeeLineItem((String) GENERIC_INSPECTION_FEE_LINE_ITEMS[i],
                    ((Float) GENERIC_INSPECTION_FEE_LINE_ITEMS[i + 1]).floatValue());
        }
    }

    /**
     * Clone constructor.
     * @param o InspectionFee to be cloned.
     */
    public InspectionFee(InspectionFee o)
    {
        super(o);
        // Deep copy: each line item is cloned, so editing the copy leaves the source unchanged.
        mFees = new InspectionFeeLineItem[o.mFees.length];
        for (int i = 0; i < o.mFees.length; i++)
        {
            mFees[i] = (InspectionFeeLineItem) o.mFees[i].clone();
        }
    }

    /**
     * Creates the copy of this Inspection Fee object.
     * @return a copy of this fee object.
     */
    public Object clone()
    {
        return new InspectionFee(this);
    }

    /**
     * Returns the array of fee items.
     * @return the array of fee items.
     */
    public InspectionFeeLineItem[] getFees()
    {
        // Returns the live array; changes to its items change this fee.
        return mFees;
    }

    /**
     * Returns a fee item on the spec. position.
     * @param i The index of the fee item.
     * @return a fee item on the spec. position.
     */
    public InspectionFeeLineItem getFees(int i)
    {
        return mFees[i];
    }

    /**
     * Set the array of fee items.
     * @param pFees The array of fee items to be set.
     */
    public void setFees(InspectionFeeLineItem[] pFees)
    {
        mFees = pFees;
    }

    /**
     * Set a fee item on the position.
     * @param i The index of the fee item.
     * @param pFee The fee item to be set.
     */
    public void setFees(int i, InspectionFeeLineItem pFee)
    {
        mFees[i] = pFee;
    }

    /**
     * Returns the total fee of the included fee items.
     * @return the total fee of the included fee items.
     */
    public float getTotalFee()
    {
        float totalFee = 0;
        for (int i = 0; i < mFees.length; i++)
        {
            if (mFees[i].isIncluded())
            {
                totalFee += mFees[i].getFee();
            }
        }
        return totalFee;
    }
}

// vim : set ts=4 sts=4 sw=4 et :
