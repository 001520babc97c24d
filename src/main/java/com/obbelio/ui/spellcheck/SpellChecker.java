/*
 * Wraps the library's text component spell checker for the text components registered with it,
 * loading an English dictionary and a user wordlist from the resources dict folder. Registered
 * components are kept in a set. When auto checking is on, the library's auto check runs on each
 * JTextPane among them, and any component can also be checked on demand, where false means the
 * check was cancelled. If loading fails, compChecker stays null, auto checking does nothing and
 * every check returns false.
 */
package com.obbelio.ui.spellcheck;

import com.obbelio.data.FileManager;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.swing.JTextComponentSpellChecker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

public class SpellChecker {
    private final String englishDictionary;
    private final String englishUserDictionary;
    
    protected SpellDictionary dictionary;
    protected SpellDictionary userDictionary;
    private JTextComponentSpellChecker compChecker;
    private boolean isAutoCheckingEnabled;
    /**
     * A set, so adding a component twice has no effect. It keeps components while auto checking is
     * off, so turning it on later can reach them.
     */
    private Set<JTextComponent> components = new HashSet<>();
    public SpellChecker() {
        englishDictionary = FileManager.resourcesDir().resolve("dict").resolve("english.0").toString();
        englishUserDictionary = FileManager.resourcesDir().resolve("dict").resolve("english.user").toString();

        try {
            dictionary = new SpellDictionaryHashMap(new File(englishDictionary), null);

            File userDictFile = new File(englishUserDictionary);
            // An empty user wordlist file is created when absent, so loading it does not fail.
            if (!userDictFile.exists()) {
                userDictFile.createNewFile();
            }
            userDictionary = new SpellDictionaryHashMap(userDictFile, null);

            this.compChecker = new IQComponentSpellChecker(dictionary , userDictionary, "Spell checking");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public boolean isAutoCheckingEnabled() {
        return this.isAutoCheckingEnabled;
    }

    /**
     * Acts only on a real change, so repeated calls do not start or stop auto checking twice. The
     * setting is kept even when compChecker is null.
     */
    public void setAutoCheckingEnabled(final boolean isEnabled) {
        if (this.isAutoCheckingEnabled != isEnabled) {
            this.isAutoCheckingEnabled = isEnabled;

            if (this.isAutoCheckingEnabled) {
                this.startChecking();
            } else {
                this.stopChecking();
            }
        }
    }

    /**
     * Each container is handed this checker through addToChecker; removeContainers does the same
     * with removeFromChecker.
     */
    public void addContainers(final Collection<CheckableContainer> containers) {
        Iterator<CheckableContainer> iter = containers.iterator();
        while (iter.hasNext()) {
            iter.next().addToChecker(this);
        }
    }

    public void removeContainers(final Collection<CheckableContainer> containers) {
        Iterator<CheckableContainer> iter = containers.iterator();
        while (iter.hasNext()) {
            iter.next().removeFromChecker(this);
        }
    }

    /**
     * Components join the set in any case; auto check starts on them only while it is enabled.
     */
    public void addComponents(final Collection<JTextComponent> comps) {
        components.addAll(comps);
        if (compChecker != null && this.isAutoCheckingEnabled) {
            Iterator<JTextComponent> iter = comps.iterator();
            while (iter.hasNext()) {
                this.startChecking(iter.next());
            }
        }
    }

    public void removeComponents(final Collection<JTextComponent> comps) {
        components.removeAll(comps);
        if (compChecker != null && this.isAutoCheckingEnabled) {
            Iterator<JTextComponent> iter = comps.iterator();
            while (iter.hasNext()) {
                this.stopChecking(iter.next());
            }
        }
    }

    public void addComponent(final JTextComponent c) {
        if (c != null) {
            components.add(c);
            if (compChecker != null && this.isAutoCheckingEnabled) {
                this.startChecking(c);
            }
        } else {
            throw new NullPointerException("Could not add null to spell checker");
        }
    }

    /**
     * Unlike removeComponents, this stops auto check even when auto checking is off.
     */
    public void removeComponent(final JTextComponent c) {
        if (c != null) {
            components.remove(c);
            if (compChecker != null) {
                this.stopChecking(c);
            }
        } else {
            throw new NullPointerException("Could not remove null from spell checker");
        }
    }

    /**
     * Checks the components in the collection's order and returns true only if none was cancelled.
     * An empty collection gives true; a missing checker gives false.
     */
    public boolean checkComponents(Collection<JTextComponent> comps) {
        if (compChecker != null) {
            Iterator<JTextComponent> iter = comps.iterator();
            while (iter.hasNext()) {
                // A cancelled check ends the loop, and later components are not checked.
                if (compChecker.spellCheck(iter.next()) == com.swabunga.spell.event.SpellChecker.SPELLCHECK_CANCEL) {
                    return false;//close
                }
            }

            return true;
        }
        return false;
    }

    public boolean checkComponent(JTextComponent comp) {
        if (compChecker != null) {
            // False means the check was cancelled or there is no checker.
            return compChecker.spellCheck(comp) != com.swabunga.spell.event.SpellChecker.SPELLCHECK_CANCEL;
        }
        return false;
    }

    /**
     * Applies the switch to every registered component; the single-component versions skip any
     * that are not JTextPane.
     */
    private void startChecking() {
        if (compChecker != null) {
            Iterator<JTextComponent> iter = components.iterator();
            while (iter.hasNext()) {
                this.startChecking(iter.next());
            }
        }
    }

    private void stopChecking() {
        if (compChecker != null) {
            Iterator<JTextComponent> iter = components.iterator();
            while (iter.hasNext()) {
                this.stopChecking(iter.next());
            }
        }
    }

    /**
     * Callers must make sure compChecker is not null. Auto check needs a styled pane to mark words
     * in, so other components (text fields) are only checked on demand.
     */
    private void startChecking(JTextComponent comp) {
        if (comp instanceof JTextPane) compChecker.startAutoSpellCheck((JTextPane) comp);
    }

    private void stopChecking(JTextComponent comp) {
        if (comp instanceof JTextPane) compChecker.stopAutoSpellCheck((JTextPane) comp);
    }
}
