package com.obbelio.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog with OK and Cancel buttons at the bottom; subclasses put their content in the other areas
 * of the content pane. Pressing a button sets its flag, then calls the matching hook. Closing the
 * window otherwise leaves both flags false.
 */
public abstract class DefaultOkCancelDialog extends DefaultIQDialog {

    protected JButton okButton;

    private boolean okPressed;
    private boolean canceled;

    public DefaultOkCancelDialog(Frame pOwner, String pTitle, boolean pModal) {
        super(pOwner, pTitle, pModal);

        okButton = new JButton("OK");
        okButton.addActionListener(e -> {
            okPressed = true;
            canceled = false;
            actionPerformedOnOkButton(e);
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> {
            canceled = true;
            okPressed = false;
            actionPerformedOnCancelButton(e);
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    public JButton getOkButton() {
        return okButton;
    }

    public boolean isOkPressed() {
        return okPressed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Called after the OK flag is set. Hides the dialog; overriding methods hide it themselves.
     */
    protected void actionPerformedOnOkButton(ActionEvent e) {
        setVisible(false);
    }

    /**
     * Called after the cancel flag is set. Hides the dialog; overriding methods hide it themselves.
     */
    protected void actionPerformedOnCancelButton(ActionEvent e) {
        setVisible(false);
    }

    /**
     * Clears both flags, so they describe only this showing.
     */
    @Override
    public void display() {
        okPressed = false;
        canceled = false;
        super.display();
    }
}
