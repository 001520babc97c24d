/*
 * Pairs a check box with a text pane styled as a label: the box sits on the left and the text
 * fills the rest of a BorderLayout panel. The panel forwards text, tooltip, background and
 * editability calls to the two children. The text pane starts read-only and swaps its border when
 * it gains or loses focus.
 */
package com.obbelio.ui.edit;

import com.obbelio.ui.hyperlinklibrary.HyperTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/** A check box with a multi-line, optionally editable label beside it. */
public class MultilineCheckBoxEditable extends JPanel
{
  private final JCheckBox mCheckBox = new JCheckBox();
  private final MultilineLabel mLabel;

  public MultilineCheckBoxEditable(String pText)
  {
    super(new BorderLayout());
    mLabel = new MultilineLabel(pText);
    mLabel.setMaximumPreferredWidth(200);

    // The check box gets one more pixel of top padding than the label.
    mCheckBox.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
    mLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    add(mCheckBox, BorderLayout.WEST);
    add(mLabel, BorderLayout.CENTER);
  }

  public JCheckBox getCheckBox() { return mCheckBox; }
  public MultilineLabel getLabel() { return mLabel; }
  public String getText() { return mLabel.getText(); }
  public void setText(String pText) { mLabel.setText(pText); }
  @Override
  public void setToolTipText(String pText)
  {
    mCheckBox.setToolTipText(pText);
    mLabel.setToolTipText(pText);
  }

  /** We want our background to react also. */
  @Override
  public void setBackground(Color pBackground)
  {
    // JPanel's constructor already calls setBackground through the look and feel, before these
    // fields are set, so both can be null here. This override never changes the panel's own
    // background.
    if(mCheckBox!=null) 
      mCheckBox.setBackground(pBackground); 
      
    if(mLabel!=null) 
      mLabel.setBackground(pBackground); 
  }

  public void setEditable(boolean isEditable) { mLabel.setEditable(isEditable); }
  

  /**
   * The class is non-static, so it can only be created through an instance of the outer panel.
   */
  public class MultilineLabel extends HyperTextPane 
  {
    private final Border mUnfocusedBorder;
    private final Border mFocusedBorder;

    public MultilineLabel()
    {
      this("");
    }


    public MultilineLabel(String s)
    {
      super();
      setText(s);
      setMargin(new Insets(0,0,0,0));
      // The extra 1-pixel empty border matches the 1-pixel line border used on focus, so the text
      // does not shift when focus moves.
      mUnfocusedBorder = BorderFactory.createCompoundBorder(UIManager.getBorder("Label.border"),
          BorderFactory.createEmptyBorder(1,1,1,1));
      mFocusedBorder = BorderFactory
          .createCompoundBorder(UIManager.getBorder("Label.border"), BorderFactory
              .createLineBorder(UIManager.getColor("Button.focus")));

      // This call must come after both borders exist, because it installs mUnfocusedBorder. It
      // also makes each new label non-editable until setEditable(true) is called.
      initialize();

      addFocusListener(new FocusListener()
      {
        @Override
        public void focusGained(FocusEvent pEvent)
        {
          setBorder(mFocusedBorder);
        }

        @Override
        public void focusLost(FocusEvent pEvent)
        {
          setBorder(mUnfocusedBorder);
        }

      });
    }

    public void initialize()
    {
      setEditable(false);
      setBackground(UIManager.getColor("Label.background"));
      setForeground(UIManager.getColor("Label.foreground"));
      setFont(UIManager.getFont("Label.font"));
      setBorder(mUnfocusedBorder);
    }
  }
  
  @Override
  public String toString()
  {
    // String conversion of the panel yields the label text.
    return getText();
  }

}
