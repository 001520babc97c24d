/*
 * A modal OK/Cancel dialog for saving a template. The user either types a new template name or
 * picks an existing one from a MultipleChoicePanel. The dialog listens to its own two radio
 * buttons and keeps only the input of the selected option enabled. The getters then report which
 * mode was chosen and the resulting name or choice.
 */
package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SaveAsTemplateChoiceDialog extends DefaultOkCancelDialog implements ItemListener
{
	private final MultipleChoicePanel choices;
	private ButtonGroup mChoiceButtonGroup;
	private final JTextField templateName;
	private final JComponent mButtonPanel;
	private final JRadioButton templateNameButton;
	private final JRadioButton templateChooseButton;

	/**
	 * Same as the public constructor, with no default choice.
	 */
	SaveAsTemplateChoiceDialog(String pTitle, String[] pChoices, int pType)
	{
		this( pTitle, pChoices, null, pType);
	}
	
	public SaveAsTemplateChoiceDialog(String pTitle, String[] pChoices, String pDefaultChoice, int pType )
	{
		// parent
		super(IQApp.instance(), pTitle, true);
		final SettingsStorage ss = SettingsStorage.instance();
		
		choices = new MultipleChoicePanel(pChoices, pDefaultChoice, pType);
		templateNameButton = new JRadioButton("Choose new template name:");
		templateChooseButton = new JRadioButton("Choose existing template:");
		mButtonPanel = new Box(BoxLayout.Y_AXIS);
		templateName = new JTextField();

		mChoiceButtonGroup = new ButtonGroup();
		
		
		JComponent pane = (JComponent)getContentPane();
		
		
		
		final int FIXED_WIDTH = 160;
		final int MARGIN = 20;
		final int TEXT_FIELD_SIZE = 30;
		
		// The listeners are attached before the name button is selected, so that selection fires
		// itemStateChanged, which enables the text field and disables the choices from the start.
		templateNameButton.addItemListener(this);
		templateChooseButton.addItemListener(this);
		
		{
			JComponent tempNamePane = new Box(BoxLayout.X_AXIS);
			templateNameButton.setSelected(true);
			tempNamePane.add(Box.createHorizontalStrut(0));
			tempNamePane.add(templateNameButton);
			tempNamePane.add(Box.createVerticalStrut(MARGIN));
			tempNamePane.add(Box.createHorizontalGlue());
			tempNamePane.add(Box.createVerticalGlue());
			mChoiceButtonGroup.add(templateNameButton);
			mButtonPanel.add(tempNamePane);
		}
		{
			JComponent textFieldPane = new Box(BoxLayout.X_AXIS);
			textFieldPane.add(Box.createHorizontalStrut(TEXT_FIELD_SIZE));
			
			textFieldPane.add(templateName);
			
			textFieldPane.add(Box.createVerticalStrut(TEXT_FIELD_SIZE));
			textFieldPane.add(Box.createHorizontalGlue());
			textFieldPane.add(Box.createVerticalGlue());
			textFieldPane.add(Box.createHorizontalStrut(FIXED_WIDTH));
			textFieldPane.add(Box.createHorizontalGlue());
			// Min, preferred and max sizes are all the same scaled size, so the horizontal box
			// cannot stretch or shrink the field.
			templateName.setMaximumSize(ss.scaledDimension(200,20));
			templateName.setPreferredSize(ss.scaledDimension(200,20));
			templateName.setMinimumSize(ss.scaledDimension(200,20));
			mButtonPanel.add(textFieldPane);
		}
		{
			JComponent tempChooserPane = new Box(BoxLayout.X_AXIS);
			tempChooserPane.add(Box.createHorizontalStrut(0));
			tempChooserPane.add(templateChooseButton);
			tempChooserPane.add(Box.createVerticalStrut(MARGIN*2));
			tempChooserPane.add(Box.createGlue());
			mChoiceButtonGroup.add(templateChooseButton);
			mButtonPanel.add(tempChooserPane);
		}
		mButtonPanel.add(choices);
		// The radio rows, the text field and the choices panel scroll together inside one scroll
		// pane.
		JFastScrollPane scrollPane = new JFastScrollPane(mButtonPanel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		pane.add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Returns null unless the dialog ended with OK; otherwise it returns the panel's choice, even
	 * when the new name option is selected.
	 */
	public String getChoice()
	{
		if (isOkPressed())
			return choices.getChoice();
		else
			return null;
	}
	
	/**
	 * Returns the typed text in new name mode and the panel's choice otherwise; unlike getChoice,
	 * it does not check whether OK was pressed.
	 */
	public String getTemplateName()
	{
		if (templateNameButton.isSelected())
			return templateName.getText();
		else
			return choices.getChoice();
	}
	
	/**
	 * True means a new template name was chosen, false means an existing template.
	 */
	public boolean getSaveType()
	{
		return templateNameButton.isSelected();
	}
	
	/**
	 * The event kind is not checked, so a deselection event from a button applies that button's
	 * layout as well; the layout that stays is set by whichever event arrives last.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		ItemSelectable Source = e.getItemSelectable();
		if (Source == templateNameButton)
		{
			
			choices.setEnable(false);
			templateName.setEnabled(true);
		}
		else
		if (Source == templateChooseButton)
		{
			templateName.setEnabled(false);
			choices.setEnable(true);
		}
	}
}
