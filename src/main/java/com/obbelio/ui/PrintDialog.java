/*
 * A modal dialog that collects the settings for printing the current inspection report into one
 * PDF, or optionally two, and lets the user pick attached PDFs, a cover PDF and signed contract
 * files. The constructor builds every panel and seeds two PrintConfig objects from
 * SettingsStorage. Listeners then copy each control change into the matching config, found through
 * the PRINT_PROPERTY client property, or save slider and file choices back into SettingsStorage.
 * The attached-PDF checkboxes change the Inspection directly and mark it dirty. A caller invokes
 * display(), which blocks because the dialog is modal, then reads isCanceled(), the two configs
 * and the chosen files.
 */
package com.obbelio.ui;

import com.obbelio.data.BaseCategory;
import com.obbelio.data.Inspection;
import com.obbelio.data.PdfManager;
import com.obbelio.data.PrintConfig;
import com.obbelio.data.SettingsStorage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * This class implements a dialog to configure printing of the current report.
 */
public class PrintDialog extends JDialog {

  /**
   * Client property key under which each checkbox or combo box stores the name of the PrintConfig
   * property it edits; PrintPropertyListener reads it back from the event source.
   */
  private static final String PRINT_PROPERTY = "print_property";

  /**
   * Client property key holding the PDF file name on each attached-PDF checkbox, so one shared
   * listener can tell the boxes apart.
   */
  private static final String ATTACHED_PDF_FILE_PROPERTY = "attachedPdfFileProperty";
  /**
   * Starts true and only the print button sets it false, so hiding the dialog by Cancel or the
   * window control reports a cancel.
   */
  private boolean mCanceled = true;


  private PrintConfig printConfig1;
  /**
   * Config for the second PDF; getPrintConfigSecond hands it out only while the secondPdf checkbox
   * is selected.
   */
  private PrintConfig printConfig2;
  private JButton printButton;
  /**
   * Holds the second PDF's controls; setSecondEnabled walks its direct children, so it must be
   * built before that method is first called.
   */
  private JComponent coloringPanel2;

  private JCheckBox secondPdf;
  private JPanel attachCoverPdfPanel;
  private JPanel attachSignedContractPdfPanel;
  private JFileChooser fileChooser;
  private JFileChooser contractFileChooser;
  private File chosenPDFCoverFile;
  /**
   * Stays null until the user approves a selection or presses the matching Use button.
   */
  private File[] chosenSignedContractFiles;
  private JLabel attachCoverPDFLabel;
  private JLabel attachSignedContractPDFLabel;
  /**
   * One listener per config; the two-argument makeCheckBox registers both, so a single click
   * updates both configs.
   */
  private PrintDialog.PrintPropertyListener printPropertyListener1;
  private PrintDialog.PrintPropertyListener printPropertyListener2;
  private JPanel transparencyPanel1;
  private JPanel transparencyPanel2;
  /**
   * Final fields assigned in the constructor and read by PrintPropertyListener to enable or
   * disable the slider of the config that changed.
   */
  final JSlider transparencySlider1;
  final JSlider transparencySlider2;
  /**
   * Shows the persisted last cover path, refreshed after each approved pick; the signed-contract
   * label below works the same way.
   */
  private JLabel lastSelectedFileLabel;
  private JLabel lastSignedContractLabel;

  public JButton getPrintButton() {
    return printButton;
  }


  /**
   * This is a handler to attach/detach PDF files when checkboxes are changed
   */
  private class AttachPdfFileListener implements ActionListener {
    private Inspection inspection;

    public AttachPdfFileListener(Inspection inspection) {
      this.inspection = inspection;
    }

    /**
     * Because the file name is read from the source's client property, the single instance built
     * in the constructor serves every attached-PDF checkbox.
     */
    public void actionPerformed(ActionEvent pEvent) {
      JCheckBox checkBox = (JCheckBox) pEvent.getSource();
      String pdfFile = (String) checkBox.getClientProperty(ATTACHED_PDF_FILE_PROPERTY);
      if (checkBox.isSelected()) {
        inspection.attachPdfFile(pdfFile);
      } else {
        inspection.detachPdfFile(pdfFile);
      }
      // Set on both attach and detach, so any toggle marks the inspection as changed.
      inspection.setDirty(true);
    }
  }

  /**
   * This is a handler for any property that changes from a combo box or checkbox.
   * It stashes the property value into the PrintConfig for later use.
   */
  class PrintPropertyListener implements ActionListener {
    private PrintConfig config;

    public PrintPropertyListener(PrintConfig config) {
      this.config = config;
    }

