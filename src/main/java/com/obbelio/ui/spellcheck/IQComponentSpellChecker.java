/*
 * Replaces the library checker's private markHandler with an IQAutoSpellCheckHandler after the
 * superclass constructor has set it up, so auto check uses this project's suggestion popup.
 */
package com.obbelio.ui.spellcheck;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.swing.JTextComponentSpellChecker;

import java.lang.reflect.Field;
import java.util.ResourceBundle;

public class IQComponentSpellChecker extends JTextComponentSpellChecker
{
    public IQComponentSpellChecker(SpellDictionary dict, SpellDictionary userDict, String title)
    {
        super(dict, userDict, title);

        try
        {
            Field markHandlerField = this.getClass().getSuperclass().getDeclaredField("markHandler");
            markHandlerField.setAccessible(true);

            Field spellCheckField = this.getClass().getSuperclass().getDeclaredField("spellCheck");
            spellCheckField.setAccessible(true);

            Field messagesField = this.getClass().getSuperclass().getDeclaredField("messages");
            messagesField.setAccessible(true);

            // The new handler gets the superclass's own checker and messages. If any field lookup
            // fails, the trace is printed and the original handler stays.
            markHandlerField.set(this, new IQAutoSpellCheckHandler((com.swabunga.spell.event.SpellChecker) spellCheckField.get(this), (ResourceBundle) messagesField.get(this)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
