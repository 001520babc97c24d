/*
 * A button whose background shows the current colour. Clicking it opens a modal colour chooser
 * seeded with that colour. Confirming with OK writes the chosen colour back into the button's
 * shared _color field, repaints the button and saves the colour to SettingsStorage; cancelling
 * changes nothing.
 */
package com.obbelio.ui.image;

import com.obbelio.data.SettingsStorage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ColorPicker extends JButton {
    Color _color;

    public ColorPicker(Color c) {
        super();
        _color = c;
        setBackground(_color);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final JColorChooser chooser = new JColorChooser();
                ColorTracker ok = new ColorTracker(chooser);

                // After the first removal the panel array shifts down, so index 1 here removes the
                // panel that was originally third, leaving only the original second panel.
                chooser.removeChooserPanel(chooser.getChooserPanels()[0]);
                chooser.removeChooserPanel(chooser.getChooserPanels()[1]);
                chooser.setPreviewPanel(new JPanel());
                chooser.setColor(_color);
                // ok runs only on OK; the cancel listener is null, so cancelling leaves _color as
                // it was. The dialog is modal, so setVisible blocks until it closes.
                JDialog dialog = JColorChooser.createDialog(ColorPicker.this, "Select color", true, chooser, ok, null);
                // Moves the dialog 150 px left and 200 px up from where createDialog placed it.
                dialog.setLocation(dialog.getLocation().x - 150, dialog.getLocation().y - 200);
                dialog.setVisible(true);
            }
        });
    }

    public Color getColor() {
        return _color;
    }

    /**
     * Unlike the dialog's OK path, this does not save the colour to SettingsStorage.
     */
    public void setColor(Color newColor) {
        this._color = newColor;
        setBackground(newColor);
    }

    class ColorTracker implements ActionListener, Serializable {
        JColorChooser chooser;

        public ColorTracker(JColorChooser c) {
            chooser = c;
        }

        public ColorTracker() {
        }

        /**
         * Copies the chooser's colour into the enclosing button's _color, so later getColor calls
         * and the next dialog both see it.
         */
        public void actionPerformed(ActionEvent e) {
            _color = chooser.getColor();
            setBackground(_color);
            updateUI();
            SettingsStorage.instance().setImageEditorColor(_color);
        }
    }
}
