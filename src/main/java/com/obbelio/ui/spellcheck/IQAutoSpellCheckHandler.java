/*
 * Builds the right-click popup for a word that auto spell check has marked in a styled text pane:
 * case-matched suggestions, then Ignore All and Add word to wordlist. Choosing a suggestion goes
 * to this class's ReplaceListener, which rewrites the word through the tokenizer. The ignore and
 * add listeners are private inner classes of the library's AutoSpellCheckHandler;
 * getDeclaredInnerClass finds them by name and they are built by reflection.
 */
package com.obbelio.ui.spellcheck;

import com.swabunga.spell.engine.Configuration;
import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.DocumentWordTokenizer;
import com.swabunga.spell.swing.autospell.AutoSpellCheckHandler;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class IQAutoSpellCheckHandler extends AutoSpellCheckHandler
{
	private com.swabunga.spell.event.SpellChecker sCheck;
	private Configuration config;
	/**
	 * Null when the one-argument constructor is used; the menu texts then fall back to English.
	 */
	private ResourceBundle messages;

	public IQAutoSpellCheckHandler(com.swabunga.spell.event.SpellChecker sc)
	{
		super(sc);
		sCheck = sc;
		config = Configuration.getConfiguration();
	}

	public IQAutoSpellCheckHandler(com.swabunga.spell.event.SpellChecker sc, ResourceBundle rs)
	{
		this(sc);
		messages = rs;
	}

	/**
	 * Returns null when the point maps to no text or the word under it is not marked. The document
	 * must be a StyledDocument, because it is cast to one.
	 */
	public JPopupMenu getSuggestionPopup(JTextComponent pane, Point p)
	{
		int pos = pane.viewToModel(p);
		if (pos >= 0)
		{
			Document doc = pane.getDocument();
			AttributesAwareDocumentWordTokenizer docTok = new AttributesAwareDocumentWordTokenizer(doc);

			docTok.posStartFullWordFrom(pos);
			// The word position is read before nextWord() moves the tokenizer on. Auto check marks
			// misspelt words with the "misspelled" character attribute.
			boolean isMisspelled = ((javax.swing.text.StyledDocument)doc).getCharacterElement(docTok.getCurrentWordPosition()).getAttributes().getAttribute(wordMisspelled) != null;

			if (isMisspelled)
			{
				String word = docTok.nextWord();
				// The suggestions are the library's Word objects, fetched with the configured
				// SPELL_THRESHOLD.
				List suggestions = sCheck.getSuggestions(word, config.getInteger(Configuration.SPELL_THRESHOLD));

				JPopupMenu popup = new JPopupMenu();


				// One listener serves every suggestion item and takes the new text from the action
				// command. It is this class's ReplaceListener, which uses the attributes-aware
				// tokenizer.
				ActionListener repList = new ReplaceListener(docTok);
				for (int i = 0; i < suggestions.size(); ++i)
				{
					Word w = (Word)suggestions.get(i);
					// A capitalised word gets capitalised suggestions.
					String suggestion = Character.isUpperCase(word.charAt(0)) ? Character.toUpperCase(w.getWord().charAt(0)) + w.getWord().substring(1) : w.getWord();
					JMenuItem item = new JMenuItem(suggestion);
					item.setActionCommand(suggestion);
					item.addActionListener(repList);
					popup.add(item);
				}
				if (!suggestions.isEmpty()) {
					popup.addSeparator();
				}

				JMenuItem item = new JMenuItem();
				if (null != messages) {
					item.setText(messages.getString("IGNOREALL"));
				} 
				else {
					item.setText("Ignore All");
				}
				// The action command keeps the word as typed, for the ignore and add listeners.
				item.setActionCommand(word);
				item.addActionListener(getIgnoreAllListener(doc));
				popup.add(item);

				item = new JMenuItem();

				if (null != messages){
					item.setText(messages.getString("ADD"));
				} else{
					item.setText("Add word to wordlist");
				}

				item.setActionCommand(word);
				item.addActionListener(getAddToDictListener(doc));
				popup.add(item);

				return popup;
			}
			else
				return null;
		}
		else
			return null;
	}

	/**
	 * Builds the library's own ReplaceListener instead. Any reflection failure is printed and null
	 * is returned.
	 */
	protected ActionListener getReplaceListener(DocumentWordTokenizer docTok)
	{
		try
		{
			java.lang.reflect.Constructor ctor = getDeclaredInnerClass("ReplaceListener").getDeclaredConstructor(new Class[]{AutoSpellCheckHandler.class, DocumentWordTokenizer.class});
			ctor.setAccessible(true);
			return (java.awt.event.ActionListener)ctor.newInstance(new Object[]{this, docTok});
		}
		catch (Exception ex1)
		{
			ex1.printStackTrace();
			return null;
		}
	}

	protected ActionListener getIgnoreAllListener(Document document)
	{
		try
		{
			// A non-static inner class constructor takes its enclosing instance first, so the
			// handler is passed before the document.
			java.lang.reflect.Constructor ctor = getDeclaredInnerClass("IgnoreAllListener").getDeclaredConstructor(new Class[]{AutoSpellCheckHandler.class, javax.swing.text.StyledDocument.class});
			ctor.setAccessible(true);
			return (java.awt.event.ActionListener)ctor.newInstance(new Object[]{this, document});
		}
		catch (Exception ex1)
		{
			ex1.printStackTrace();
			return null;
		}
	}

	protected ActionListener getAddToDictListener(Document document)
	{
		try
		{
			java.lang.reflect.Constructor ctor = getDeclaredInnerClass("AddToDictListener").getDeclaredConstructor(new Class[]{AutoSpellCheckHandler.class, javax.swing.text.StyledDocument.class});
			ctor.setAccessible(true);
			return (java.awt.event.ActionListener)ctor.newInstance(new Object[]{this, document});
		}
		catch (Exception ex1)
		{
			ex1.printStackTrace();
			return null;
		}
	}

	/**
	 * Only the library class is searched, matching by substring of the binary name, e.g. a name
	 * ending in $IgnoreAllListener. The first match in getDeclaredClasses order wins.
	 */
	protected Class<?> getDeclaredInnerClass(String name) throws ClassNotFoundException {
		for (Class<?> declaredClass : AutoSpellCheckHandler.class.getDeclaredClasses()) {
			if (declaredClass.getName().contains(name)) {
				return declaredClass;
			}
		}
		throw new ClassNotFoundException(name);
	}

	public class ReplaceListener implements ActionListener
	{
		AttributesAwareDocumentWordTokenizer tok;
		public ReplaceListener(AttributesAwareDocumentWordTokenizer tok)
		{
			this.tok = tok;
		}

		public void actionPerformed(ActionEvent evt)
		{
			tok.replaceWord(evt.getActionCommand());
		}
	}

}
