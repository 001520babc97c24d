/*
 * Holds one selected object for the whole application, reached through instance(). Setting it
 * fires a "selected_object" property change from the old value to the new one. Listeners are
 * registered only for that property name.
 */
package com.obbelio.ui;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

public class SelectionManager
{
    public static final String SELECTION = "selected_object";
    private static SelectionManager _instance = null;

    private Object mSelectedObject;
    private SwingPropertyChangeSupport mSwingPropertyChangeSupport;
    
    private boolean debug = false;
    
    /**
     * Creates the instance on the first call and returns the same one from then on.
     */
    public static SelectionManager instance()
    {
        if( _instance == null )
        {
            _instance = new SelectionManager();
        }

        return( _instance );
    }

    private SelectionManager()
    {
        // Built with the one-argument constructor, so events are delivered on the thread that
        // calls setSelectedObject.
        mSwingPropertyChangeSupport = new SwingPropertyChangeSupport(this);
    }

    public Object getSelectedObject()
    {
        return mSelectedObject;
    }

    /**
     * The change event is skipped when the old and new values are equal and non-null, so setting
     * the same object again notifies no one.
     */
    public void setSelectedObject( Object pSelectedObject )
    {
        Object previousSelection;
        previousSelection = mSelectedObject;
        mSelectedObject = pSelectedObject;
        
        if (debug)
        {
        	System.out.println("selection changing from : " + previousSelection + " : to : " + mSelectedObject);
        }
        
        mSwingPropertyChangeSupport.firePropertyChange( SELECTION, previousSelection,
                                                        mSelectedObject );
    }

    public void addPropertyChangeListener( PropertyChangeListener pListener )
    {
        mSwingPropertyChangeSupport.addPropertyChangeListener( SELECTION, pListener );
    }

    public void removePropertyChangeListener( PropertyChangeListener pListener )
    {
        mSwingPropertyChangeSupport.removePropertyChangeListener( SELECTION, pListener );
    }
}
