/*
 * Copies the compiled classes and resources into a temporary installation folder, then starts
 * separate JVMs with that folder as their working directory and checks their exit codes and what
 * they leave behind. The first test runs PreparePrinting and then this class's own main in a child
 * JVM. That child prints a new inspection with the fresh print data and passes the result back
 * through fo.txt. The second test writes a one-page FO file into temp/ and runs
 * BaseCreatePdfAction by name, then reads the PDF it produced. Both tests call installation first,
 * because run needs the folder it builds.
 */
package com.obbelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obbelio.actions.ActionManager;
import com.obbelio.data.FileManager;
import com.obbelio.data.PrintConfig;
import com.obbelio.data.XmlUtils;
import com.obbelio.security.Printing;
import com.obbelio.ui.IQApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.fop.apps.FopFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The two command-line tools, each run in a copy of the installation (the compiled classes,
 * resources/ and src_print/) so that the project's own resources/ and temp/ are left alone.
 */
class InstallationToolsTest {

    @Test
    void preparePrintingMakesThePrintDataFromSrcPrintThatTheProgramThenPrintsWith() throws Exception {
        Path installation = installation();
        copy(Path.of(FileManager.installationDir(), "src_print"), installation.resolve("src_print"));
        // installation() deletes resources/printo, so PreparePrinting starts without print data
        // here.
        assertFalse(Files.exists(installation.resolve("resources/printo")));

        // 0 is the child JVM's exit code; run throws instead if the child is still running after
        // 60 seconds.
        assertEquals(0, run(installation, PreparePrinting.class.getName()));
        assertTrue(Files.size(installation.resolve("resources/printo")) > 0);
        // The program in that installation turns an inspection into XSL-FO with it.
        assertEquals(0, run(installation, InstallationToolsTest.class.getName()));
        // "root" is the FO document element's local name, and " Exterior" is added only when that
        // category's name occurs in the FO text.
        assertEquals("root Exterior", Files.readString(installation.resolve("fo.txt")));
    }

    @Test
    void renderingTheSavedFoFileMakesAPdfInTheInstallationsTempFolder() throws Exception {
        Path installation = installation();
        Path temp = Files.createDirectories(installation.resolve("temp"));
        // A minimal XSL-FO document: one letter-size page master and one block whose text is later
        // looked for in the PDF.
        Files.writeString(temp.resolve("test_output.xml"),
                "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
                + "<fo:simple-page-master master-name='p' page-width='8.5in' page-height='11in'><fo:region-body/></fo:simple-page-master>"
                + "</fo:layout-master-set><fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
                + "<fo:block>Saved FO quux</fo:block></fo:flow></fo:page-sequence></fo:root>");

        assertEquals(0, run(installation, "com.obbelio.actions.BaseCreatePdfAction"));
        List<Path> pdfs;
        try (Stream<Path> files = Files.list(temp)) {
            // Only names made of test_pdf, one or more digits and .pdf count, and exactly one such
            // file must exist after the run.
            pdfs = files.filter(p -> p.getFileName().toString().matches("test_pdf\\d+\\.pdf")).toList();
        }
        assertEquals(1, pdfs.size());
        PdfReader reader = new PdfReader(pdfs.get(0).toString());
        assertEquals(1, reader.getNumberOfPages());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Saved FO quux"));
    }

    /**
     * Run inside a prepared installation: a new inspection printed with that installation's
     * print data; writes the XSL-FO root's name and the first category to fo.txt.
     */
    public static void main(String[] args) throws Exception {
        // Starts the program and waits for its main window; the new-inspection action runs on the
        // event thread because it works with Swing components.
        IQApp app = TestApp.start();
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        Printing.init();
        Printing.instance().load();
        // The Fop writes into an in-memory stream that is never read; only the returned FO
        // document is checked.
        Document fo = XmlUtils.secureTransformForPrint(new PrintConfig(app.getInspection()), app.getInspection(),
                FopFactory.newInstance(new File(".").toURI()).newFop("application/pdf", new ByteArrayOutputStream()));
        String text = fo.getDocumentElement().getTextContent();
        Files.writeString(Path.of(FileManager.installationDir(), "fo.txt"),
                fo.getDocumentElement().getLocalName() + (text.contains("Exterior") ? " Exterior" : ""));
        // Ends the child JVM with code 0 even though the Swing event thread would keep it alive;
        // run reads that code.
        System.exit(0);
    }

    /** A copy of the compiled classes under out/production/, with resources/ but no print data. */
    private static Path installation() throws Exception {
        Path installation = Files.createTempDirectory("installation");
        // The location the program's classes were loaded from; all of it is copied, so the child
        // runs this build.
        Path classes = Path.of(FileManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        copy(classes, installation.resolve("out/production/copy"));
        copy(Path.of(FileManager.installationDir(), "resources"), installation.resolve("resources"));
        // Removed so that a printo file in the project's resources cannot make the first test pass
        // without PreparePrinting.
        Files.deleteIfExists(installation.resolve("resources/printo"));
        return installation;
    }

    /** Runs the class in the installation as its working folder, the copied classes first. */
    private static int run(Path installation, String mainClass) throws Exception {
        // The copied classes come first, so the child loads them rather than the same classes
        // elsewhere on the path.
        StringBuilder classPath = new StringBuilder(installation.resolve("out/production/copy").toString());
        if (InstallationToolsTest.class.getClassLoader() instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) InstallationToolsTest.class.getClassLoader()).getURLs()) {
                classPath.append(File.pathSeparator).append(Path.of(url.toURI()));
            }
        }
        classPath.append(File.pathSeparator).append(System.getProperty("java.class.path"));
        // Uses the same java binary as the test JVM and points user.home at a home folder inside
        // the installation, which is created first.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.desktop/javax.swing.plaf.basic=ALL-UNNAMED",
                "-Duser.home=" + Files.createDirectories(installation.resolve("home")),
                "-cp", classPath.toString(), mainClass));
        Process process = new ProcessBuilder(command).directory(installation.toFile()).inheritIO().start();
        // On timeout the child is killed before the AssertionError, so no stray JVM keeps running.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError(mainClass + " did not finish");
        }
        return process.exitValue();
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path goes through toString so that it resolves under the target
                // even when the two paths belong to different file systems.
                Path target = to.resolve(from.relativize(file).toString());
                // Files.walk lists a directory before its entries, so each folder exists before
                // its files are copied into it.
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
