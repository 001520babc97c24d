/*
 * A dialog that holds only an indeterminate progress bar, sized to fit by pack; the caller decides
 * when to show and dispose of it.
 */
package com.obbelio.ui;

import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressDialog extends DefaultIQDialog 
{
    public ProgressDialog(Frame owner, String title, boolean modal) 
    {
        super(owner, title, modal);
        JProgressBar progressBar = new JProgressBar();
        JPanel progressPanel = new JPanel();
        progressBar.setIndeterminate(true);
        progressPanel.add(progressBar);
        add(progressPanel);
        pack();
    }
}