    public PrintConfig getConfig() {
      return config;
    }

    /**
     * Checkboxes (AbstractButton) store a Boolean under their property name; combo boxes store the
     * String value of the selected PrintConfigValue.
     */
    public void actionPerformed(ActionEvent pEvent) {
      JComponent comp = (JComponent) pEvent.getSource();
      String name = (String) comp.getClientProperty(PRINT_PROPERTY);

      if (comp instanceof AbstractButton) {
        boolean isSelected = ((AbstractButton) comp).isSelected();
        config.setProperty(name, isSelected);
      } else if (comp instanceof JComboBox) {
        PrintConfigValue selected = (PrintConfigValue) ((JComboBox) comp).getSelectedItem();

        // Disable/Enable transparency slider only if user select highlight option.
        boolean isTransparencySliderEnabled = !"no".equals(selected.value);
        // Identity comparison picks the slider for this config, e.g. choosing "Colored states"
        // ("light") enables it and "No states coloring" ("no") disables it.
        if (config == printConfig1) {
          transparencySlider1.setEnabled(isTransparencySliderEnabled);
        } else if (config == printConfig2) {
          transparencySlider2.setEnabled(isTransparencySliderEnabled);
        }
        // The value is written after the slider is toggled; both happen in the same event.
        config.setProperty(name, selected.value);
      }
    }
  }

  /**
   * Create a checkbox with the specified label
   *
   * @param pLabel       The label to show
   * @param propertyName The property that the checkbox represents
   * @return The newly created checkbox
   */
  private JCheckBox makeCheckBox(String pLabel, String propertyName) {
    // Starts selected and writes true into both configs at once, so each config holds the property
    // even if the user never touches the box.
    JCheckBox checkBox = new JCheckBox(pLabel);

    // Set the initial property value, hook up listener, and add listener component for lookup.
    checkBox.setSelected(true);
    printConfig1.setProperty(propertyName, true);
    printConfig2.setProperty(propertyName, true);
    checkBox.putClientProperty(PRINT_PROPERTY, propertyName);
    checkBox.addActionListener(printPropertyListener1);
    checkBox.addActionListener(printPropertyListener2);

    return checkBox;
  }

  /**
   * Create a checkbox with the specified label bound to the given print property listener only
   */
  private JCheckBox makeCheckBox(String pLabel, String propertyName, PrintPropertyListener listener, boolean state) {
    // Unlike the other overload, only the given listener's config gets the initial state and only
    // that listener is attached.
    JCheckBox checkBox = new JCheckBox(pLabel);

    // Set the initial property value, hook up listener, and add listener component for lookup.
    checkBox.setSelected(state);
    listener.getConfig().setProperty(propertyName, state);
    checkBox.putClientProperty(PRINT_PROPERTY, propertyName);
    checkBox.addActionListener(listener);

    return checkBox;
  }

  /**
   * Make the specified combo box to set its initial value based on default
   *
   * @param model        The combo box model
   * @param propertyName The property that this combo box represents
   * @param defaultValue The default value to set on the combo box
   */
  private JComboBox makeComboBox(final ComboBoxModel model, final String propertyName, PrintPropertyListener listener, final String defaultValue) {
    // Scans the model for the item whose value equals defaultValue and selects it; if none
    // matches, the model keeps its own selection, while the config still receives defaultValue as
    // given.
    JComboBox box = new JComboBox(model);

    // Set initial value and hook up listeners
    for (int i = 0; i < model.getSize(); i++) {
      PrintConfigValue value = (PrintConfigValue) model.getElementAt(i);
      if (value.value.equals(defaultValue)) {
        model.setSelectedItem(value);
        break;
      }
    }
    // Written directly because the listener is attached only afterwards, so selecting the item
    // above sends it no event.
    listener.getConfig().setProperty(propertyName, defaultValue);

    // Bind the property and store this in the config.
    box.putClientProperty(PRINT_PROPERTY, propertyName);
    box.addActionListener(listener);

    return box;
  }

  /**
   * This class ties a property value to its text description
   */
  private static class PrintConfigValue {
    /**
     * toString returns desc, so the combo box shows the description while the listener reads
     * value.
     */
    public String desc;
    public String value;

    PrintConfigValue(String desc, String value) {
      this.desc = desc;
      this.value = value;
    }

    public String toString() {
      return desc;
    }
  }

  public boolean isCanceled() {
    return mCanceled;
  }

  /**
   * Always the first config, whether or not a second PDF was requested.
   */
  public PrintConfig getPrintConfig() {
    return printConfig1;
  }

