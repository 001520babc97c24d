/*
 * Holds general data as an ordered list of standard name/value pairs, a list of image-info pairs,
 * and free-text notes keyed by location. The copy constructor, which clone also uses, clones each
 * pair in both lists and copies the notes map. As a result, the copy's lists and map are separate
 * from the source's.
 */
package com.obbelio.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class GeneralInformation  extends DataObject{

    private LinkedList<NameValuePair> mStandardData;
    private LinkedList<NameValuePair> mImagesInfo;
    private HashMap<String, String> _notes;


    public GeneralInformation()
    {
        mImagesInfo = new LinkedList<NameValuePair>();
        mStandardData = new LinkedList<>();
        _notes = new HashMap<>();
    }

    public GeneralInformation(GeneralInformation o)
    {
        super(o);
        mStandardData = new LinkedList<>();
        for (int i=0;i<o.mStandardData.size();i++)
        {
            mStandardData.add((NameValuePair)o.mStandardData.get(i).clone());
        }
        mImagesInfo = new LinkedList<NameValuePair>();
        for (int i=0;i<o.mImagesInfo.size();i++)
        {
            mImagesInfo.add((NameValuePair)o.mImagesInfo.get(i).clone());
        }
        // copy notes
        _notes = new HashMap<>();
        Iterator it = o.getNotesIterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = (Map.Entry)it.next();
            _notes.put(pairs.getKey(), pairs.getValue());
        }
    }

    /**
     * Returns the live list, so changes made by callers alter this object.
     */
    public LinkedList<NameValuePair> getImagesInfo() { return mImagesInfo; }

    @Override
    public Object clone()
    {
        return new GeneralInformation(this);
    }

    //-------------------------------------------------------------------------
    // standard data accessors
    //-------------------------------------------------------------------------
    public NameValuePair[] getStandardData() { return mStandardData.toArray(new NameValuePair[0]); }
    public NameValuePair getStandardData(int i) { return mStandardData.get(i); }
    /**
     * getStandardData() builds a new array over the same pair objects, and this setter keeps the
     * given pairs themselves, not clones.
     */
    public void setStandardData(NameValuePair[] pStandardData) {
        mStandardData.clear();
        for (int i=0;i<pStandardData.length;i++)
        {
            mStandardData.add(pStandardData[i]);
        }
    }
    public void setStandardData(int i, NameValuePair pData) { mStandardData.set(i,pData); }
    public void addStandardData(NameValuePair pData) { mStandardData.add(pData); }

    //-------------------------------------------------------------------------
    // dirty routines
    //-------------------------------------------------------------------------
    @Override
    public boolean isDirty()
    {
        // Dirtiness combines the base flag with the standard data pairs; images info and notes are
        // not consulted, and setDirty likewise reaches only the standard data.
        return super.isDirty() || isDirty(mStandardData);
    }
    @Override
    public void setDirty(boolean pDirty)  {
        super.setDirty(pDirty);
        setDirty(mStandardData, pDirty);
    }

    /**
     * An empty location is ignored, and a repeated location replaces the earlier note; a null
     * location throws NullPointerException.
     */
    public void addNote(String location, String note) {
        if(!location.equals(""))
            _notes.put(location, note);
    }

    /**
     * Missing locations read as an empty string.
     */
    public String getNote(String location) {
        return _notes.containsKey(location) ? _notes.get(location) : "";
    }

    public Iterator getNotesIterator() {
        return _notes.entrySet().iterator();
    }
}
