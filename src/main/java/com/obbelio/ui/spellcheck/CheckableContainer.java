/*
 * Lets a component group register with a SpellChecker and be checked by page or in full.
 */
package com.obbelio.ui.spellcheck;

public interface CheckableContainer {
    void addToChecker(SpellChecker spellChecker);
    void removeFromChecker(SpellChecker spellChecker);
    boolean checkPage(SpellChecker spellChecker);
    boolean checkAll(SpellChecker spellChecker);
}
