/*
 * Builds the main toolbar from shared actions plus a text-wrap toggle, and listens to the
 * EventManager singleton for changes of the current inspection. The toggle's icon is kept in step
 * with the "text.wrap.enabled" property by an anonymous listener. Buttons in mSummaryPageButtons
 * carry AddToSummaryAction instances, each subscribed to "selected.text". When the current
 * inspection is replaced or cleared, removeAddToSummary unsubscribes those actions and takes their
 * buttons off the bar.
 */
package com.obbelio.ui;

import com.obbelio.actions.ActionManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.Summary;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class IQToolBar extends JToolBar implements PropertyChangeListener
{
    /**
     * Raw list whose elements must be JButtons carrying an AddToSummaryAction; removeAddToSummary
     * casts on that assumption and would throw ClassCastException otherwise.
     */
    private final List mSummaryPageButtons;
  
    public IQToolBar()
    {
        // JToolBar.add(Action) returns the button it created, which lets the tooltip be set per
        // button.
        AbstractButton button = add( ActionManager.instance().getAction( "com.obbelio.actions.NewInspectionAction2" ));
        button.setToolTipText( "New Inspection" );
        
        addSeparator();
        button = add( ActionManager.instance().getAction( "com.obbelio.actions.OpenInspectionAction" ));
        button.setToolTipText( "Open" );

        addSeparator();
        button = add( ActionManager.instance().getAction( "com.obbelio.actions.SaveInspectionAction" ));
        button.setToolTipText( "Save" );
        button = add( ActionManager.instance().getAction( "com.obbelio.actions.SaveInspectionAsAction" ));
        button.setToolTipText( "Save As ..." );
        button = add( ActionManager.instance().getAction( "com.obbelio.actions.StoreInspectionAction" ));
        button.setToolTipText( "Store to DB" );

        addSeparator();
        button = add( ActionManager.instance().getAction( "com.obbelio.actions.CreatePDFAction" ));
        button.setToolTipText( "Create PDF" );
        button = add( ActionManager.instance().getAction( "com.obbelio.actions.CreateProofPdfAction" ));
        button.setToolTipText( "Create Proof PDF" );
        
        addSeparator();
        button = add( ActionManager.instance().getAction( "com.obbelio.actions.FindNextAction" ));
        button.setToolTipText( "Find next missed" );
        
        addSeparator();

        // Add text wrap toggling
        JToggleButton textWrapButton = new JToggleButton(  );

        textWrapButton.setHideActionText( true );
        // setAction copies the icon and tooltip from the action, so both are set afterwards to
        // avoid being overwritten.
        textWrapButton.setAction( ActionManager.instance().getAction( "com.obbelio.actions.ToggleTextWrapAction" ));
        textWrapButton.setToolTipText( "Toggle text wrap" );
        // Picks "TextWrapOn" or "TextWrapOff" from the current wrap state and scales it by the
        // custom application scale.
        textWrapButton.setIcon(
                IQApp.scaleImageIcon(
                        IconManager.getIcon( 
                                EventManager.instance().isWrapTextEnabled() ? 
                                        "TextWrapOn" : "TextWrapOff"),
                        SettingsStorage.instance().getCustomApplicationScale()) 
        );
        // Selection is set once from the current state; the listener below updates only the icon.
        textWrapButton.setSelected(EventManager.instance().isWrapTextEnabled());
        
        EventManager.instance().addPropertyChangeListener(
            "text.wrap.enabled", 
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent pEvent) {
                    textWrapButton.setIcon( 
                            IQApp.scaleImageIcon(IconManager.getIcon( 
                                    EventManager.instance().isWrapTextEnabled() ? 
                                            "TextWrapOn" : "TextWrapOff" ),
                                    SettingsStorage.instance().getCustomApplicationScale())
                    );
                }
            });
        
        add(textWrapButton);
        
        addSeparator();

        // Buttons for adding text to summaries
        mSummaryPageButtons = new LinkedList();

        // Listen to inspection changes
        EventManager.instance().addPropertyChangeListener( "current.inspection", this );
    }

    @Override
    public void propertyChange(final PropertyChangeEvent pPropertyChangeEvent)
    {
        // Current inspection changed
        if( pPropertyChangeEvent.getPropertyName().equals(  "current.inspection" )) {

            // Remove old
            final Inspection oldInspection = (Inspection)pPropertyChangeEvent.getOldValue();
            if( oldInspection != null ) {
                removeAddToSummary();
            }

            final Inspection inspection = (Inspection)pPropertyChangeEvent.getNewValue();

            // No inspection
            if( inspection == null ) {
                removeAddToSummary();
            }
        }
    }

    /**
     * Each action is unsubscribed before its button is removed, so the EventManager keeps no
     * listener for a button that is gone. The list is cleared only after the loop, so it is not
     * changed while being iterated.
     */
    private void removeAddToSummary()
    {
        final Iterator i = mSummaryPageButtons.iterator();
        while( i.hasNext() ) {
            final JButton button = (JButton)i.next();
            final AddToSummaryAction action = (AddToSummaryAction)button.getAction();
            action.cleanUp();
            remove( button );
        }

        mSummaryPageButtons.clear();
    }
    
    /**
     * Appends the current text selection to one Summary. It starts disabled and is enabled only
     * while the latest "selected.text" value is non-empty.
     */
    private class AddToSummaryAction extends AbstractAction implements PropertyChangeListener
    {
        private final Summary mSummary;

        public AddToSummaryAction( Summary pSummary )
        {
            mSummary = pSummary;
            EventManager.instance().addPropertyChangeListener( "selected.text", this );
            setEnabled( false );
        }

        @Override
        public void actionPerformed(ActionEvent pEvent)
        {
            // Appends the selection followed by a newline; a selection of "Roof leaks" appends
            // "Roof leaks\n".
            mSummary.appendText( EventManager.instance().getSelectedText() + "\n" );
        }

        @Override
        public void propertyChange(PropertyChangeEvent pPropertyChangeEvent)
        {
            // Both null and the empty string disable the action.
            final String selectedText = (String)pPropertyChangeEvent.getNewValue();
            setEnabled( selectedText != null && selectedText.length() > 0 );
        }

        /**
         * Must be called before the action is dropped, otherwise the EventManager still holds it
         * as a listener.
         */
        public void cleanUp()
        {
            EventManager.instance().removePropertyChangeListener( "selected.text", this );
        }

        @Override
        public String toString()
        {
            // Gives a readable label naming the summary.
            return "Add to summary '" + mSummary.getName() + "'";
        }
    }
}
