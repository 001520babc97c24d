/*
 * Builds one new inspection for all tests, turns it into XSL-FO through the print transform under
 * various PrintConfig settings and checks the document that comes out. It also checks that print
 * data saved under one key string loads only with that same string, and that write and read
 * failures raise errors. Each transform sets up Printing, loads it and releases it in finally. The
 * tests share the one inspection, and the state-color test changes an item on it.
 */
package com.obbelio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.security.Printing;
import com.obbelio.security.SecurityUtils;
import com.obbelio.ui.IQApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class SecureTransformTest {
    /**
     * The XSL-FO namespace; the root element of the transform output must be in it.
     */
    private static final String FO_NS = "http://www.w3.org/1999/XSL/Format";
    private static Inspection inspection;

    @BeforeAll
    static void newInspection() throws Exception {
        IQApp app = TestApp.start();
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        inspection = app.getInspection();
    }

    @Test
    void theLoadedInspectionBecomesXslFoWithTheChosenCategoriesOnlyAndTheDraftMarkWhenNoReportsAreLeft() throws Exception {
        PrintConfig config = new PrintConfig(inspection);
        for (BaseCategory category : inspection.getCategories()) {
            if ("Roof".equals(category.getName()) || "Plumbing".equals(category.getName())) {
                // Switching off a category's property, keyed by its prefix plus its name, drops it
                // from the print.
                config.setProperty(category.getCategoryPrefix() + category.getName(), false);
            }
        }

        Document fo = transform(config, inspection);
        assertEquals(FO_NS, fo.getDocumentElement().getNamespaceURI());
        assertEquals("root", fo.getDocumentElement().getLocalName());
        String text = fo.getDocumentElement().getTextContent();
        // Category names and their first items: Exterior and Electrical are printed, Roof and
        // Plumbing are not, not even as header tabs.
        assertTrue(text.contains("Exterior") && text.contains("Siding"));
        assertTrue(text.contains("Electrical") && text.contains("Service entrance"));
        assertFalse(text.contains("Roof") || text.contains("Flashing"));
        assertFalse(text.contains("Plumbing") || text.contains("Main water shutoff"));
        assertTrue(text.contains("NOT REGISTERED"));
        // With no reports left the config asks for the draft, which every page carries.
        assertFalse(config.getBooleanProperty(PrintConfig.NO_DRAFT));
        // The serialized XML is searched because it also covers attribute values, which
        // getTextContent leaves out.
        assertTrue(XmlUtils.serializeDocument(fo).contains("secure:/draft"));

        config.setProperty(PrintConfig.NO_DRAFT, true);
        assertFalse(XmlUtils.serializeDocument(transform(config, inspection)).contains("secure:/draft"));
    }

    @Test
    void stateCellsTakeTheFullColorAtTransparencyZeroAndWhiteAtOneHundredUnlessColoringIsOff() throws Exception {
        // The first Exterior item gets the safety state, so at least one state cell carries that
        // state's color; the change stays on the shared inspection.
        for (BaseCategory category : inspection.getCategories()) {
            if ("Exterior".equals(category.getName())) {
                ((Category) category).getInspectionItems(0).setValue("safety");
            }
        }
        PrintConfig config = new PrintConfig(inspection);
        // The expected color of a safety cell at opacity 0.
        String safety = "background-color=\"rgb(225,30,30)\"";

        config.setProperty(PrintConfig.COLORED_STATE_OPACITY, "0");
        assertTrue(XmlUtils.serializeDocument(transform(config, inspection)).contains(safety));
        // At 50 each channel lies halfway to white: 225 becomes 240, and 30 becomes 142.5,
        // expected as 143.
        config.setProperty(PrintConfig.COLORED_STATE_OPACITY, "50");
        assertTrue(XmlUtils.serializeDocument(transform(config, inspection)).contains("background-color=\"rgb(240,143,143)\""));
        config.setProperty(PrintConfig.COLORED_STATE_OPACITY, "100");
        String white = XmlUtils.serializeDocument(transform(config, inspection));
        assertFalse(white.contains(safety));
        assertTrue(white.contains("background-color=\"rgb(255,255,255)\""));
        config.setProperty(PrintConfig.COLORED_STATE_OPACITY, "0");
        // Opacity is back at 0, so the absence of any rgb( value comes from turning coloring off,
        // not from fading.
        config.setProperty(PrintConfig.COLORED_STATE, PrintConfig.COLORED_STATE_NO);
        assertFalse(XmlUtils.serializeDocument(transform(config, inspection)).contains("rgb("));
    }

    @Test
    void printDataThatCannotBeWrittenOrReadFailsInsteadOfPassingAsDone() throws Exception {
        // Print data made by another build is keyed to other classes and must not load.
        Path file = Files.createTempFile("printo", null);
        // The last argument is the key string: data saved under one key loads only with that same
        // key.
        SecurityUtils.save(file, new ByteArrayInputStream("print data".getBytes(StandardCharsets.UTF_8)), "build one");
        assertEquals("print data", new String(SecurityUtils.load(file, "build one").readAllBytes(), StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> SecurityUtils.load(file, "build two"));
        // A source that fails on its first read; save has to pass that failure on as an
        // IOException.
        InputStream unreadable = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read error");
            }
        };
        assertThrows(IOException.class, () -> SecurityUtils.save(file, unreadable, "build one"));

        // Printing is set up by init and paired with release in finally, so a failed assertion
        // does not leave it set up for later tests.
        Printing.init();
        try {
            Document sheet = XmlUtils.getDocumentBuilder().parse(new InputSource(new StringReader("<sheet><rule/></sheet>")));
            Printing.instance().setDocument("print.xsl", sheet, "build one");
            assertEquals(1, Printing.instance().getDocument("build one").getElementsByTagName("rule").getLength());
            // A read under another key gives null here, where load throws.
            assertNull(Printing.instance().getDocument("build two"));
            // An empty document with no root element is refused with a runtime exception.
            assertThrows(RuntimeException.class, () -> Printing.instance().setDocument("print.xsl", XmlUtils.getDocumentBuilder().newDocument(), "build one"));
        } finally {
            Printing.release();
        }
    }

    private static Document transform(PrintConfig config, Inspection inspection) throws Exception {
        // Each call gets a new FOP instance writing to an in-memory stream, with the working
        // directory as base URI.
        Fop fop = FopFactory.newInstance(new File(".").toURI()).newFop("application/pdf", new ByteArrayOutputStream());
        Printing.init();
        try {
            // load runs after init and before the transform, inside the same init and release
            // pair.
            Printing.instance().load();
            return XmlUtils.secureTransformForPrint(config, inspection, fop);
        } finally {
            Printing.release();
        }
    }
}
