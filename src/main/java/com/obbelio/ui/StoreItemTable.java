/*
 * Extends ItemTable so that columns 7 and 8 hold paths to a PDF report and a .qhi inspection file
 * and behave as links. onMouseMoved records the cell under the mouse in _linkRow, _linkColumn and
 * _isLink, the shared ColorRenderer reads those fields to underline that cell, and fireCellUpdated
 * makes the old and new cells redraw. onMouseClicked opens an existing file. When the path doesn't
 * exist, it lets the user pick a file, copies it into the resources "stored" folder and writes the
 * copy's path into the cell.
 */
package com.obbelio.ui;

import com.obbelio.actions.OpenInspectionAction;
import com.obbelio.data.FileManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;

public class StoreItemTable
    extends ItemTable
{
    /**
     * Declared final with constant initializers, so they count as constants and can serve as case
     * labels in onMouseClicked.
     */
    final int _reportPdfColumn = 7;
    final int _reportQhiColumn = 8;
    /**
     * Minus one in both position fields means no cell is highlighted.
     */
    int _linkRow = - 1; // currently highlighted link cell
    int _linkColumn = - 1;
    boolean _isLink = false;// current cell is a link

    class ColorRenderer
        extends JLabel
        implements TableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
        {
            setForeground(Color.BLUE);
            setOpaque(true);
            setBackground(isSelected ? table.getSelectionBackground()
                : Color.WHITE);
            // Only the hover cell is underlined while _isLink holds; once the flag is cleared, the
            // next redraw of that cell also clears the stored position so later moves don't redraw
            // it again.
            if(row == _linkRow && column == _linkColumn)
            {
                if(_isLink)
                {
                    setText("<html><u>" + value.toString() + "</u></html>");
                    setToolTipText(value.toString());
                }
                else
                {
                    _linkRow = - 1;
                    _linkColumn = - 1;
                    setText(value.toString());
                }
            }
            else
            {
                setText(value.toString());
            }
            return this;
        }
    }

    final ColorRenderer _renderer = new ColorRenderer();

    /**
     * Writes a cell's own value back through the model so the model can report the cell as changed
     * and the table redraws it with the current hover state.
     */
    private void fireCellUpdated(int row, int column)
    {
        _table.getModel().setValueAt(_table.getModel().getValueAt(row, column),
            row, column);
    }

    // update the link highlight as the mouse moves over the table
    @Override
    protected void onMouseMoved(int row, int column)
    {
        // On leaving the link columns the flag is cleared before the old cell is redrawn, so the
        // renderer shows it plain and resets the stored position.
        if(column != _reportPdfColumn && column != _reportQhiColumn)
        {
            _table.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            _isLink = false;
            // reset the former row
            if(_linkRow >= 0 && _linkColumn >= 0)
                fireCellUpdated(_linkRow, _linkColumn);
        }
        // move over an empty link cell
        else if(_table.getValueAt(row, column).toString().equals(""))
        {
            _table.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            _isLink = false;
            // reset the former row
            if(_linkRow >= 0 && _linkColumn >= 0)
                fireCellUpdated(_linkRow, _linkColumn);
        }
        else
        {
            // The old position is kept before being replaced so both cells redraw: moving from (2,
            // 7) to (3, 8) shows (2, 7) plain and (3, 8) underlined.
            int oldLinkRow = _linkRow;
            int oldLinkColumn = _linkColumn;
            _linkRow = row;
            _linkColumn = column;
            _isLink = true;
            // reset the former row
            if(oldLinkRow >= 0 && oldLinkColumn >= 0)
                fireCellUpdated(oldLinkRow, oldLinkColumn);
            // set the new row
            fireCellUpdated(_linkRow, _linkColumn);

            _table.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    protected void onMouseClicked(int row, int column)
    {
        String extension;
        switch(column)
        {
        case _reportPdfColumn:
            extension = ".pdf";
            break;
        case _reportQhiColumn:
            extension = ".qhi";
            break;
        default:
            return;
        }

        // An empty cell gives a path that doesn't exist, so clicking it also opens the chooser.
        File file = new File(_table.getValueAt(row, column).toString());
        if(file.exists() == false)// create
        {
            JFileChooser chooser = new JFileChooser();
            FileFilter filter = new FileFilter()
            {
                @Override
                public boolean accept(File file)
                {
                    String filename = file.getName();
                    // Folders pass so the user can browse to the file.
                    return file.isDirectory() || filename.endsWith(extension);
                }

                @Override
                public String getDescription()
                {
                    return "*" + extension;
                }
            };

            chooser.addChoosableFileFilter(filter);

            // Cancelling the dialog leaves the cell unchanged.
            if(chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
            {
                file = chooser.getSelectedFile();

                String path = FileManager.resourcesDir().resolve("stored").toString();
                String fileName = FileManager.getUniqueFileName(path, "report-%d" + extension);
                // The cell ends up holding the copy's path, not the picked file's; a failed copy
                // prints the error and leaves the cell unchanged.
                try
                {
                    FileManager.copy(file.getPath(), fileName);
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                    return;
                }
               
                _table.setValueAt(fileName, row, column);
            }
        }
        else
        {
            switch(column)
            {
            case _reportPdfColumn:
                // open pdf
                if(Desktop.isDesktopSupported())
                {
                    Desktop desktop = Desktop.getDesktop();
                    if(desktop.isSupported(Desktop.Action.OPEN))
                    {
                        try
                        {
                            if(file.exists())
                                desktop.open(file);
                        }
                        catch(IOException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
                break;
            case _reportQhiColumn:
                if(file.exists())
                {
                    // preselect the yes option before opening the inspection
                    Util.setOptionPaneValue(_panel, JOptionPane.YES_OPTION);
                    OpenInspectionAction.open(file);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected TableCellRenderer onGetCellRenderer(int row, int column)
    {
        if(column == _reportPdfColumn || column == _reportQhiColumn)
            return _renderer;
        else
            return null;
    }

    @Override
    protected boolean onIsCellEditable(int row, int column)
    {
        // Link cells can't be edited in place; their value changes only through the chooser in
        // onMouseClicked.
        return !(column == _reportPdfColumn || column == _reportQhiColumn);
    }

    public StoreItemTable(Object[][] rows, Object[] columns)
    {
        super(rows, columns);
        // With column dragging off, view positions 7 and 8 stay on the report columns the handlers
        // test for.
        _table.getTableHeader().setReorderingAllowed(false);
    }
}
