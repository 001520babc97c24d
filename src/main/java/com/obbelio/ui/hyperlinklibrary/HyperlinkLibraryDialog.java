package com.obbelio.ui.hyperlinklibrary;

import com.obbelio.data.FileManager;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.XmlServices;
import com.obbelio.ui.DefaultIQDialog;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.ItemTableData;
import com.obbelio.ui.JFastScrollPane;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Modal dialog over the shared hyperlinks file. Both arguments null gives overview mode, a name
 * alone gives insert mode, and a name plus a link gives edit mode. Every save and delete writes
 * the whole table back to the file at once.
 */
public class HyperlinkLibraryDialog extends DefaultIQDialog {

    private static final Log log = LogFactory.getLog(HyperlinkLibraryDialog.class);
    public static final String RESOURCES_HYPERLINKS_XML = "hyperlinks.xml";
    protected boolean mOk;
    /**
     * Holds a model row index, never a view index, so it stays valid while the search filter and
     * sorting reorder the view. -1 means no row is chosen and Save adds a new row.
     */
    protected int selectedRow = -1;
    private JTextField nameTextField, keywordsTextField, linkTextField;
    private JTable linksTable;
    private JButton saveButton, openInBrowserButton, newButton, copyButton, deleteButton;

    private final JFastScrollPane scroll;
    private final DefaultTableModel linksTableModel;

    /**
     * Static constructor to use the dialog in insert mode
     */
    public static HyperlinkLibraryDialog insertMode(String nameToReplace) {
        return new HyperlinkLibraryDialog(nameToReplace, null);
    }

    /**
     * Static constructor to use the dialog in edit mode
     */
    public static HyperlinkLibraryDialog editMode(String nameToReplace, String link) {
        return new HyperlinkLibraryDialog(nameToReplace, link);
    }

    /**
     * Static constructor to use the dialog in overview mode
     */
    public static HyperlinkLibraryDialog overviewMode() {
        return new HyperlinkLibraryDialog(null, null);
    }

    /**
     * Constructor for HyperlinkLibraryDialog
     *
     * @param nameToFind if not null, the dialog works in insert or edit mode
     * @param link        if not null, the dialog works in edit mode
     */
    public HyperlinkLibraryDialog(final String nameToFind, String link) {
        super(IQApp.instance(), "Hyperlinks Library", true);
        Dimension screenSize = IQApp.instance().getToolkit().getScreenSize();
        // Width has a floor of 900 and is otherwise 70% of the screen minus 20. For example, 1920
        // gives 1324, and 1280 gives 876, which is raised to 900.
        final int width = Math.max(900, (int) (0.7 * screenSize.width) - 20);
        SettingsStorage ss = SettingsStorage.instance();

        GridBagLayout layout = new GridBagLayout();
        JPanel content = new JPanel(layout);

        JLabel nameLabel = new JLabel("Name");
        int row = 0;
        content.add(nameLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, //
                GridBagConstraints.WEST, //
                GridBagConstraints.HORIZONTAL, //
                new Insets(10, 10, 0, 10), 0, 0));
        JLabel keywordsLabel = new JLabel("Key words");
        content.add(keywordsLabel, new GridBagConstraints(1, row, 3, 1, 0, 0, //
                GridBagConstraints.WEST, //
                GridBagConstraints.HORIZONTAL, //
                new Insets(10, 10, 0, 10), 0, 0));

