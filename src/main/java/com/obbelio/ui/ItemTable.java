package com.obbelio.ui;

import com.obbelio.data.SettingsStorage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Editable table of string rows shown in an OK/Cancel option pane, with a search field and add,
 * edit and delete buttons. Table column 0 only shows the row number, so data column c is table
 * column c + 1; getRows and getColumns hold the data columns only.
 */
public class ItemTable
{
    protected JTable _table;
    protected JPanel _panel;

    final Object[] _columns;
    final DefaultTableModel _model;
    final TableRowSorter<TableModel> _sorter;
    final JTextField _searchField = new JTextField();
    /**
     * Data column handed to the search filter; set by show.
     */
    int _filterColumn = 0;
    boolean _dirty = false;

    /**
     * Draws the view row number in column 0.
     */
    final DefaultTableCellRenderer _numberRenderer = new DefaultTableCellRenderer()
    {
        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
        {
            return super.getTableCellRendererComponent(table, Integer.toString(row + 1),
                isSelected, false, row, column);
        }
    };

    protected void onMouseMoved(int row, int column)
    {
    }

    protected void onMouseClicked(int row, int column)
    {
    }

    /**
     * null means the table's default renderer.
     */
    protected TableCellRenderer onGetCellRenderer(int row, int column)
    {
        return null;
    }

    protected boolean onIsCellEditable(int row, int column)
    {
        return true;
    }

