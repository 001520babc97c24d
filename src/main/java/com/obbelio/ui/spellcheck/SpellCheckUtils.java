/*
 * Finds the CheckableContainer behind a tab's component and runs spell checks over a tabbed pane's
 * tabs.
 */
package com.obbelio.ui.spellcheck;

import com.obbelio.ui.JFastScrollPane;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SpellCheckUtils {
    /**
     * Looks through a JFastScrollPane's view and through panels with exactly one child. Anything
     * else, including null, gives null.
     */
    public static CheckableContainer getCheckableContainer(Component comp) {
        if (comp instanceof CheckableContainer) {
            return (CheckableContainer) comp;
        } else if (comp instanceof JFastScrollPane) {
            return getCheckableContainer(((JFastScrollPane) comp).getViewport().getView());
        } else if (comp instanceof JPanel && ((JPanel) comp).getComponentCount() == 1) {
            return getCheckableContainer(((JPanel) comp).getComponent(0));
        }

        return null;
    }

    public static boolean checkAllTabs(JTabbedPane pane, SpellChecker checker){
        Component selected = pane.getSelectedComponent();
        CheckableContainer container = getCheckableContainer(selected);
        // The selected tab is checked first, then each other checkable tab is brought to the front
        // before its check. A cancel returns false at once and leaves that tab selected; otherwise
        // the original selection is restored.
        if (container != null && ! container.checkAll(checker)) {
            return false;
        }

        Component[] comps = pane.getComponents();

        for (int i = 0; i < comps.length; i++) {
            container = getCheckableContainer(comps[i]);
            if (container != null && selected != comps[i]) {
                pane.setSelectedComponent(comps[i]);
                if (! container.checkAll(checker)) {
                    return false;
                }
            }
        }

        pane.setSelectedComponent(selected);
        return true;
    }

    public static boolean checkSelectedTab(JTabbedPane pane, SpellChecker checker){
        CheckableContainer container = getCheckableContainer(pane.getSelectedComponent());
        if (container != null) {
            return container.checkPage(checker);
        }
        // A tab with nothing to check counts as passed.
        return true;
    }
}