        row++;
        nameTextField = new JTextField();
        nameTextField.setPreferredSize(ss.scaledDimension(250, 20));
        nameTextField.setMinimumSize(ss.scaledDimension(250, 20));
        content.add(nameTextField, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, //
                GridBagConstraints.WEST, //
                GridBagConstraints.HORIZONTAL, //
                new Insets(10, 10, 0, 10), 0, 0));
        keywordsTextField = new JTextField();
        keywordsTextField.setPreferredSize(ss.scaledDimension(600, 20));
        keywordsTextField.setMinimumSize(ss.scaledDimension(600, 20));
        keywordsTextField.setToolTipText("Key words separated by comma");
        content.add(keywordsTextField, new GridBagConstraints(1, row, 3, 1, 0.0, 0.0, //
                GridBagConstraints.WEST, //
                GridBagConstraints.HORIZONTAL, //
                new Insets(10, 10, 0, 10), 0, 0));

        row++;
        JLabel linkLabel = new JLabel("Link");
        content.add(linkLabel, new GridBagConstraints(0, row, 4, 1, 0, 0, //
                GridBagConstraints.WEST, //
                GridBagConstraints.HORIZONTAL, //
                new Insets(10, 10, 0, 10), 0, 0));
        row++;
        linkTextField = new JTextField();
        linkTextField.setPreferredSize(ss.scaledDimension(850, 20));
        linkTextField.setMinimumSize(ss.scaledDimension(850, 20));
        content.add(linkTextField, new GridBagConstraints(0, row, 4, 1, 0, 0, //
                GridBagConstraints.WEST, //
                GridBagConstraints.HORIZONTAL, //
                new Insets(10, 10, 0, 10), 0, 0));

        row++;
        final JButton insertButton = new JButton("Insert");
        insertButton.setToolTipText("Insert the chosen link");
        // The button is created even in overview mode so the link-field listener can enable it in
        // every mode.
        insertButton.setVisible(nameToFind != null); // This button exists just in Insert, not in Overview
        content.add(insertButton, new GridBagConstraints(0, row, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 0, 10), 0, 0));
        Box buttonsBox = Box.createHorizontalBox();
        saveButton = new JButton("Save New");
        saveButton.setToolTipText("Save changes to Hyperlink Library");
        saveButton.setEnabled(true);

        openInBrowserButton = new JButton("Open in browser");
        openInBrowserButton.setToolTipText("Open the current link in browser");
        openInBrowserButton.setEnabled(false); // To be activated when a link is entered or chosen
        newButton = new JButton("Clear");
        newButton.setToolTipText("Clear fields to start a new link");
        newButton.setEnabled(false);
        copyButton = new JButton("Copy");
        copyButton.setToolTipText("Copy the current link as a new one");
        copyButton.setEnabled(false);
        deleteButton = new JButton("Delete");
        deleteButton.setToolTipText("Delete the current link");
        deleteButton.setEnabled(false);
        buttonsBox.add(saveButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        // The open button is only added to the layout when Desktop is supported. Its listener
        // checks support again before browsing.
        if (Desktop.isDesktopSupported()) {
            buttonsBox.add(openInBrowserButton);
            buttonsBox.add(Box.createHorizontalStrut(10));
        }
        buttonsBox.add(newButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        buttonsBox.add(copyButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        buttonsBox.add(deleteButton);
        content.add(buttonsBox, new GridBagConstraints(1, row, 3, 1, 0.0,
                0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(10, 10, 0, 10), 0, 0));

        row++;
        // Search box
        Box searchBox = Box.createHorizontalBox();
        JLabel searchLabel = new JLabel("Search:");
        final JTextField searchTextField = new JTextField();
        searchTextField.setPreferredSize(ss.scaledDimension(400, 20));
        searchTextField.setMinimumSize(ss.scaledDimension(400, 20));

        searchBox.add(searchLabel);
        searchBox.add(Box.createHorizontalStrut(10));
        searchBox.add(searchTextField);

        content.add(searchBox, new GridBagConstraints(1, row, 3, 1, 0.0,
                0.0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL,
                new Insets(30, 10, 0, 10), 0, 0));

        row++;
        linksTable = new JTable() {
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;   //Disallow the editing of any cell
            }

            @Override
            public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                // A point outside the rows gives -1. The runtime exception raised by that, or by a
                // null cell value, is caught below and shows no tooltip.
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                try {
                    String tip = getValueAt(rowIndex, colIndex).toString();
                    int textWidth = getGraphics().getFontMetrics().stringWidth(tip);
                    // A tooltip only appears when the text is wider than its column, that is, when
                    // the cell shows it truncated.
                    if (getColumnModel().getColumn(colIndex).getWidth() >= textWidth)
                        return null;
                    return tip;
                } catch (RuntimeException e1) {
                    return null;
                }
            }
        };
        // The code below relies on four columns: name, key words, link and the hidden weight
        // column (index 3).
        ItemTableData data = loadLinksData();
        linksTableModel = new DefaultTableModel();
        linksTableModel.setDataVector(data.rows, data.columns);
        linksTable.setModel(linksTableModel);
        linksTable.setRowHeight(ss.scaled(linksTable.getRowHeight()));
        linksTable.getColumnModel().getColumn(0).setPreferredWidth(ss.scaled(150));
        // The visible text columns share the remaining width 30/70. For width 1324 that is
        // (1324-150)*0.3 = 352 and *0.7 = 821, before scaling.
        linksTable.getColumnModel().getColumn(1).setPreferredWidth(ss.scaled((int) ((width - 150) * 0.3)));
        linksTable.getColumnModel().getColumn(2).setPreferredWidth(ss.scaled((int) ((width - 150) * 0.7)));

        scroll = new JFastScrollPane(linksTable);
        scroll.setPreferredSize(ss.scaledDimension(width - 30, 300));
        scroll.setMinimumSize(ss.scaledDimension(width - 30, 300));
        content.add(scroll, new GridBagConstraints(0, row, 4, 1, 0.0, 2.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                new Insets(10, 10, 0, 10), 0, 0));

        row++;
        final JButton closeButton = new JButton(nameToFind == null ? "Close" : "Cancel");
        content.add(closeButton, new GridBagConstraints(3, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(10, 10, 10, 10), 0, 0));

        // Set up contents
        getContentPane().add(content, BorderLayout.CENTER);

        setMinimumSize(ss.scaledDimension(width, 600));
        setSize(ss.scaledDimension(width, 600));

        // We don't need the dialog to be resizable.
        setResizable(false);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionPerformedOnCancelButton(e);
            }
        });
        insertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionPerformedOnInsertButton(e);
            }
        });

        // The sorter and the filter both read and write the hidden weight column, so it has to
        // stay in the model.
        LinksTableSorter<TableModel> sorter = new LinksTableSorter<>(linksTableModel);
        linksTable.setRowSorter(sorter);

        // Change the search filter and keep the table contents in list
        searchTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                setFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                setFilter();
            }

            private void setFilter() {
                String searchText = searchTextField.getText();
                if (searchText.isEmpty()) {
                    sorter.setRowFilter(null);
                    sorter.resetSorting();
                } else {
                    sorter.setRowFilter(new LinksTableFilter(searchText));
                    // The filter is installed before the weights are recomputed. Rows added with
                    // weight -1 stay visible until this recomputation replaces their weight.
                    sorter.sortByBestMatch(searchText);
                }
            }
        });

        linksTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The view row reads the field values, and the converted model row is what Save
                // and Delete act on.
                selectRow(linksTable.getSelectedRow(), sorter.convertRowIndexToModel(linksTable.getSelectedRow()));
            }
        });

        // Prevent that the hidden utility column can be dragged (moved)
        linksTable.getTableHeader().setReorderingAllowed(false);

        // Zero width hides the weight column from the user but keeps it in the model for the
        // filter and the sorter.
        linksTable.getColumnModel().getColumn(3).setMinWidth(0);
        linksTable.getColumnModel().getColumn(3).setWidth(0);
        linksTable.getColumnModel().getColumn(3).setMaxWidth(0);

        // Setting automatic sorting by 4th column that is not visible and just used for best match sorting
        sorter.setSortable(0, false);
        sorter.setSortable(1, false);
        sorter.setSortable(2, false);
        sorter.setSortable(3, true);

        // Listeners for buttons copy, new, delete and save
        newButton.addActionListener(e -> {
            nameTextField.setText("");
            keywordsTextField.setText("");
            linkTextField.setText("");
            resetSelectedRow();
            nameTextField.grabFocus();
        });
        copyButton.addActionListener(e -> {
            // Values are still set, we only have to reset the selected row and focus so the user knows the link
            // was copied as a new one - to avoid that they think they are editing the active one
            resetSelectedRow();
            nameTextField.grabFocus();
        });
        deleteButton.addActionListener(e -> {
            // selectedRow is a model index, so removing it from the model deletes the row the user
            // chose, even while filtered.
            if (selectedRow > -1) {
                linksTableModel.removeRow(selectedRow);
                saveLinksData();
                resetSelectedRow();
            }
        });
        saveButton.addActionListener(e -> {
            // Editing overwrites the chosen model row in place. Its weight is left unchanged.
            if (selectedRow != -1) {
                linksTableModel.setValueAt(nameTextField.getText(), selectedRow, 0);
                linksTableModel.setValueAt(keywordsTextField.getText(), selectedRow, 1);
                linksTableModel.setValueAt(linkTextField.getText(), selectedRow, 2);
            } else {
                // Add the link as a new one and select it
                linksTableModel.addRow(
                        new Object[]{nameTextField.getText(), keywordsTextField.getText(), linkTextField.getText(), -1});
                // The new row has weight -1, so the filter keeps it visible. With no sort keys it
                // comes last in model order, and under the descending weight sort it also comes
                // last because match counts are never below 0. Either way it is the last view row.
                linksTable.setRowSelectionInterval(sorter.getViewRowCount() - 1, sorter.getViewRowCount() - 1); // Select the last row.
                selectRow(linksTable.getSelectedRow(), sorter.convertRowIndexToModel(linksTable.getSelectedRow()));
            }
            saveLinksData();

            // The scroll is queued to run after this listener returns.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    linksTable.scrollRectToVisible(linksTable.getCellRect(linksTable.convertRowIndexToView(selectedRow), 0, true));
                }
            });
        });

        openInBrowserButton.addActionListener(e -> {
            if (Desktop.isDesktopSupported()) {
                try {
                    // An unparsable URI or a failing browser launch is only logged. The user gets
                    // no message.
                    Desktop.getDesktop().browse(new URI(linkTextField.getText()));
                } catch (Exception ex) {
                    log.error(ex);
                }
            }
        });

        linkTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkAbilityToInsert();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkAbilityToInsert();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkAbilityToInsert();
            }

            private void checkAbilityToInsert() {
                // Enable insert and open buttons based on link text box not being empty
                if (linkTextField.getText().trim().isEmpty()) {
                    insertButton.setEnabled(false);
                    openInBrowserButton.setEnabled(false);
                } else {
                    insertButton.setEnabled(true);
                    openInBrowserButton.setEnabled(true);
                }
            }
        });

        // If a name is suggested, we try to find out if it's in the index or we will add it as a new name.
        if (nameToFind != null) {
            boolean found = false;
            String loweredNameToFind = nameToFind.toLowerCase();
            for (int r = 0; r < data.rows.length; r++) {
                Object[] linkRow = data.rows[r];
                for (String keyword: linkRow[1].toString().split(",")) {
                    if (keyword.trim().equalsIgnoreCase(loweredNameToFind)) {
                        selectRow(r, r);
                        linksTable.setRowSelectionInterval(r, r);
                        found = true; // Set the flag, but do not break the loop, so the last match stays selected
                    }
                }
            }
            if (!found) {
                // Try to find in names if not found yet
                for (int r = 0; r < data.rows.length; r++) {
                    Object[] linkRow = data.rows[r];
                    if (linkRow[0].toString().toLowerCase().contains(loweredNameToFind)) {
                        selectRow(r, r);
                        linksTable.setRowSelectionInterval(r, r);
                        found = true;
                    }
                }
            }
            if (!found && link != null) {
                for (int r = 0; r < data.rows.length; r++) {
                    Object[] linkRow = data.rows[r];
                    if (linkRow[2].toString().toLowerCase().contains(link.toLowerCase())) {
                        selectRow(r, r);
                        linksTable.setRowSelectionInterval(r, r);
                        found = true;
                    }
                }
            }
            // We did not find a name in the index, therefore we prepare to add a new one.
            if (!found) {
                nameTextField.setText(nameToFind);
                // The trailing ", " lets the user append further keywords straight away.
                keywordsTextField.setText(nameToFind + ", ");
                resetSelectedRow();
                linkTextField.grabFocus();
            }
        }
        // This runs after the search, so the given link replaces the link of any row chosen above.
        // Setting it also enables the Insert and Open buttons through the link-field listener.
        if (link != null) {
            linkTextField.setText(link);
            insertButton.setText("Update");
            insertButton.setToolTipText("Update the existing link");
        }
    }

    /**
     * Selects a row in model and updates the fields
     *
     * @param viewRow  row index in view
     * @param modelRow row index in model
     */
    private void selectRow(int viewRow, int modelRow) {
        // Field values are read through the view index, while the model index is kept for later
        // edits and deletes.
        selectedRow = modelRow;
        nameTextField.setText(linksTable.getValueAt(viewRow, 0).toString());
        keywordsTextField.setText(linksTable.getValueAt(viewRow, 1).toString());
        linkTextField.setText(linksTable.getValueAt(viewRow, 2).toString());
        deleteButton.setEnabled(true);
        copyButton.setEnabled(true);
        saveButton.setEnabled(true); // Saving modified entry
        newButton.setEnabled(true); // To return to New mode
        saveButton.setText("Save changes");
        openInBrowserButton.setEnabled(true);
    }

    /**
     * Returns the dialog to new-entry mode, where Save appends a row instead of overwriting one.
     */
    private void resetSelectedRow() {
        selectedRow = -1;
        deleteButton.setEnabled(false);
        copyButton.setEnabled(false);
        newButton.setEnabled(false);
        saveButton.setEnabled(true);
        saveButton.setText("Save new");
        linksTable.clearSelection();
        openInBrowserButton.setEnabled(false);
    }

    /**
     * Has the dialogue been canceled?
     *
     * @return Returns canceled.
     */
    public boolean isCanceled() {
        return !mOk;
    }

    public boolean isToInsert() {
        return mOk;
    }

    /**
     * The insert button has been pushed
     *
     * @param e The event
     */
    protected void actionPerformedOnInsertButton(ActionEvent e) {
        mOk = true;
        setVisible(false);
    }

    /**
     * The cancel button has been pushed
     *
     * @param e The event
     */
    protected void actionPerformedOnCancelButton(ActionEvent e) {
        mOk = false;
        setVisible(false);
    }

    /**
     * Get the link that was chosen to be inserted
     * @return the chosen link to be inserted
     */
    public String getChosenLink() {
        // Returns the current field text whether or not the dialog was canceled.
        return linkTextField.getText();
    }

    /**
     * Load the contents (names, keywords, links) from XML file and return in ItemTableData object
     * @return - data objects that are then fit into a JTable
     */
    public static ItemTableData loadLinksData() {
        // Any failure while reading prints a stack trace and yields an empty table with the file's
        // four column names.
        String hyperlinksFile = FileManager.resourcesDir().resolve(RESOURCES_HYPERLINKS_XML).toString();
        try {
            // Use xml library to read the xml file.
            return XmlServices.loadContactsData(hyperlinksFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ItemTableData(new Object[0][], new Object[]{"Name", "Key Words", "Link", "Weight in sorting (hidden)"});
    }

    /**
     * Save the contents (names, keywords, links) to XML file
     */
    public void saveLinksData() {
        // Called after every save and delete. Columns 0-2 are copied from each model row, which
        // must have at least four entries. A failed write prints a stack trace and tells the user.
        Vector<Vector> dataVector = linksTableModel.getDataVector();
        Object[][] data = new Object[dataVector.size()][];
        for (int i = 0; i < dataVector.size(); i++) {
            Vector row = dataVector.get(i);
            data[i] = new Object[row.size()];
            data[i][0] = row.get(0);
            data[i][1] = row.get(1);
            data[i][2] = row.get(2);
            data[i][3] = null; // weight does not have to be saved
        }
        String hyperlinksFile = FileManager.resourcesDir().resolve(RESOURCES_HYPERLINKS_XML).toString();
        ItemTableData itemTableData = new ItemTableData(data, new Object[]{"Name", "Key Words", "Link", "Weight in sorting (hidden)"});

        try {
            // Use xml library to write the xml file.
            XmlServices.saveContacts(itemTableData, hyperlinksFile);
            log.debug("Saved hyperlink library");
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "The hyperlinks library could not be saved: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

}
