/*
 * Contract for panels that show an inspection item's standard notes and refresh their check boxes,
 * optionally from concatenated notes.
 */
package com.obbelio.ui;

import com.obbelio.data.BaseInspectionItem;

public interface IStandardNotesPanel
{
    void showStandardNotesForItem( BaseInspectionItem pItem );
    void refreshCheckBoxes();
    void refreshCheckBoxes( String pConcatenatedNotes );
}
