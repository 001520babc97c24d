package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Class WindowSizeDialog shows an input window to let the user provide a specific window
 * size.
 */
public class WindowSizeDialog extends DefaultOkCancelDialog
{

    //**********************************************************************************************
    // Inner Classes
    //**********************************************************************************************

    /**
     * The listener that triggers a refresh when the user checks or unchecks the use default check
     * box
     * 
     */
    private class UseDefaultListener implements ItemListener
    {

        @Override
        public void itemStateChanged( ItemEvent e )
        {
            // Also runs when fillUi sets the check box, but only if its state changes.
            refreshEnabled();
        }

    }

    //**********************************************************************************************
    // Private Members
    //**********************************************************************************************

    private final static String widthErrorMsg = "Please enter window width in pixels"; //$NON-NLS-1$
    private final static String heightErrorMsg = "Please enter window height in pixels"; //$NON-NLS-1$

    private JCheckBox           useDefault;
    private JTextField          width;
    private JTextField          height;

    //**********************************************************************************************
    // Constructor and Helpers
    //**********************************************************************************************

    /**
     * Instantiates a new window size dialog.
     * 
     */
    public WindowSizeDialog()
    {
        // Modal, so the caller blocks until OK or Cancel hides the dialog.
        super( IQApp.instance(), "IQ6000 window size", true ); //$NON-NLS-1$

        JPanel content = new JPanel( new GridBagLayout() );

        SettingsStorage ss = SettingsStorage.instance();

        JLabel textLabel = new JLabel( "Please choose IQ6000 window size:" ); //$NON-NLS-1$
        content.add( textLabel, new GridBagConstraints( 0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets( 10, 5, 0, 10 ), 0, 0 ) );

        useDefault = new JCheckBox( "Use default" ); //$NON-NLS-1$
        useDefault.addItemListener( new UseDefaultListener() );

        content.add( useDefault, new GridBagConstraints( 0, 1, 2, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets( 10, 5, 0, 10 ), 0, 0 ) );

        JLabel widthLabel = new JLabel( "Width (px) :" ); //$NON-NLS-1$
        content.add( widthLabel, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets( 5, 10, 0, 0 ), 0, 0 ) );

        width = new JTextField();
        width.setPreferredSize( ss.scaledDimension( 150, 20 ) );
        width.setMinimumSize( ss.scaledDimension( 150, 20 ) );

        JLabel heightLabel = new JLabel( "Height (px) :" ); //$NON-NLS-1$
        content.add( heightLabel, new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets( 10, 5, 0, 10 ), 0, 0 ) );

        height = new JTextField();
        height.setPreferredSize( ss.scaledDimension( 150, 20 ) );
        height.setMinimumSize( ss.scaledDimension( 150, 20 ) );


        content.add( width, new GridBagConstraints( 1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 10 ), 0, 0 ) );

        content.add( height, new GridBagConstraints( 1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 10 ), 0, 0 ) );

        content.add( new JPanel(), new GridBagConstraints( 0, 4, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 10, 0 ),
                0, 0 ) );

        getContentPane().add( content, BorderLayout.NORTH );

        // Sized from the preferred size after all components are added, so the fixed,
        // non-resizable dialog fits them.
        setMinimumSize( getPreferredSize() );
        setSize( getPreferredSize() );
        setResizable( false );

        fillUi();
    }

    /**
     * Fill ui with existing window size setting from user preferences
     * 
     */
    private void fillUi()
    {
        SettingsStorage settings = SettingsStorage.instance();

        useDefault.setSelected( settings.isUseDefaultWindowSize() );
        // The custom size is shown even when the default is used, so it is kept if the user
        // unchecks the box.
        width.setText( String.valueOf( settings.getCustomWidth() ) );
        height.setText( String.valueOf( settings.getCustomHeight() ) );

        // Called directly because setSelected fires no ItemEvent when the state does not change.
        refreshEnabled();
    }

    /**
     * Sets data from components to the user preferences object
     * 
     */
    private void setFromUi()
    {
        SettingsStorage settings = SettingsStorage.instance();

        settings.setUseDefaultWindowSize( useDefault.isSelected() );
        // Safe to parse only after checkData has passed. Both values are stored even when the
        // default size is selected.
        settings.setCustomWidth( Integer.parseInt( width.getText() ) );
        settings.setCustomHeight( Integer.parseInt( height.getText() ) );

    }

    /**
     * Performs data validation
     * 
     * @return true if data is valid otherwise false
     */
    private boolean checkData()
    {
        // Both fields are checked even when they are disabled. Short-circuiting shows at most one
        // message, and the width message comes first.
        return validateInt( width.getText(), widthErrorMsg )
               && validateInt( height.getText(), heightErrorMsg );

    }

    /**
     * Check that the provided string parses as a non-negative integer, showing the error message
     * otherwise
     * 
     * @param data data to be parsed
     * @param errorMsg the error message
     * @return true if non-negative integer, false otherwise
     */
    private boolean validateInt( String data, String errorMsg )
    {

        try
        {
            // Accepts zero and up. "-1", "abc", "" and " 800" are all rejected, since parseInt
            // does not trim.
            if( Integer.parseInt( data ) >= 0 )
            {
                return true;
            }
            else
            {
                JOptionPane.showMessageDialog( this, errorMsg );
                return false;
            }
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog( this, errorMsg );
            return false;
        }

    }

    /**
     * Call back for the OK button. Will sets data to the user preferences if it is valid.
     * 
     * @param e action event
     */
    @Override
    protected void actionPerformedOnOkButton( ActionEvent e )
    {
        if( this.checkData() )
        {
            // Settings are stored before IQApp.setWindowSize runs, so the new values are already
            // in SettingsStorage when it is called. Invalid input keeps the dialog open.
            setFromUi();
            setVisible( false );
            IQApp.setWindowSize();
        }
    }

    /**
     * Call back for the Cancel button. Just closes the window.
     * 
     * @param e action event
     */
    @Override
    protected void actionPerformedOnCancelButton( ActionEvent e )
    {
        // Leaves SettingsStorage untouched; the field text stays as edited until fillUi runs
        // again.
        setVisible( false );
    }

    /**
     * Refresh enabled state of the window size inputs.
     */
    private void refreshEnabled()
    {
        // Disabled fields keep their text, so toggling the box loses no input.
        width.setEnabled( !useDefault.isSelected() );
        height.setEnabled( !useDefault.isSelected() );

    }
}
