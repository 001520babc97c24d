/*
 * Contract for a panel holding an image editor: switch between editor and report tabs, and expose
 * a caption and a notes panel.
 */
package com.obbelio.ui;

import javax.swing.JPanel;

public interface ImageEditorHoldingPanel
{
    public abstract void showEditorTab();
    
    public abstract void showReportTab();
    
    public abstract String getCategoryCaption();
    
    public abstract JPanel getPhotoInspectionNotesPanel();
}