  public PrintConfig getPrintConfigSecond() {
    // Returns null when the second PDF is not requested, so callers must handle null.
    return secondPdf.isSelected() ? printConfig2 : null;
  }

  public File getCoverPDFFile() {
    return chosenPDFCoverFile;
  }

  /**
   * Null until a selection is made; otherwise the array from the chooser or built from the stored
   * paths.
   */
  public File[] getSignedContractPDFFile() {
    return chosenSignedContractFiles;
  }


  /**
   * Centers on the owner and shows the dialog; since it is modal, this returns only after the
   * print or cancel button hides it.
   */
  public void display() {
    Util.centerComponent(getOwner(), this);
    setVisible(true);
  }

  public PrintDialog(String title, String buttonLabel) {
    super(IQApp.instance(), title, true);
    SettingsStorage ss = SettingsStorage.instance();
    float scale = ss.getCustomApplicationScale();
    // Minimum size is 420 by 500 times the application scale, e.g. 630 by 750 at a scale of 1.5.
    int dialogMinWidth = (int) (420 * scale);
    int dialogMinHeight = (int) (500 * scale);
    Inspection inspection = IQApp.instance().getInspection();
    // Both configs wrap the same inspection and are seeded with the persisted border, state
    // coloring and opacity before the combo boxes read those values back as defaults.
    printConfig1 = new PrintConfig(inspection);
    printConfig1.setProperty("colored-border", ss.getColoredBorder1());
    printConfig1.setProperty("colored-state", ss.getColoredStates1());
    printConfig1.setProperty("colored-state-opacity", String.valueOf(ss.getColoredStatesOpacityFirst()));
    printConfig2 = new PrintConfig(inspection);
    printConfig2.setProperty("colored-border", ss.getColoredBorder2());
    printConfig2.setProperty("colored-state", ss.getColoredStates2());
    printConfig2.setProperty("colored-state-opacity", String.valueOf(ss.getColoredStatesOpacitySecond()));

    // The listeners must exist before makeCheckBox and makeComboBox are called below.
    printPropertyListener1 = new PrintDialog.PrintPropertyListener(printConfig1);
    printPropertyListener2 = new PrintDialog.PrintPropertyListener(printConfig2);

    JComponent checkboxPanel = new Box(BoxLayout.Y_AXIS);
    // An "info" box comes first, then one per category, whose property name is the category prefix
    // joined with the category name.
    checkboxPanel.add(makeCheckBox("Information", "info"));
    for (BaseCategory category : inspection.getCategories()) {
      checkboxPanel.add(makeCheckBox(category.getName(), category.getCategoryPrefix() + category.getName()));
    }
    JComponent coloringPanel1 = new Box(BoxLayout.Y_AXIS); // boxes for coloring parameters
    JComponent coloringPanelWrapper1 = new Box(BoxLayout.X_AXIS); // boxes for coloring parameters
    coloringPanelWrapper1.setBorder(BorderFactory.createTitledBorder("First PDF options"));
    coloringPanelWrapper1.add(Box.createHorizontalStrut(ss.scaled(5)));
    coloringPanelWrapper1.add(coloringPanel1);
    coloringPanelWrapper1.add(Box.createHorizontalStrut(ss.scaled(5)));

    // Combo box for border coloring options for first PDF
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    model.addElement(new PrintConfigValue("Black outer border", "black"));
    model.addElement(new PrintConfigValue("Blue outer border", "blue"));
    model.addElement(new PrintConfigValue("Burgundy outer border", "burgundy"));
    coloringPanel1.add(makeComboBox(model, "colored-border", printPropertyListener1, printConfig1.getStringProperty("colored-border")));
    coloringPanel1.add(Box.createVerticalStrut(ss.scaled(5)));

    // Combo box for coloring options
    model = new DefaultComboBoxModel();
    model.addElement(new PrintConfigValue("No states coloring", "no"));
    model.addElement(new PrintConfigValue("Colored states", "light"));
    model.addElement(new PrintConfigValue("Brown states highlighting", "alt-brown"));
    coloringPanel1.add(makeComboBox(model, "colored-state", printPropertyListener1, printConfig1.getStringProperty("colored-state")));
    coloringPanel1.add(Box.createVerticalStrut(ss.scaled(5)));
    transparencyPanel1 = new JPanel(new FlowLayout());
    JLabel transparencyLabel1 = new JLabel("Highlighting transparency");
    transparencyPanel1.add(transparencyLabel1);
    coloringPanel1.add(transparencyPanel1);

    // Add Transparency Slider  for first PDF
    transparencySlider1 = new JSlider(JSlider.HORIZONTAL, 0, 100, ss.getColoredStatesOpacityFirst());
    transparencySlider1.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        ss.setColoredStatesOpacityFirst(transparencySlider1.getValue());
        printConfig1.setProperty("colored-state-opacity", String.valueOf(ss.getColoredStatesOpacityFirst()));
      }
    });
    transparencySlider1.setMajorTickSpacing(10);
    transparencySlider1.setPaintTicks(true);
    transparencySlider1.setPaintLabels(true);
    transparencySlider1.setPreferredSize(new Dimension(dialogMinWidth / 2, (int) (45 * scale)));
    // The label table replaces the numeric labels with just "0" at one end and "100%" at the
    // other.
    Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
    labelTable.put(0, new JLabel("0"));
    labelTable.put(100, new JLabel("100%"));
    transparencySlider1.setLabelTable(labelTable);
    coloringPanel1.add(transparencySlider1);
    // As for the second PDF, the slider is enabled only while a state coloring applies.
    transparencySlider1.setEnabled(!"no".equals(printConfig1.getStringProperty("colored-state")));

    // Second PDF panel
    coloringPanel2 = new Box(BoxLayout.Y_AXIS); // boxes for coloring parameters
    JComponent coloringPanelWrapper2 = new Box(BoxLayout.X_AXIS); // boxes for coloring parameters
    coloringPanelWrapper2.setBorder(BorderFactory.createTitledBorder("Second PDF options"));
    coloringPanelWrapper2.add(Box.createHorizontalStrut(ss.scaled(5)));
    coloringPanelWrapper2.add(coloringPanel2);
    coloringPanelWrapper2.add(Box.createHorizontalStrut(ss.scaled(5)));

    // Build checkbox panel for attached pdfs
    TreeMap<String, Boolean> pdfFiles = new TreeMap<String, Boolean>(String.CASE_INSENSITIVE_ORDER);

    for (String fileName : PdfManager.list()) {
      pdfFiles.put(fileName, true);
    }

    List<String> attachedPdfFiles = inspection.getAttachedPdfFiles();
    // Attached files PdfManager does not list are added as false so they still appear and can be
    // detached; with case-insensitive keys, a name differing only by case from a listed file
    // counts as present.
    for (String attachedPdf : attachedPdfFiles) {
      if (!pdfFiles.containsKey(attachedPdf)) {
        pdfFiles.put(attachedPdf, false);
      }
    }

    JComponent attachPdfWrapper = new Box(BoxLayout.X_AXIS);
    Box attachPdfBox = new Box(BoxLayout.Y_AXIS);

    ActionListener actionListener = new AttachPdfFileListener(inspection);
    for (String pdf : pdfFiles.keySet()) {
      JCheckBox checkBox = new JCheckBox(pdf);
      // Entries marked false are shown in red with a tooltip.
      if (!pdfFiles.get(pdf)) {
        checkBox.setForeground(Color.RED);
        checkBox.setToolTipText("File doesn't exist");
      }
      // Selection uses List.contains on the attached names, which is case-sensitive, unlike the
      // map lookup above.
      checkBox.setSelected(attachedPdfFiles.contains(pdf));
      checkBox.putClientProperty(ATTACHED_PDF_FILE_PROPERTY, pdf);
      checkBox.addActionListener(actionListener);
      attachPdfBox.add(checkBox);
    }
    JScrollPane attachPdfScrollPane = new JScrollPane(attachPdfBox);
    // Allows 25 units per file, clamped to 50..120 before scaling: 1 file gives 50, 3 files give
    // 75, 10 files give 120.
    attachPdfScrollPane.setPreferredSize(new Dimension(dialogMinWidth, ss.scaled(Math.min(120, Math.max(50, pdfFiles.size() * 25)))));

    attachPdfWrapper.setBorder(BorderFactory.createTitledBorder("Add PDF to report"));
    attachPdfWrapper.add(Box.createHorizontalStrut(ss.scaled(5)));
    attachPdfWrapper.add(attachPdfScrollPane);
    attachPdfWrapper.add(Box.createHorizontalStrut(ss.scaled(5)));

    // Attach chosen cover PDF panel
    attachCoverPdfPanel = new JPanel(new GridBagLayout());
    attachCoverPdfPanel.setBorder(BorderFactory.createTitledBorder("Add Cover PDF to report"));
    attachCoverPdfPanel.setPreferredSize(new Dimension(dialogMinWidth, ss.scaled(82)));
    JLabel selectedPDFFile = new JLabel("Selected PDF: ");
    attachCoverPdfPanel.add(selectedPDFFile,
            new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 0), 0, 0));
    attachCoverPDFLabel = new JLabel("No PDF file selected");
    attachCoverPDFLabel.setFont(attachCoverPDFLabel.getFont().deriveFont(Font.PLAIN));
    attachCoverPdfPanel.add(attachCoverPDFLabel,
            new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
    attachCoverPdfPanel.add(new JLabel("Last selected PDF: "),
            new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    String lastUsedPDFCoverFile = ss.getLastUsedPDFCoverFile();
    lastSelectedFileLabel = new JLabel(trimFilePath(lastUsedPDFCoverFile));
    lastSelectedFileLabel.setToolTipText(lastUsedPDFCoverFile);
    lastSelectedFileLabel.setFont(lastSelectedFileLabel.getFont().deriveFont(Font.PLAIN));
    attachCoverPdfPanel.add(lastSelectedFileLabel,
            new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
    JButton selectPDFFile = new JButton("Select PDF");
    attachCoverPdfPanel.add(selectPDFFile,
            new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
    JButton useLastSelectedPDFFile = new JButton("Use");
    attachCoverPdfPanel.add(useLastSelectedPDFFile,
            new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 2, 0, 2), 0, 0));
    // With no stored cover path the Use button starts disabled.
    if (lastUsedPDFCoverFile == null || lastUsedPDFCoverFile.length() < 1) {
      useLastSelectedPDFFile.setEnabled(false);
    }
    useLastSelectedPDFFile.addActionListener(e -> {
      // Reads the setting again at click time instead of using the value captured when the dialog
      // was built; any exception while building the File is logged and leaves the previous choice
      // in place.
      String pdfCoverFile = ss.getLastUsedPDFCoverFile();
      if (pdfCoverFile != null && pdfCoverFile.length() > 0) {
        try {
          chosenPDFCoverFile = new File(pdfCoverFile);
          updatePDFCoverLabel();
        } catch (Exception ex) {
          Logger.getLogger(PrintDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    });
    // One chooser is kept for the dialog's lifetime and reused on every Select PDF click.
    fileChooser = new JFileChooser();
    fileChooser.setApproveButtonText("Use this PDF");
    fileChooser.setFileFilter(new FileFilter() {
      @Override
      public String getDescription() {
        return "PDF Files (*.pdf)";
      }

      @Override
      public boolean accept(File f) {
        // Directories are accepted so the user can navigate into them; files pass when their
        // lower-cased name ends in ".pdf".
        if (f.isDirectory()) {
          return true;
        } else {
          String filename = f.getName().toLowerCase();
          return filename.endsWith(".pdf") || filename.endsWith(".PDF");
        }
      }
    });
    fileChooser.setDialogTitle("Select PDF File");
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    selectPDFFile.addActionListener((e) -> {
      // The return value is ignored; the choice is handled by the chooser's own action listener
      // below, which fires on approve and on cancel.
      fileChooser.showOpenDialog(PrintDialog.this);
    });
    fileChooser.addActionListener((e) -> {
      // Only an approved selection picks the file; cancelling leaves it unchanged
      if (!JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
        return;
      }
      // An approved pick becomes the cover file and is saved as the new last-used path, refreshing
      // the "Last selected" row and its tooltip.
      File chosenPdfFile = fileChooser.getSelectedFile();
      if (chosenPdfFile != null) {
        chosenPDFCoverFile = chosenPdfFile;
        updatePDFCoverLabel();
        ss.setLastUsedPDFCoverFile(chosenPdfFile.getAbsolutePath());
        lastSelectedFileLabel.setText(trimFilePath(chosenPdfFile.getAbsolutePath()));
        lastSelectedFileLabel.setToolTipText(chosenPdfFile.getAbsolutePath());
      }
    });
    // Attach Signed Contract panel
    attachSignedContractPdfPanel = new JPanel(new GridBagLayout());
    attachSignedContractPdfPanel.setBorder(BorderFactory.createTitledBorder("Add Signed Contract to report"));
    attachSignedContractPdfPanel.setPreferredSize(new Dimension(dialogMinWidth, ss.scaled(82)));
    JLabel signedContractPDFFile = new JLabel("Selected file(s):");
    attachSignedContractPdfPanel.add(signedContractPDFFile,
            new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 0), 0, 0));
    attachSignedContractPdfPanel.add(new JLabel("Last selected file(s): "),
            new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    attachSignedContractPDFLabel = new JLabel("No file selected");
    attachSignedContractPDFLabel.setFont(attachSignedContractPDFLabel.getFont().deriveFont(Font.PLAIN));
    attachSignedContractPdfPanel.add(attachSignedContractPDFLabel,
            new GridBagConstraints(1, 0, 1, 1, 2, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
    // The stored list is used directly with String.join and isEmpty, so the label shows one
    // trimmed path, "N files" or nothing.
    List<String> lastUsedSignedContractFiles = ss.getLastUsedSignedContractFiles();
    lastSignedContractLabel = new JLabel(trimFilePaths(lastUsedSignedContractFiles));
    lastSignedContractLabel.setToolTipText(String.join(", ", lastUsedSignedContractFiles));
    lastSignedContractLabel.setFont(lastSignedContractLabel.getFont().deriveFont(Font.PLAIN));
    attachSignedContractPdfPanel.add(lastSignedContractLabel,
            new GridBagConstraints(1, 1, 1, 1, 2, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
    JButton selectSignedContractPDFFile = new JButton("Select");
    attachSignedContractPdfPanel.add(selectSignedContractPDFFile,
            new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
    JButton useLastSignedContractButton = new JButton("Use");
    attachSignedContractPdfPanel.add(useLastSignedContractButton,
            new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(4, 2, 0, 2), 0, 0));
    // Use is enabled only when at least one path was stored.
    useLastSignedContractButton.setEnabled(!lastUsedSignedContractFiles.isEmpty());
    useLastSignedContractButton.addActionListener(e -> {
      List<String> signedContractFiles = ss.getLastUsedSignedContractFiles();

      if (signedContractFiles != null && !signedContractFiles.isEmpty()) {
        try {
          // Each stored path becomes a File in stored order; a failure is logged and keeps the
          // earlier choice.
          chosenSignedContractFiles = signedContractFiles.stream().map(File::new).collect(Collectors.toList()).toArray(new File[signedContractFiles.size()]);
          updateSignedContractPdfLabel();
        } catch (Exception ex) {
          Logger.getLogger(PrintDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    });
    contractFileChooser = new JFileChooser();
    contractFileChooser.setApproveButtonText("Select file(s)");
    contractFileChooser.setFileFilter(new FileFilter() {
      // Accepted extensions, compared against the lower-cased file name; directories always pass
      // so the user can browse.
      String[] acceptedExtensions = new String[] {
        ".pdf", ".jpeg", ".jpg", ".png", ".tiff"
      };
      @Override
      public String getDescription() {
        return String.format("PDF Files and images (%s)", String.join(", ", acceptedExtensions));
      }

      @Override
      public boolean accept(File f) {
        if (f.isDirectory()) {
          return true;
        } else {
          String filename = f.getName().toLowerCase();
          return Arrays.stream(acceptedExtensions).anyMatch(ext -> filename.toLowerCase().endsWith(ext));
        }
      }
    });
    contractFileChooser.setDialogTitle("Select Signed Contract PDF File");
    contractFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Multi-selection lets the user pick several files at once; getSelectedFiles then returns them
    // all.
    contractFileChooser.setMultiSelectionEnabled(true);
    selectSignedContractPDFFile.addActionListener((e) -> {
      contractFileChooser.showOpenDialog(PrintDialog.this);
    });
    contractFileChooser.addActionListener((e) -> {
      // Only an approved selection picks the files; cancelling leaves them unchanged
      if (!JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
        return;
      }
      File[] chosenPdfFiles = contractFileChooser.getSelectedFiles();
      // An empty selection changes nothing; otherwise the files become the choice and their
      // absolute paths are saved as the new last-used list.
      if (chosenPdfFiles.length > 0) {
        chosenSignedContractFiles = chosenPdfFiles;
        updateSignedContractPdfLabel();
        ss.setLastUsedSignedContractFiles(Arrays.stream(chosenPdfFiles).map(File::getAbsolutePath).collect(Collectors.toList()));
        lastSignedContractLabel.setText(trimFilePaths(chosenPdfFiles));
        lastSignedContractLabel.setToolTipText(Arrays.stream(chosenPdfFiles).map(File::getAbsolutePath).collect(Collectors.joining(", ")));
      }
    });

    // Combo box for border coloring options for second PDF
    model = new DefaultComboBoxModel();
    model.addElement(new PrintConfigValue("Black outer border", "black"));
    model.addElement(new PrintConfigValue("Blue outer border", "blue"));
    model.addElement(new PrintConfigValue("Burgundy outer border", "burgundy"));
    // The second PDF's combo boxes are seeded from printConfig2 and bound to its listener only.
    coloringPanel2.add(makeComboBox(model, "colored-border", printPropertyListener2, printConfig2.getStringProperty("colored-border")));
    coloringPanel2.add(Box.createVerticalStrut(ss.scaled(5)));

    // Combo box for coloring options for second PDF
    model = new DefaultComboBoxModel();
    model.addElement(new PrintConfigValue("No states coloring", "no"));
    model.addElement(new PrintConfigValue("Colored states", "light"));
    model.addElement(new PrintConfigValue("Brown states highlighting", "alt-brown"));
    coloringPanel2.add(makeComboBox(model, "colored-state", printPropertyListener2, printConfig2.getStringProperty("colored-state")));
    coloringPanel2.add(Box.createVerticalStrut(ss.scaled(5)));
    transparencyPanel2 = new JPanel(new FlowLayout());
    JLabel transparencyLabel2 = new JLabel("Highlighting transparency");
    transparencyPanel2.add(transparencyLabel2);
    coloringPanel2.add(transparencyPanel2);

    // Add Transparency Slider for second PDF
    transparencySlider2 = new JSlider(JSlider.HORIZONTAL, 0, 100, ss.getColoredStatesOpacitySecond());
    transparencySlider2.addChangeListener((e) -> {
      ss.setColoredStatesOpacitySecond(transparencySlider2.getValue());
      printConfig2.setProperty("colored-state-opacity", String.valueOf(ss.getColoredStatesOpacitySecond()));
    });
    transparencySlider2.setMajorTickSpacing(10);
    transparencySlider2.setPaintTicks(true);
    transparencySlider2.setPaintLabels(true);
    transparencySlider2.setPreferredSize(new Dimension(dialogMinWidth / 2, ss.scaled(45)));
    Hashtable<Integer, JLabel> labelTable2 = new Hashtable<Integer, JLabel>();
    labelTable2.put(0, new JLabel("0"));
    labelTable2.put(100, new JLabel("100%"));
    transparencySlider2.setLabelTable(labelTable2);
    coloringPanel2.add(transparencySlider2);
    // Disabled at first; setSecondEnabled enables it later only if a state coloring applies.
    transparencySlider2.setEnabled(false);

    // Called before secondPdf exists, so the second panel's controls start disabled to match the
    // checkbox starting unchecked.
    setSecondEnabled(false);

    // The AbstractAction name becomes the checkbox label; each toggle enables or disables the
    // second panel.
    secondPdf = new JCheckBox(new AbstractAction("Create second PDF") {
      @Override
      public void actionPerformed(ActionEvent e) {
        setSecondEnabled(((JCheckBox) e.getSource()).isSelected());
      }
    });

    printButton = new JButton(buttonLabel);
    printButton.addActionListener((pEvent) -> {
      // Clearing the cancel flag before hiding is what lets the caller of display() tell a print
      // from a cancel.
      mCanceled = false;
      setVisible(false);
    });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener((event) -> setVisible(false));

    Box buttonBox = new Box(BoxLayout.X_AXIS);
    buttonBox.add(Box.createHorizontalStrut(20));
    buttonBox.add(printButton);
    buttonBox.add(Box.createGlue());
    buttonBox.add(Box.createHorizontalStrut(60));
    buttonBox.add(Box.createGlue());
    buttonBox.add(cancelButton);
    buttonBox.add(Box.createHorizontalStrut(20));

    buttonBox.setBorder(BorderFactory.createEmptyBorder(ss.scaled(10), ss.scaled(10), ss.scaled(10), ss.scaled(10)));
    getContentPane().setLayout(new GridBagLayout());
    JFastScrollPane checkboxesCategoriesScroll = new JFastScrollPane(checkboxPanel);
    // Shrinks the category list at larger scales: e.g. at scale 2.0, delta is 44 and the height
    // passed to scaledDimension is 341 - 44 = 297.
    int delta = 0;
    if (ss.getCustomApplicationScale() >= 3.0) {
      delta = 61;
    } else if (ss.getCustomApplicationScale() >= 2.0) {
      delta = 44;
    } else if (ss.getCustomApplicationScale() >= 1.5) {
      delta = 32;
    } else if (ss.getCustomApplicationScale() >= 1.25) {
      delta = 16;
    }

    Dimension size = ss.scaledDimension(200, 341 - delta);
    checkboxesCategoriesScroll.setPreferredSize(size);
    checkboxesCategoriesScroll.setMaximumSize(size);
    checkboxesCategoriesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    checkboxesCategoriesScroll.setBorder(BorderFactory.createEmptyBorder());

    // The category list spans rows 0..3 of column 0; first options, the second-PDF checkbox and
    // second options stack in column 1; attachments, cover, contract and buttons span both columns
    // in rows 3..6.
    getContentPane().add(checkboxesCategoriesScroll,
            new GridBagConstraints(0, 0, 1, 4, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, ss.scaledInsets(0, 5, 0, 0), 0, 0));
    getContentPane().add(coloringPanelWrapper1,
            new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, ss.scaledInsets(0, 5, 5, 5), 0, 0));
    getContentPane().add(secondPdf,
            new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, ss.scaledInsets(0, 5, 5, 5), 0, 0));
    getContentPane().add(coloringPanelWrapper2,
            new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, ss.scaledInsets(0, 5, 5, 5), 0, 0));
    getContentPane().add(attachPdfWrapper,
            new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, ss.scaledInsets(0, 10, 0, 10), 0, 0));
    getContentPane().add(attachCoverPdfPanel,
            new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, ss.scaledInsets(0, 0, 0, 0), 0, 0));
    getContentPane().add(attachSignedContractPdfPanel,
      new GridBagConstraints(0, 5, 2, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, ss.scaledInsets(0, 0, 0, 0), 0, 0));
    getContentPane().add(buttonBox,
      new GridBagConstraints(0, 6, 2, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, ss.scaledInsets(0, 0, 0, 0), 0, 0));

    // The built content pane is wrapped in a scroll pane and set as the new content pane, so the
    // whole dialog scrolls when smaller than its layout; the minimum size is set before pack.
    JScrollPane topLevelScrollPane = new JScrollPane(getContentPane());
    setMinimumSize(new Dimension(dialogMinWidth, dialogMinHeight));
    setContentPane(topLevelScrollPane);
    pack();
  }

  private void updatePDFCoverLabel() {
    // Does nothing while no cover file is chosen; otherwise shows the trimmed file name and puts
    // the full path in the tooltip.
    if (chosenPDFCoverFile != null) {
      attachCoverPDFLabel.setText(trimFilePath(chosenPDFCoverFile.getName()));
      attachCoverPDFLabel.setToolTipText(chosenPDFCoverFile.getAbsolutePath());
    }
  }

  private void updateSignedContractPdfLabel() {
    // Shows one trimmed path or "N files", with every absolute path joined by commas in the
    // tooltip.
    if (chosenSignedContractFiles != null) {
      attachSignedContractPDFLabel.setText(trimFilePaths(chosenSignedContractFiles));
      attachSignedContractPDFLabel.setToolTipText(
              Arrays.stream(chosenSignedContractFiles).map(File::getAbsolutePath).collect(Collectors.joining(", ")));
    }
  }

  private String trimFilePath(String path) {
    if (path == null || path.length() < 1) {
      return "";
    }
    int maxLength = 20;
    // Keeps the last 21 characters: a 30-character path gives fromIndex 9 and a 21-character tail,
    // shown as "..." plus that tail; paths of 21 characters or fewer are returned whole.
    int fromIndex = path.length() - 1 - maxLength;
    if (fromIndex < 0) {
      fromIndex = 0;
    }
    final String result = path.substring(fromIndex);
    if (result.length() < path.length()) {
      return "..." + result;
    }
    return result;
  }

  private String trimFilePaths(File[] paths) {
    // Converts the files to absolute paths and reuses the list version.
    return trimFilePaths(Arrays.stream(paths).map(File::getAbsolutePath).collect(Collectors.toList()));
  }
  private String trimFilePaths(List<String> paths) {
    // An empty list gives "", one path gives its trimmed form, more gives a count, e.g. three
    // paths give "3 files".
    if (paths.isEmpty()) {
      return "";
    }
    if (paths.size() == 1) {
      return trimFilePath(paths.get(0));
    }
    return String.format("%d files", paths.size());
  }

  private void setSecondEnabled(boolean isEnabled) {
    // Only direct children are toggled: the combo boxes, struts, transparency panel and slider;
    // the label inside the transparency panel is not touched.
    for (int i = 0; i < coloringPanel2.getComponentCount(); i++) {
      coloringPanel2.getComponent(i).setEnabled(isEnabled);
    }
    if (isEnabled) {
      // On enable, the slider follows printConfig2's current state coloring so it stays off while
      // "no" is chosen; on disable, the loop above already turned it off.
      transparencySlider2.setEnabled(!"no".equals(printConfig2.getStringProperty("colored-state")));
    }
  }
}
