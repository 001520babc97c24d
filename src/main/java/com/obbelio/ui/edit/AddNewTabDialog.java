/*
 * Builds a modal dialog that asks for a new tab's name and its type, Category or Custom. The
 * constructor stacks four rows vertically: a label, the name field, a label and the type combo
 * box, and fixes the sizes through the settings scaling helpers. The OK and Cancel handlers record
 * the choice and hide the dialog. After the dialog closes, the caller reads isOk, the name and the
 * type.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.DefaultOkCancelDialog;
import com.obbelio.ui.IQApp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AddNewTabDialog extends DefaultOkCancelDialog {
    /**
     * Stays false unless OK was pressed, so closing the dialog any other way reads as cancelled.
     */
    private boolean mOk = false;
    private final JTextField tabName = new JTextField();
    private final JLabel tabLabel = new JLabel("Enter tab name:", SwingConstants.LEFT);
    private final JLabel tabLabelType = new JLabel("Select tab type:", SwingConstants.LEFT);
    private final JComboBox tabType = new JComboBox();

    /**
     * Both labels are the combo box items, and isCategoryTypeSelected compares the selection
     * against the Category value.
     */
    final static public String category = "Category";
    final static public String custom = "Custom";

    public AddNewTabDialog() {
        super(IQApp.instance(), "Enter tab name", true);
        SettingsStorage ss = SettingsStorage.instance();
        // Sizes are given in unscaled units and converted by the settings scale factor.
        super.setSize(ss.scaledDimension(250, 180));
        JComponent pane = (JComponent) getContentPane();
        int height = 20;
        JComponent tabBox = new Box(BoxLayout.Y_AXIS);

        JComponent tabLabelPane = new Box(BoxLayout.X_AXIS);
        tabLabelPane.add(Box.createHorizontalStrut(ss.scaled(10)));
        tabLabelPane.add(tabLabel);
        // This unscaled strut gives each row a minimum height of 20 pixels whatever the scale.
        tabLabelPane.add(Box.createVerticalStrut(20));
        tabLabelPane.add(Box.createHorizontalGlue());
        tabLabelPane.add(Box.createVerticalGlue());
        tabBox.add(tabLabelPane);

        JComponent tabNamePane = new Box(BoxLayout.X_AXIS);
        tabNamePane.add(Box.createHorizontalStrut(ss.scaled(10)));
        tabNamePane.add(tabName);
        tabNamePane.add(Box.createVerticalStrut(20));
        tabNamePane.add(Box.createHorizontalGlue());
        tabNamePane.add(Box.createVerticalGlue());
        // Minimum, preferred and maximum are all set alike, so BoxLayout keeps the field at a
        // fixed 200 by 20 scaled size instead of stretching it.
        tabName.setMaximumSize(ss.scaledDimension(200, height));
        tabName.setPreferredSize(ss.scaledDimension(200, height));
        tabName.setMinimumSize(ss.scaledDimension(200, height));
        tabBox.add(tabNamePane);

        JComponent tabLabelTypePane = new Box(BoxLayout.X_AXIS);
        tabLabelTypePane.add(Box.createHorizontalStrut(ss.scaled(10)));
        tabLabelTypePane.add(tabLabelType);
        tabLabelTypePane.add(Box.createVerticalStrut(20));
        tabLabelTypePane.add(Box.createHorizontalGlue());
        tabLabelTypePane.add(Box.createVerticalGlue());
        tabBox.add(tabLabelTypePane);

        JComponent tabComboBoxPane = new Box(BoxLayout.X_AXIS);
        tabComboBoxPane.add(Box.createHorizontalStrut(ss.scaled(10)));
        tabComboBoxPane.add(tabType);
        tabComboBoxPane.add(Box.createVerticalStrut(20));
        tabComboBoxPane.add(Box.createHorizontalGlue());
        tabComboBoxPane.add(Box.createVerticalGlue());
        tabType.addItem(category);
        tabType.addItem(custom);
        tabType.setMaximumSize(ss.scaledDimension(200, height));
        tabType.setPreferredSize(ss.scaledDimension(200, height));
        tabType.setMinimumSize(ss.scaledDimension(200, height));
        tabBox.add(tabComboBoxPane);

        // Placed WEST, so the rows keep their preferred width instead of filling the dialog.
        pane.add(tabBox, BorderLayout.WEST);
    }
    public final boolean isOk(){
        return mOk;
    }
    public final String getTabName(){
        return tabName.getText();
    }
    public final String getTabType(){
        return (String)tabType.getSelectedItem();
    }
    public final boolean isCategoryTypeSelected(){
        // A cancelled dialog gives false even when Category is selected; for example, Category
        // with Cancel gives false, while Category with OK gives true.
        if(isOk() && tabType.getSelectedItem().equals(category))return true;
        return false;
    }
    @Override
    protected void actionPerformedOnCancelButton(ActionEvent e) {
        // The flag is set before hiding, because for a modal dialog hiding it returns control to
        // the caller, which then reads the flag.
        mOk = false;
        setVisible(false);
    }
    @Override
    protected void actionPerformedOnOkButton(ActionEvent e) {
        mOk = true;
        setVisible(false);
    }
}
