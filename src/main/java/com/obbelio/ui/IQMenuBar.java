/*
 * Builds the application's menu bar from actions looked up by class name in the ActionManager
 * singleton, adding File, Template, Edit and Spell check menus in that order. The Options entry is
 * placed either at the top of File or next to the window-size entry, depending on the custom
 * application scale. Only the Edit menu is kept in a field, because setEditMenus and
 * refreshEditMenu rebuild its items after construction, always starting from the edit-mode toggle.
 */
package com.obbelio.ui;

import com.obbelio.actions.ActionManager;
import com.obbelio.data.SettingsStorage;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public final class IQMenuBar extends JMenuBar
{
    /**
     * Held as a field, unlike the other menus, so that its items can be rebuilt after the bar is
     * shown.
     */
    private final JMenu editMenu = new JMenu("Edit");

    public IQMenuBar()
    {
        JMenu mainMenu = add(new JMenu("File"));


        // On large scales the options entry goes to the top of the menu
        if (SettingsStorage.instance().getCustomApplicationScale() > 2.0){
            mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.OptionsAction" ));
            mainMenu.addSeparator();
        }

        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.NewInspectionAction2" ));
        mainMenu.addSeparator();
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.OpenInspectionAction" ));
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.SaveInspectionAction" ));
        // A JMenu built from an Action takes its text from that action; the submenu groups the two
        // save-as variants below it.
        JMenu saveAsMenu = new JMenu(ActionManager.instance().getAction( "com.obbelio.actions.SaveAsMenuItemAction" ));
        mainMenu.add(saveAsMenu);
        saveAsMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.SaveInspectionAsAction" ));
        saveAsMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.SaveAsTemplateAction" ));
        mainMenu.add(saveAsMenu);
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.StoreInspectionAction" ));
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.CloseInspectionAction" ));

        mainMenu.addSeparator();
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.CreatePDFAction" ));
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.CreateProofPdfAction" ));
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.PrintAction" ));
        mainMenu.addSeparator();

        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.HyperlinksLibraryAction" ));
        mainMenu.addSeparator();
        mainMenu.add( ActionManager.instance().getAction( "com.obbelio.actions.WindowSizeAction" ));
        // This test is the exact complement of the one at the top, so Options is added once: a
        // scale of 2.5 puts it first in File, while a scale of 2.0 puts it after the window-size
        // entry.
        if (SettingsStorage.instance().getCustomApplicationScale() <= 2.0){
            mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.OptionsAction" ));
        }

        // JMenu.add(Action) returns the created JMenuItem, so the tooltip is set on that item
        // rather than on the shared action.
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.ImportAction" )).setToolTipText("Import contacts, templates, and reports from previous installation of IQ6000");
        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.OptionResourcesDirectoryAction" )).setToolTipText("Open the directory where settings and configuration are stored: contacts, templates, report database, etc.");

        mainMenu.addSeparator();

        mainMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.ExitAction" ));

        JMenu templateMenu = add(new JMenu("Template"));

        templateMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.NewTemplateAction" ));
        templateMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.RemoveTemplateAction" ));

        add(editMenu);
        editMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.TurnEditModeAction" ));

        JMenu spellCheckMenu = add(new JMenu("Spell check"));
        JCheckBoxMenuItem autoSpellCheckToggler = new JCheckBoxMenuItem(ActionManager.instance().getAction( "com.obbelio.actions.ToggleAutoSpellCheckAction" ));
        // Forced to checked after construction, so the menu starts with automatic spell checking
        // shown as on.
        autoSpellCheckToggler.setSelected(true);
        spellCheckMenu.add(autoSpellCheckToggler);
        spellCheckMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.SpellCheckPageAction" ));
        spellCheckMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.SpellCheckReportAction" ));
    }
    
    /**
     * Removes every item, including any added by setEditMenus, and leaves only the edit-mode
     * toggle.
     */
    public final void refreshEditMenu()
    {
        editMenu.removeAll();
        editMenu.add(ActionManager.instance().getAction( "com.obbelio.actions.TurnEditModeAction" ));
    }
    
    /**
     * Each call replaces rather than appends: the menu is reset, then a separator and the given
     * actions follow in array order. An empty array leaves the toggle and a trailing separator. A
     * null array throws NullPointerException in the loop after the reset.
     */
    public final void setEditMenus( Action[] menus )
    {
        refreshEditMenu();
        editMenu.addSeparator();
        for ( Action menu : menus ) {
            editMenu.add( menu );
        }
    }
}