    public ItemTable(Object[][] rows, Object[] columns)
    {
        SettingsStorage ss = SettingsStorage.instance();
        _columns = columns;

        Object[] tableColumns = new Object[columns.length + 1];
        tableColumns[0] = "#";
        System.arraycopy(columns, 0, tableColumns, 1, columns.length);
        _model = new DefaultTableModel(tableColumns, 0)
        {
            // Only a changed value makes the table dirty, so writing a cell's own value back
            // (as StoreItemTable does to repaint it) does not.
            @Override
            public void setValueAt(Object value, int row, int column)
            {
                if(!Objects.equals(value, getValueAt(row, column)))
                    _dirty = true;
                super.setValueAt(value, row, column);
            }
        };
        for(Object[] row : rows)
        {
            Object[] tableRow = new Object[columns.length + 1];
            tableRow[0] = "";
            System.arraycopy(row, 0, tableRow, 1, columns.length);
            _model.addRow(tableRow);
        }

        _table = new JTable(_model)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return column > 0 && onIsCellEditable(row, column);
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int column)
            {
                if(column == 0)
                    return _numberRenderer;
                TableCellRenderer renderer = onGetCellRenderer(row, column);
                return renderer != null ? renderer : super.getCellRenderer(row, column);
            }
        };
        _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        _table.setRowHeight(ss.scaled(_table.getRowHeight()));
        _table.getColumnModel().getColumn(0).setPreferredWidth(ss.scaled(30));
        _table.getColumnModel().getColumn(0).setMaxWidth(ss.scaled(50));
        _sorter = new TableRowSorter<TableModel>(_model);
        _sorter.setSortable(0, false);
        _table.setRowSorter(_sorter);

        _table.addMouseMotionListener(new MouseAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                int row = _table.rowAtPoint(e.getPoint());
                int column = _table.columnAtPoint(e.getPoint());
                if(row >= 0 && column >= 0)
                    onMouseMoved(row, column);
            }
        });
        _table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                int row = _table.rowAtPoint(e.getPoint());
                int column = _table.columnAtPoint(e.getPoint());
                if(row >= 0 && column >= 0)
                    onMouseClicked(row, column);
            }
        });

        _searchField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                setFilter();
            }

            public void removeUpdate(DocumentEvent e)
            {
                setFilter();
            }

            public void changedUpdate(DocumentEvent e)
            {
                setFilter();
            }
        });

        JButton addButton = new JButton("Add");
        addButton.addActionListener(e -> addRow());
        JButton editButton = new JButton("Edit");
        editButton.addActionListener(e -> editRow());
        JButton deleteButton = new JButton("Delete");
        deleteButton.addActionListener(e -> deleteRows());

        Box searchBox = Box.createHorizontalBox();
        searchBox.add(new JLabel("Search: "));
        searchBox.add(_searchField);
        Box buttonsBox = Box.createHorizontalBox();
        buttonsBox.add(addButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        buttonsBox.add(editButton);
        buttonsBox.add(Box.createHorizontalStrut(10));
        buttonsBox.add(deleteButton);

        JFastScrollPane scroll = new JFastScrollPane(_table);
        scroll.setPreferredSize(ss.scaledDimension(700, 300));
        _panel = new JPanel(new BorderLayout(0, ss.scaled(10)));
        _panel.add(searchBox, BorderLayout.NORTH);
        _panel.add(scroll, BorderLayout.CENTER);
        _panel.add(buttonsBox, BorderLayout.SOUTH);
    }

    private void setFilter()
    {
        String text = _searchField.getText();
        _sorter.setRowFilter(text.isEmpty() ? null : new NameFilter(text, _filterColumn));
    }

    /**
     * Appends an empty row, clearing the search so it is visible, and starts editing it.
     */
    private void addRow()
    {
        stopEditing();
        _searchField.setText("");
        Object[] row = new Object[_columns.length + 1];
        Arrays.fill(row, "");
        _model.addRow(row);
        _dirty = true;
        int viewRow = _table.convertRowIndexToView(_model.getRowCount() - 1);
        _table.changeSelection(viewRow, 1, false, false);
        _table.scrollRectToVisible(_table.getCellRect(viewRow, 1, true));
        _table.editCellAt(viewRow, 1);
        // Typing then goes into the cell, and Tab moves on to the next one.
        _table.requestFocusInWindow();
    }

    /**
     * Starts editing the selected cell, or the first data cell of the selected row.
     */
    private void editRow()
    {
        int row = _table.getSelectedRow();
        if(row >= 0 && _table.editCellAt(row, Math.max(1, _table.getSelectedColumn())))
            _table.getEditorComponent().requestFocusInWindow();
    }

    private void deleteRows()
    {
        stopEditing();
        int[] selected = _table.getSelectedRows();
        List<Integer> modelRows = new ArrayList<Integer>();
        for(int row : selected)
            modelRows.add(_table.convertRowIndexToModel(row));
        // Remove from the bottom up so the remaining model indexes stay valid.
        modelRows.sort(null);
        for(int i = modelRows.size() - 1; i >= 0; i--)
            _model.removeRow(modelRows.get(i));
        if(!modelRows.isEmpty())
            _dirty = true;
    }

    private void stopEditing()
    {
        if(_table.isEditing())
            _table.getCellEditor().stopCellEditing();
    }

    /**
     * Shows the table in an OK/Cancel option pane; column is the data column the search works
     * on. Returns true on OK.
     */
    public boolean show(Component parent, String title, int column)
    {
        _filterColumn = column;
        setFilter();
        int result = JOptionPane.showConfirmDialog(parent, _panel, title,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        stopEditing();
        return result == JOptionPane.OK_OPTION;
    }

    /**
     * Data columns of all rows, or of the selected rows only, in model order.
     */
    public Object[][] getRows(boolean selectedOnly)
    {
        List<Object[]> rows = new ArrayList<Object[]>();
        Vector<Vector> data = _model.getDataVector();
        for(int r = 0; r < data.size(); r++)
        {
            // A row hidden by the search has view index -1 and counts as not selected.
            if(!selectedOnly || _table.isRowSelected(_table.convertRowIndexToView(r)))
                rows.add(data.get(r).subList(1, data.get(r).size()).toArray());
        }
        return rows.toArray(new Object[rows.size()][]);
    }

    public Object[] getColumns()
    {
        return _columns;
    }

    public boolean isDirty()
    {
        return _dirty;
    }
}
