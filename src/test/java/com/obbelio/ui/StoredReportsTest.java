/*
 * Stores two new inspections through File > Store and then works the stored-reports table: it
 * attaches a chosen PDF to a row that has none and opens a row's stored .qhi. The rows of
 * reports.xml are read back with XmlServices to check what each step saved. The table's columns
 * sit one place to the right of the stored row's fields, so row field 6 (the PDF) shows in column
 * 7 and field 7 (the .qhi) in column 8.
 */
package com.obbelio.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.data.FileManager;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.XmlServices;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class StoredReportsTest {

    @Test
    void storeAddsARowAndTheTableAttachesAMissingPdfAndOpensTheStoredQhi() throws Exception {
        IQApp app = TestApp.start();
        String first = store(app, "Stella Storetest");
        store(app, "Oscar Other");
        ItemTableData stored = XmlServices.loadContactsData(FileManager.reportsXml());
        // The newest report comes first; Store keeps no PDF and makes the stored .qhi current.
        assertEquals("Oscar Other", stored.rows[0][0]);
        assertEquals("", stored.rows[1][6]);
        assertEquals(first + "." + IQApp.QHI_EXT, stored.rows[1][7]);
        assertEquals(new File(stored.rows[0][7].toString()), app.getCurrentFile());

        TestApp.onEdtLater(() -> TestApp.find(app.getContentPane(), JButton.class, b -> "Data Base Reports".equals(b.getText())).doClick());
        Window dialog = TestApp.dialogWith("OK");
        JTable table = TestApp.find(dialog, JTable.class, t -> true);
        assertEquals("Stored PDF", table.getColumnName(7));
        assertEquals("Stored QHI", table.getColumnName(8));

        // A click on the empty PDF cell attaches a copy of the chosen file.
        Path pdf = Files.write(Files.createTempDirectory("stored").resolve("signed.pdf"), "%PDF-1.4 test".getBytes());
        // Row 1 is Stella's report, whose PDF cell is empty.
        click(table, 1, 7);
        JFileChooser chooser = chooser();
        TestApp.onEdt(() -> {
            chooser.setSelectedFile(pdf.toFile());
            chooser.approveSelection();
            return null;
        });
        // Waits until the cell holds the path of the copy instead of "".
        TestApp.waitFor(() -> !"".equals(table.getValueAt(1, 7)));
        Path copy = Path.of(table.getValueAt(1, 7).toString());
        assertTrue(copy.getFileName().toString().endsWith(".pdf"));
        // The cell's file has the same bytes as the chosen file.
        assertArrayEquals(Files.readAllBytes(pdf), Files.readAllBytes(copy));

        // A click on a stored .qhi closes the table, keeping the change, and opens that report.
        click(table, 1, 8);
        TestApp.waitFor(() -> !dialog.isShowing() && "Stella Storetest".equals(client(app)));
        assertEquals(new File(first + "." + IQApp.QHI_EXT), app.getCurrentFile());
        stored = XmlServices.loadContactsData(FileManager.reportsXml());
        // Reading reports.xml again shows the attached path was written out when the table closed.
        assertEquals(copy.toString(), stored.rows[1][6]);
    }

    /** A new inspection for the client, stored through File > Store. */
    private static String store(IQApp app, String client) throws Exception {
        return TestApp.onEdt(() -> {
            // Any current inspection is marked clean before the new one replaces it.
            if (app.getInspection() != null) {
                app.getInspection().setDirty(false);
            }
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            for (NameValuePair pair : app.getInspection().getCustomerInformation().getStandardData()) {
                if ("Client name".equals(pair.getName())) {
                    pair.setValue(client);
                }
            }
            ActionManager.instance().getAction(ActionManager.STORE_INSPECTION_ACTION).actionPerformed(null);
            String name = app.getCurrentFile().getPath();
            // Cuts off the extension and its dot, one character more than QHI_EXT's length, so
            // that the caller can add "." + QHI_EXT to get the full path back.
            return name.substring(0, name.length() - IQApp.QHI_EXT.length() - 1);
        });
    }

    private static String client(IQApp app) {
        // Standard data entry 0 is read as the client name that store sets through "Client name".
        return app.getInspection() == null ? null : app.getInspection().getCustomerInformation().getStandardData(0).getValue();
    }

    /** Clicks the table cell as the mouse would, without waiting for what the click opens. */
    private static void click(JTable table, int row, int column) {
        TestApp.onEdtLater(() -> {
            Rectangle cell = table.getCellRect(row, column, true);
            // A single BUTTON1 click 2 pixels inside the cell's top-left corner, so the point
            // falls within that cell.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    private static JFileChooser chooser() throws Exception {
        return TestApp.showing(JFileChooser.class);
    }
}
