/*
 * Builds a popup menu titled "Standard Notes" holding a Close item, whose listener hides the menu,
 * and four fixed check-box items; those check items have no listeners, so ticking them changes
 * only their own state.
 */
package com.obbelio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class StandardNotesPopup
    extends JPopupMenu
{

    public StandardNotesPopup()
    {
        super("Standard Notes");
        JMenuItem cancel = add(new JMenuItem("Close"));
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                StandardNotesPopup.this.setVisible(false);
            }
        });

        add(new JCheckBoxMenuItem("Some note text 1"));
        add(new JCheckBoxMenuItem("Some note text 2"));
        add(new JCheckBoxMenuItem("Some note text 3"));
        add(new JCheckBoxMenuItem("Some note text 4"));
    }
}
