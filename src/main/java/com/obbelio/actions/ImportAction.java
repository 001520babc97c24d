/*
 * Imports user data from a directory that holds a previous installation. actionPerformed picks the
 * directory, and importDataFrom then derives fixed paths for contacts, templates, reports, photos
 * and library. It offers those categories in a checkbox dialog and runs each checked import in
 * that order. Each import method returns a one-line result, including on caught errors, and the
 * lines are joined into one summary message.
 */
package com.obbelio.actions;

import com.obbelio.data.FileManager;
import com.obbelio.data.InspectionTemplate;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.TemplatesStorage;
import com.obbelio.data.XmlServices;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.ImportDialog;
import com.obbelio.ui.ItemTableData;
import com.obbelio.utils.StringUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportAction
    extends AbstractAction {

    private Log log = LogFactory.getLog(ImportAction.class);

    public ImportAction() {
        super("Import data...");
        // This sets the shared tooltip delay for the whole application, not only this action, to
        // the stored one.
        ToolTipManager.sharedInstance().setInitialDelay(SettingsStorage.instance().getInitialTooltipDelay());
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The chooser starts in the usual programs folder for the platform; the user can navigate
        // elsewhere.
        Path defaultDirectory = null;
        if (SettingsStorage.instance().isWindows()) {
            defaultDirectory = Path.of("C:\\Program Files"); //any way to get it from the registry?
        } else {
            defaultDirectory = Path.of("/Applications");
        }

        JFileChooser chooser = new JFileChooser();
        // The preferred size is scaled through the stored settings before the dialog is shown.
        chooser.setPreferredSize(SettingsStorage.instance().scaledDimension(chooser.getPreferredSize()));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle("Choose a directory of previous installation of IQ6000");
        chooser.setCurrentDirectory(defaultDirectory.toFile());
        int result = chooser.showDialog(IQApp.instance(), "Open & import");

        // Cancelling or closing the chooser imports nothing and shows no message.
        if (result == JFileChooser.APPROVE_OPTION) {
            importDataFrom(chooser.getSelectedFile());
        }
    }

    /**
     * Can also be called directly with a chosen root; the paths below are fixed relative to it,
     * and nothing is read until the user confirms the dialog.
     */
    public void importDataFrom(File rootDirectory) {

        ImportDialog importDialog = new ImportDialog();
        Path root = rootDirectory.toPath();

        // Outside Windows the data sits three levels deeper, under Contents/Resources/Java.
        if (!SettingsStorage.instance().isWindows())
            root = root.resolve("Contents").resolve("Resources").resolve("Java");

        Path userDir = root.resolve("resources").resolve("user");
        Path contactsPath = userDir.resolve("contacts.xml");
        Path templatesPath = userDir.resolve("inspection-template.xml");
        Path reportsPath = root.resolve("resources").resolve("reports.xml");
        Path photosPath = root.resolve("resources").resolve("photos");
        Path libraryPath = root.resolve("resources").resolve("library");

        // Each add call is told whether its file or directory exists under the root.
        importDialog.addContacts(Files.exists(contactsPath));
        importDialog.addTemplates(Files.exists(templatesPath));
        importDialog.addReports(Files.exists(reportsPath));
        importDialog.addPhotos(Files.exists(photosPath));
        importDialog.addLibrary(Files.exists(libraryPath));
        importDialog.display();

        // Stays empty if the dialog is not confirmed or nothing is checked, which leads to the
        // nothing-imported message.
        List<String> responses = new ArrayList<>();

        if (importDialog.isOkPressed()) {
            // The wait cursor spans all selected imports and is reset once they finish.
            IQApp.instance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (importDialog.isContactsChecked()) {
                responses.add(importContacts(contactsPath));
            }
            if (importDialog.isTemplatesChecked()) {
                responses.add(importTemplates(templatesPath));
            }
            if (importDialog.isReportsChecked()) {
                responses.add(importReports(reportsPath));
            }
            if (importDialog.isPhotosChecked()) {
                responses.add(importPhotos(photosPath));
            }
            if (importDialog.isLibraryChecked()) {
                responses.add(importLibrary(libraryPath));
            }

            IQApp.instance().setCursor(Cursor.getDefaultCursor());
        }

        // Results are shown one per line, in the order the imports ran.
        if (!responses.isEmpty()) {
            JOptionPane.showMessageDialog(IQApp.instance(),
                    String.join("\n", responses),
                    "import results",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(IQApp.instance(),
                    "Nothing were imported",
                    "import results",
                    JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Merges contacts from the given file into the stored contacts, saves the result and returns a
     * count message.
     */
    protected String importContacts(Path contactsXmlPath) {
        log.debug("Importing contacts...");

        try {
            ItemTableData currentContacts = XmlServices.loadContactsData(FileManager.contactsXml());
            ItemTableData contactsToimport = XmlServices.loadContactsData(contactsXmlPath);

            int initialNumberOfContacts = currentContacts.rows.length;
            int proposedContactsNumbers = contactsToimport.rows.length;
            // An import file with no rows returns here, so the stored contacts are not rewritten.
            if (proposedContactsNumbers == 0) {
                log.debug("Contacts.xml is empty (no contact)");
                return "No contacts were found in contacts.xml";
            }

            List<Object[]> allContacts = new ArrayList<>(Arrays.asList(currentContacts.rows));

            // A row is added only when no stored row equals it element by element. The comparison
            // list is read before addAll runs, so rows repeated inside the import file are each
            // added.
            allContacts.addAll(Arrays.stream(contactsToimport.rows)
                    .filter(rowToimport -> allContacts.stream()
                            .noneMatch(existingContact -> Arrays.equals(existingContact, rowToimport)))
                    .collect(Collectors.toList())
            );

            currentContacts.rows = allContacts.toArray(Object[][]::new);
            XmlServices.saveContacts(currentContacts, FileManager.contactsXml());
            log.debug("Importing contacts finished");
            // Example: 10 stored and 5 proposed, 2 of them already present, gives 13 rows; 15
            // differs from 13, so the message reports 3 new and 2 skipped.
            if (initialNumberOfContacts + proposedContactsNumbers == allContacts.size()) {
                return String.format("Imported %d new contact%s", proposedContactsNumbers, StringUtils.plural(proposedContactsNumbers));
            } else {
                int newContacts = allContacts.size() - initialNumberOfContacts;
                int skippedContacts = proposedContactsNumbers + initialNumberOfContacts - allContacts.size();
                return String.format("Imported %d new contact%s, skipped %d existed contact%s",
                        newContacts,
                        StringUtils.plural(newContacts),
                        skippedContacts,
                        StringUtils.plural(skippedContacts));
            }

        } catch (Exception e) {
            // Any exception, including load or save failures, is logged and turned into the result
            // line instead of stopping the other imports.
            log.error("Cannot import contacts", e);
            return "No contacts were imported because of error: " + e.toString();
        }
    }

    /**
     * Adds every template from the given file to the stored templates, renaming each with an "
     * (imported)" suffix, and saves them all once at the end.
     */
    protected String importTemplates(Path templatesXmlPath) {
        log.debug("Importing templates...");

        try {

            TemplatesStorage actual = TemplatesStorage.instance();

            TemplatesStorage toimport = new TemplatesStorage(templatesXmlPath);
            Map<String, InspectionTemplate> templatesToimport = toimport.templates();
            templatesToimport.forEach((name, inspectionTemplate) -> {
                inspectionTemplate.setName(name + " (imported)");
                actual.addInspectionTemplate(inspectionTemplate);
            });
            actual.saveInspectionTemplates();

            log.debug("Importing templates finished");
            // The count is the number of templates read from the file.
            return String.format("Imported %d templates", templatesToimport.size());

        } catch (Exception e) {
            log.error("Cannot import templates", e);
            return "No templates were imported because of error: " + e.toString();
        }
    }

    /**
     * Appends report rows from the given file to the stored reports. It copies the files named in
     * columns 6 and 7 into the stored directory and points the row at the copies.
     */
    protected String importReports(Path reportsXmlPath) {
        log.debug("Importing reports...");

        try {
            ItemTableData actualReports = XmlServices.loadContactsData(FileManager.reportsXml());
            ItemTableData reportsToimport = XmlServices.loadContactsData(reportsXmlPath);

            int initialSize = actualReports.rows.length;
            int proposedReportsSize = reportsToimport.rows.length;

            // Stored rows are kept as they are; imported rows are appended without any duplicate
            // check.
            List<Object[]> allReports = new ArrayList<>(Arrays.asList(actualReports.rows));
            Path destDir = FileManager.storedDir();

            Arrays.stream(reportsToimport.rows).forEach((importingReport) -> {
                String pdfField = (String) importingReport[6];

                // A blank cell means no file, so nothing is copied and the cell is left as is.
                if (!pdfField.isBlank()) {
                    Path source = Path.of(pdfField);
                    Path dest;
                    int i = 0;
                    // Picks the first free name: "Imported report.pdf", then "Imported (1)
                    // report.pdf", "Imported (2) report.pdf" and so on while the name exists.
                    do {
                        dest = destDir.resolve(String.format("Imported%s%s", i > 0 ? String.format(" (%d) ", i) : " ", source.getFileName()));
                        i++;
                    } while (Files.exists(dest));

                    try {
                        Files.copy(source, dest);
                    } catch (IOException e1) {
                        log.error(e1);
                        // Returning from the lambda skips this row entirely, so it is not added
                        // and counts as skipped in the message.
                        return;
                    }
                    importingReport[6] = dest.toString();
                }

                String qhiField = (String) importingReport[7];
                // The same copy and rename rule applies to the second file column; a failure here
                // also drops the row.
                if (!qhiField.isBlank()) {
                    Path source = Path.of(qhiField);
                    Path dest;
                    int i = 0;
                    do {
                        dest = destDir.resolve(String.format("Imported%s%s", i > 0 ? String.format(" (%d) ", i) : " ", source.getFileName()));
                        i++;
                    } while (Files.exists(dest));

                    try {
                        Files.copy(source, dest);
                    } catch (IOException e1) {
                        log.error(e1);
                        return;
                    }
                    importingReport[7] = dest.toString();
                }
                // The row is appended with its cells rewritten to the copied paths.
                allReports.add(importingReport);
            });

            actualReports.rows = allReports.toArray(Object[][]::new);
            XmlServices.saveContacts(actualReports, FileManager.reportsXml());

            log.debug("Importing reports finished");
            String msg = String.format("Imported %d report%s",
                    allReports.size() - initialSize,
                    StringUtils.plural(allReports.size() - initialSize));
            // Example: 4 stored and 3 proposed with one failed copy gives 6 rows, so the message
            // reports 2 imported and 1 skipped.
            if (allReports.size() < initialSize + proposedReportsSize) {
                msg += String.format(", %d report(s) skipped because of error", initialSize + proposedReportsSize - allReports.size());
            }
            return msg;

        } catch (Exception e) {
            log.error("Cannot import reports", e);
            return "No reports were imported because of error: " + e.toString();
        }

    }

    /**
     * Copies the old photos directory into the current one through copyDirectorySafe. Only an
     * IOException becomes an error line, and success always reports the same message.
     */
    protected String importPhotos(Path photosDirPath) {
        log.debug("Importing templates...");

        try {
            FileManager.copyDirectorySafe(photosDirPath, FileManager.photosDir());
        } catch (IOException e) {
            log.error("Cannot import photos", e);
            return "Cannot import photos: " + e.toString(); //todo details or simplify
        }

        log.debug("Importing templates finished");
        return "New photos have been imported";
    }

    /**
     * Performs the same directory copy for the image library, with its own messages.
     */
    protected String importLibrary(Path libraryDirPath) {
        log.debug("Importing templates...");

        try {
            FileManager.copyDirectorySafe(libraryDirPath, FileManager.libraryDir());
        } catch (IOException e) {
            log.error("Cannot import library", e);
            return "Cannot import library: " + e.toString();
        }

        log.debug("Importing templates finished");
        return "New images from Library have been imported";
    }
}
