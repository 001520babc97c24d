/*
 * Modal dialog for the tooltip switch, the tooltip delay, auto scaling, the application scale and
 * PDF quality, all kept in the SettingsStorage singleton. The constructor builds a GridBagLayout
 * form row by row, then fillUi copies the stored settings into the controls. Auto scale, scale and
 * PDF quality are stored as soon as their controls change. The tooltip switch and delay are stored
 * only on OK, after checkData accepts the delay. Cancel just hides the dialog.
 */
package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OptionsDialog extends DefaultOkCancelDialog {
    private JCheckBox enableTooltips;
    private JCheckBox autoScale;
    private JComboBox applicationScale;
    private JComboBox pdfQuality;
    private JTextField initialDelay;
    /**
     * Base DPI shown in the quality labels: High is 3 × 94 = 282, Better is 188, Good is 94.
     */
    private int DPI_FOR_DEFAULT_PDF_SCALE = 94;
    /**
     * Insertion order sets the combo order High, Better, Good. The keys must equal the label text
     * before " (DPI", because fillUi and the quality listener parse that text back into a key.
     */
    private final Map<String, Float> pdfQualityNameToValue = new LinkedHashMap<String, Float>() {
        {
            put("High", 3f);
            put("Better", 2f);
            put("Good", 1f);
        }
    };

    private static final String initialDelayErrorMsg = "Please enter initial tooltip delay in milliseconds";

    public OptionsDialog() {
        super(IQApp.instance(), "Options", true);

        JPanel content = new JPanel(new GridBagLayout());

        SettingsStorage ss = SettingsStorage.instance();
        // gridy counts form rows; a row skipped below shifts every later row up by one.
        int gridy = 0;

        enableTooltips = new JCheckBox("Enable tooltips");
        enableTooltips.addItemListener(new ToolTipsEnabledListener());
        content.add(enableTooltips,
                new GridBagConstraints(0, gridy, 2, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 10), 0, 0));
        gridy++;

        JLabel label = new JLabel("Tooltip initial delay (ms) :");
        content.add(label,
                new GridBagConstraints(0, gridy, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 10, 0, 0), 0, 0));
        initialDelay = new JTextField();
        initialDelay.setPreferredSize(ss.scaledDimension(150, 20));
        initialDelay.setMinimumSize(ss.scaledDimension(150, 20));
        content.add(initialDelay,
                new GridBagConstraints(1, gridy, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 0, 10), 0, 0));
        gridy++;

        autoScale = new JCheckBox("Auto scale");
        autoScale.addItemListener(new AutoScaleChangedListener());
        // The check box is always created and listened to, even when it is not shown, because
        // fillUi and its listener read it.
        if (ss.supportAutoScale()) {
            content.add(autoScale,
                    new GridBagConstraints(0, gridy, 2, 1, 0, 0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(10, 5, 0, 10), 0, 0));
            gridy++;
        }

        JLabel applicationScaleLabel = new JLabel("Application scale:");
        content.add(applicationScaleLabel,
                new GridBagConstraints(0, gridy, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 10, 0, 0), 0, 0));

        // Items are Float objects. fillUi matches the stored scale with Float.equals, so a stored
        // value not in this list leaves the combo on its default first item, 1.
        applicationScale = new JComboBox(new Float[]{1f, 1.25f, 1.5f, 1.75f, 2f, 2.5f, 3f, 4f});
        applicationScale.addItemListener(new ApplicationScaleChangedListener());
        content.add(applicationScale,
                new GridBagConstraints(1, gridy, 2, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 10), 0, 0));
        gridy++;

        JLabel pdfQualityLabel = new JLabel("Pdf quality:");
        content.add(pdfQualityLabel,
                new GridBagConstraints(0, gridy, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 10, 0, 0), 0, 0));

        ArrayList<String> pdfQualityOptionLabels = new ArrayList<>();
        for (Map.Entry<String, Float> entry : pdfQualityNameToValue.entrySet()) {
            // Builds labels such as "Better (DPI: 188)"; the product is cast to int, dropping any
            // fraction.
            pdfQualityOptionLabels.add(entry.getKey() + " (DPI: " + (int) (entry.getValue() * DPI_FOR_DEFAULT_PDF_SCALE) + ")");
        }

        pdfQuality = new JComboBox(pdfQualityOptionLabels.toArray());
        pdfQuality.addItemListener(new PdfQualityChangedListener());
        content.add(pdfQuality,
                new GridBagConstraints(1, gridy, 2, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 10), 0, 0));
        gridy++;

        JLabel restartNote = new JLabel("Must Restart Program (close/open) for scale & quality");
        restartNote.setForeground(Color.RED);
        content.add(restartNote,
                new GridBagConstraints(0, gridy, 3, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 10), 0, 0));
        gridy++;

        //vertical spacer
        content.add(new JPanel(),
                new GridBagConstraints(0, gridy, 2, 1, 0, 0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 10, 0), 0, 0));
        gridy++;

        // NORTH keeps the form at its preferred height.
        getContentPane().add(content, BorderLayout.NORTH);

        // The size is taken after every row is added, so it covers the whole form; the dialog
        // cannot be resized afterwards.
        setMinimumSize(getPreferredSize());
        setSize(getPreferredSize());
        setResizable(false);
        // fillUi runs after the listeners are attached, so changing a selection there can fire
        // them and write the loaded value back to storage.
        fillUi();
    }

    private void fillUi() {
        SettingsStorage settings = SettingsStorage.instance();
        enableTooltips.setSelected(settings.isToolTipsEnabled());
        autoScale.setSelected(settings.isAutoScaleEnabled());
        // The fixed scale is disabled while auto scaling is on, matching what the auto-scale
        // listener does on later changes.
        if (settings.isAutoScaleEnabled())
            applicationScale.setEnabled(false);

        for (int i = 0; i < applicationScale.getItemCount(); i++) {
            Float f = (Float) applicationScale.getItemAt(i);
            if (f.equals(settings.getCustomApplicationScale())) {
                applicationScale.setSelectedIndex(i);
                break;
            }
        }

        for (int i = 0; i < pdfQuality.getItemCount(); i++) {
            String pdfQualityName = (String) pdfQuality.getItemAt(i);
            // indexOf("(DPI") - 1 also drops the preceding space, so "High (DPI: 282)" becomes
            // "High", a key of the map.
            pdfQualityName = pdfQualityName.substring(0, pdfQualityName.indexOf("(DPI") - 1);
            if (pdfQualityNameToValue.get(pdfQualityName).equals(settings.getCustomPdfQuality())) {
                pdfQuality.setSelectedIndex(i);
                break;
            }
        }

        // The delay is shown before refreshEnabled, which enables the field only while tooltips
        // are on.
        initialDelay.setText(String.valueOf(settings.getInitialTooltipDelay()));
        refreshEnabled();
    }

    private void setFromUi() {
        SettingsStorage settings = SettingsStorage.instance();

        settings.setToolTipsEnabled(enableTooltips.isSelected());
        // parseInt is reached only through OK after checkData has accepted the text, so it does
        // not throw here.
        settings.setInitialTooltipDelay(Integer.parseInt(initialDelay.getText()));
        // The selected scale is written again on OK, although its listener has already stored each
        // new selection.
        settings.setCustomApplicationScale((Float) applicationScale.getSelectedItem());
    }

    private boolean checkData() {
        try {
            // Rejects negative numbers and any text that is not an int, such as empty text or
            // digits beyond int range, with the same message; zero passes.
            if (Integer.parseInt(initialDelay.getText()) < 0) {
                JOptionPane.showMessageDialog(this, initialDelayErrorMsg);
                return false;
            }
            return true;
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, initialDelayErrorMsg);
            return false;
        }
    }

    @Override
    protected void actionPerformedOnOkButton(ActionEvent e) {
        // On rejected input, the dialog stays open so that the user can correct the delay.
        if (checkData()) {
            setFromUi();
            setVisible(false);
        }
    }

    @Override
    protected void actionPerformedOnCancelButton(ActionEvent e) {
        // Cancel only hides the dialog; the scale, auto-scale and quality changes were already
        // stored by their listeners.
        setVisible(false);
    }

    private void refreshEnabled() {
        initialDelay.setEnabled(enableTooltips.isSelected());
    }

    private class ToolTipsEnabledListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            refreshEnabled();
        }
    }

    private class ApplicationScaleChangedListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            try {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; only the new one is stored.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Float item = (Float) e.getItem();
                    SettingsStorage.instance().setCustomApplicationScale(item);
                }
            } catch (Exception ex) {
                // Errors are logged and not shown, and the dialog stays usable.
                Logger.getLogger(OptionsDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private class AutoScaleChangedListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            try {
                // Runs on both checking and unchecking, so reading isSelected handles both
                // directions.
                SettingsStorage.instance().setAutoApplicationScale(autoScale.isSelected());
                applicationScale.setEnabled(!autoScale.isSelected());
            } catch (Exception ex) {
                Logger.getLogger(OptionsDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private class PdfQualityChangedListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            try {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String item = (String) e.getItem();
                    // Strips the " (DPI: n)" suffix, as fillUi does, to look up the quality
                    // factor.
                    item = item.substring(0, item.indexOf("(DPI") - 1);
                    SettingsStorage.instance().setCustomPdfQuality(pdfQualityNameToValue.get(item).floatValue());
                }
            } catch (Exception ex) {
                Logger.getLogger(OptionsDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
