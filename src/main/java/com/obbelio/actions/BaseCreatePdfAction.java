/*
 * Abstract Swing action that turns the open inspection into a PDF report. activate leads the user
 * through a confirmation dialog, the print dialog and a save-file chooser, calling the subclass
 * hooks in between. It then runs generate on a background thread behind a progress dialog, and
 * again for a second file when the print dialog supplies a second configuration. generate renders
 * the inspection through XSLT and FOP into memory, merges an optional cover, the report, signed
 * contract files and attached PDFs, may stamp a watermark and stores the report.
 */
package com.obbelio.actions;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.obbelio.data.FileManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.PdfManager;
import com.obbelio.data.PrintConfig;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.XmlUtils;
import com.obbelio.security.Printing;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.FileChooser;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.PDFConfirmDialog;
import com.obbelio.ui.PrintDialog;
import com.obbelio.ui.ProgressDialog;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopConfParser;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;

public abstract class BaseCreatePdfAction extends BaseAction implements PropertyChangeListener
{
  private static final Log log = LogFactory.getLog(BaseCreatePdfAction.class);

  /**
   * Static, so all subclass instances share the last dialogs opened; the background threads read
   * printDialog after activate has moved on, and the getters expose both.
   */
  private static PrintDialog printDialog;
  private static PDFConfirmDialog pdfConfirmDialog;

	/**
	 * Starts disabled; propertyChange sets the state once a "document.open" or "edit.mode" change
	 * is fired.
	 */
	public BaseCreatePdfAction(final String name, final String iconName)
	{
		super(name, iconName);
		EventManager.instance().addPropertyChangeListener("document.open", this);
		EventManager.instance().addPropertyChangeListener("edit.mode", this);
		setEnabled(false);
	}

	/**
	 * Used as both title and message of the confirmation dialog and as the print dialog's title.
	 */
	protected abstract String getTitle();
	
    /**
     * Standalone check of the FOP setup: newTransformer() without a stylesheet is an identity
     * transform, so temp/test_output.xml must already be XSL-FO; it is rendered in memory and
     * copied into a timestamped PDF under temp.
     */
    public static void main(String[] args) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String xconfPath = FileManager.originalResourcesDir().resolve("fop.xconf").toString();
        File xconf = new File(xconfPath);
        // Fails early, naming both the current directory and the expected path, so a wrong working
        // directory is easy to spot.
        if (!xconf.exists()) {
            String currentPath = new File(".").getAbsolutePath();
            throw new Exception(String.format("Couldn't find xconf config file, current path: %s, looking for path: %s", currentPath, xconfPath));
        }
        System.out.println(xconf.getAbsolutePath());
        FopConfParser parser = new FopConfParser(xconf);
        FopFactoryBuilder builder = parser.getFopFactoryBuilder();
        FopFactory fopFactory = builder.build();
        FOUserAgent ua = fopFactory.newFOUserAgent();
        Fop fop = fopFactory.newFop("application/pdf", ua, baos);

        Transformer transformer = XmlUtils.TRANSFORMER_FACTORY.newTransformer();
        Result res = new SAXResult(fop.getDefaultHandler());

        // render a previously saved test XML file
        Source src = new StreamSource(new File(FileManager.installationDir() + "/temp/test_output.xml"));
        transformer.transform(src, res);

        OutputStream outputStream = new FileOutputStream(new File(FileManager.installationDir() + "/temp/test_pdf"
                + System.currentTimeMillis() + ".pdf"));
        PdfCopyFields copy = new PdfCopyFields(outputStream);
        copy.addDocument(new PdfReader(baos.toByteArray()));
        outputStream.flush();
        copy.close();
        outputStream.close();
        System.out.println("##### Printing.release() ######");
    }
  
    /**
     * Writes one finished report to pdfFile; coverPdfFile and signedContractPdfFiles may be null,
     * and doBackupQhi is passed on to storeReport. Any failure while building the merged PDF is
     * logged and rethrown to the caller.
     */
    private void generate(final File pdfFile, File coverPdfFile, File[] signedContractPdfFiles, final PrintConfig pPrintConfig, 
                          final Inspection inspection, boolean doBackupQhi) throws Exception 
    {
        // Receives FOP's PDF output and holds a complete document only after the transform below
        // has finished.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String xconfPath = FileManager.originalResourcesDir().resolve("fop.xconf").toString();
        File xconf = new File(xconfPath);
        if (!xconf.exists()) {
            String currentPath = new File(".").getAbsolutePath();
            throw new Exception(String.format("Couldn't find xconf config file, current path: %s, looking for path: %s", currentPath, xconfPath));
        }
        log.debug("Printing using config: " + xconf.getAbsolutePath());
        FopConfParser parser = new FopConfParser(xconf);
        FopFactoryBuilder builder = parser.getFopFactoryBuilder();
        FopFactory fopFactory = builder.build();
        FOUserAgent ua = fopFactory.newFOUserAgent();
        Fop fop = fopFactory.newFop("application/pdf", ua, baos);

        // Setup Transformer
        Transformer transformer = XmlUtils.TRANSFORMER_FACTORY.newTransformer();

        // Make sure the XSL transformation's result is piped through to FOP
        Result res = new SAXResult(fop.getDefaultHandler());

         log.debug("##### Printing.init() ######");
        // Printing is initialised and loaded before secureTransformForPrint builds the source, and
        // released only after the merged file is written.
        Printing.init();
         log.debug("##### Printing.instance().load() ######");
        Printing.instance().load();

        // Start XSLT transformation and FOP processing
         log.debug("##### transformer.transform(src, res) ######");
		// secureTransformForPrint builds the DOM that the identity transformer streams into FOP's
		// SAX handler, which fills baos.
		Source src = new DOMSource(XmlUtils.secureTransformForPrint(pPrintConfig, inspection, fop));
        transformer.transform(src, res);
         
        // just for debug
        if (IQApp.IS_DEBUG)
        {
          // Debug only: repeats the secure transform and writes its XML to a timestamped file in
          // the temp directory, leaving the PDF untouched.
          transformer = XmlUtils.TRANSFORMER_FACTORY.newTransformer();

          File debugFile = FileManager.tempDir().resolve("text_xml" + System.currentTimeMillis() + ".xml").toFile();
          debugFile.createNewFile();
          res = new StreamResult(debugFile);
          src = new DOMSource(XmlUtils.secureTransformForPrint(pPrintConfig, inspection, fop));
          transformer.transform(src, res);
        }

        // Pages go into the file in this order: cover, rendered report, signed contract files in
        // array order, then the inspection's attached PDFs.
        try (OutputStream outputStream = new FileOutputStream(pdfFile)) {
            //Create a PdfCopyFields object which accepts a stream to which all output
            //will be written.
            PdfCopyFields copy = new PdfCopyFields(outputStream);
            
            //Add pdf from config screen prepend.
            if (coverPdfFile != null){
                copy.addDocument(new PdfReader(Files.readAllBytes(coverPdfFile.toPath())));
            }
            
            PdfReader reader = new PdfReader(baos.toByteArray());
            copy.addDocument(reader);

            if (signedContractPdfFiles != null) {
                Arrays.stream(signedContractPdfFiles).forEach(signedFile -> {
                    // Checked case-insensitively, so "SCAN.PDF" is merged as a PDF; any other
                    // extension is treated as an image and wrapped in a one-page PDF.
                    if (signedFile.getAbsolutePath().toLowerCase().endsWith(".pdf")) {
                        try {
                            copy.addDocument(new PdfReader(Files.readAllBytes(signedFile.toPath())));
                        } catch (Exception ex) {
                            // The lambda cannot throw checked exceptions, so they are wrapped; the
                            // wrapper ends forEach and reaches the outer catch, which logs and
                            // rethrows it.
                            throw new RuntimeException(ex);
                        }
                    } else {
                        try (ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream()) {
                            Document imageDoc = new Document();
                            PdfWriter.getInstance(imageDoc, imageOutputStream);
                            imageDoc.open();
                            Image image = Image.getInstance(signedFile.getAbsolutePath());

                            //Try to detect proper orientation according to EXIF in photo
                            try {
                                // Without an EXIF IFD0 directory the lookup gives null and the
                                // next call throws; that, like unreadable metadata, ends in the
                                // catch and leaves the image unrotated.
                                ExifIFD0Directory directory = ImageMetadataReader.readMetadata(signedFile).getFirstDirectoryOfType(ExifIFD0Directory.class);
                                if (directory.hasTagName(ExifIFD0Directory.TAG_ORIENTATION)) {
                                    int rotation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                                    // Only orientations 3, 6 and 8 change the image, by 180, 270
                                    // and 90 degrees; the mirrored values 2, 4, 5 and 7 and any
                                    // other value leave it as is.
                                    switch (rotation) {
                                        case 1 -> {
                                            //Normal orientation, skip
                                        }
                                        case 2 -> {
                                            //Flip horizontal
                                        }
                                        case 3 -> image.setRotationDegrees(180);
                                        case 4 -> {
                                            //Flip vertical
                                        }
                                        case 5 -> {
                                            //Flip horizontal, rotate 90
                                        }
                                        case 6 -> image.setRotationDegrees(270);//Rotate 270
                                        case 7 -> {
                                            //Flip horizontal, rotate 270
                                        }
                                        case 8 -> image.setRotationDegrees(90);//Rotate 90
                                    }
                                }
                            } catch (Exception ex) {
                                //Something wrong with orientation detection and rotation, silently skip...
                                log.debug("Something wrong with orientation detection and rotation");
                            }

                            // With iText's default A4 page (595 by 842 points) and 36-point
                            // margins this gives a 523 by 770 box.
                            float targetWidth = PageSize.A4.getWidth() - imageDoc.leftMargin() - imageDoc.rightMargin();
                            float targetHeight = PageSize.A4.getHeight() - imageDoc.topMargin() - imageDoc.bottomMargin();

                            // Images are only shrunk, never enlarged; scaleToFit keeps the aspect
                            // ratio, so a 3000 by 2000 image becomes about 523 by 349 (factor
                            // 523/3000).
                            if (image.getWidth() > targetWidth || image.getHeight() > targetHeight) {
                                image.scaleToFit(targetWidth, targetHeight);
                            }
                            imageDoc.add(image);
                            imageDoc.close();

                            // The image page is merged only after imageDoc.close has finished
                            // writing it into imageOutputStream.
                            copy.addDocument(new PdfReader(imageOutputStream.toByteArray()));
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                });
            }

             // Each attached entry is resolved to a file through PdfManager.getAbsolutePath and
             // read whole into memory.
             for (final String attachedPdf : inspection.getAttachedPdfFiles()) {
                copy.addDocument(new PdfReader(Files.readAllBytes(PdfManager.getAbsolutePath(attachedPdf))));
            }

            // copy.close writes the merged document to outputStream; the try-with-resources then
            // closes the stream.
            outputStream.flush();
            copy.close();
            reader.close();
            baos.close();

        } catch (Exception e) {
            // Rethrowing skips the watermark and storeReport, and activate's thread shows the
            // error to the user.
            log.error("Cannot create pdf file: " + pdfFile, e);
            throw e;
        }

         log.debug("##### Printing.release() ######");
        Printing.release();

        // The watermark is stamped only when the print config's "spec-summary" property is false.
        if (!pPrintConfig.getBooleanProperty("spec-summary")) {
            addDraftWatermark(pdfFile.getAbsolutePath());
        }
        // Called for each generated file; activate passes true for the first report and false for
        // the second.
        IQApp.instance().storeReport(pdfFile.getPath(), doBackupQhi);
    }
 
  /**
   * Stamps the image read from the resources file temp.xsl, centred and fully opaque, over every
   * page of src. The stamped copy goes to src plus ".water" and is then moved over src, so src is
   * replaced only once stamping has finished.
   */
  public void addDraftWatermark(final String src) throws IOException, DocumentException {
    PdfReader reader = new PdfReader(Files.readAllBytes(Path.of(src)));
    int pageCount = reader.getNumberOfPages();
        
    String dest = src + ".water";
    PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
    // Over-content stays in the page's unrotated coordinates, the same ones getPageSize uses for
    // the centre below.
    stamper.setRotateContents(false);

    Font font = new Font(Font.TIMES_ROMAN);
    font.setStyle(Font.BOLD);
    font.setSize(40);

      Image img = Image.getInstance(FileManager.originalResourcesDir().resolve("temp.xsl").toString());
    float imageWidth = img.getScaledWidth();
    float imageHeight = img.getScaledHeight();

    // property for transparency (visible - full)
    PdfGState graphicsState = new PdfGState();
    graphicsState.setFillOpacity((float) 1);
        
    // image watermark centered on every page
    for (int i = 1; i <= pageCount; i++) {
      Rectangle pagesize = reader.getPageSize(i);
      // Centre of the page box: for an A4 page from 0 to 595 by 0 to 842 it is (297.5, 421), so a
      // 200 by 100 image is placed at (197.5, 371).
      float x = (pagesize.getLeft() + pagesize.getRight()) / 2;
      float y = (pagesize.getTop() + pagesize.getBottom()) / 2;
            
      PdfContentByte over = stamper.getOverContent(i);
      // saveState and restoreState keep the opacity setting from affecting anything drawn later on
      // the page.
      over.saveState();
      // set transparency
      over.setGState(graphicsState);

      // Width and height on the diagonal with zero skew draw the image at its scaled size,
      // unrotated, with its lower-left corner at the given point.
      over.addImage(img, imageWidth, 0, 0, imageHeight,
                    x - (imageWidth / 2), y - (imageHeight / 2));

      over.restoreState();
    }
    stamper.close();
    reader.close();

    try {
      // REPLACE_EXISTING lets the stamped file overwrite the original PDF in place.
      Files.move(new File(dest).toPath(), new File(src).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e) {
      log.error("Cannot move watermark file: " + src, e);
      throw e;
    }
  }
  
    /**
     * Subclass hooks, in the order activate calls them: before the print dialog opens, after it is
     * accepted, and after a target file is chosen.
     */
    protected abstract void beforePrintDialog();
    
    protected abstract void afterPrintDialog(final PrintDialog pPrintDialog);

    protected abstract void updateReportsNumber();

  /**
   * Returns without doing anything when no inspection is open, or when the user cancels the
   * confirmation, the print dialog or the file chooser.
   */
  public void activate(final ActionEvent e)
  {
    final Inspection inspection = IQApp.instance().getInspection();
    if (inspection == null)
    {
      return;
    }
    pdfConfirmDialog = new PDFConfirmDialog();
    
    //If PDF confirm dialog canceled return
    if(!pdfConfirmDialog.show(null, getTitle(), getTitle())){
        return;
    }
    
    beforePrintDialog();

    printDialog = new PrintDialog(getTitle(), "Create");
    printDialog.display();
    if (printDialog.isCanceled())
    {
      return;
    }
    SettingsStorage settings = SettingsStorage.instance();
    PrintConfig pc = printDialog.getPrintConfig();
    // The first config's colour choices go into the first settings slot and the second config's,
    // if any, into the second.
    settings.setColoredBorder1(pc.getStringProperty("colored-border"));
    settings.setColoredStates1(pc.getStringProperty("colored-state"));

    pc = printDialog.getPrintConfigSecond();
    if (pc != null)
    {
      settings.setColoredBorder2(pc.getStringProperty("colored-border"));
      settings.setColoredStates2(pc.getStringProperty("colored-state"));
    }

    afterPrintDialog(printDialog);
    
    // ask for the file output
    FileChooser chooser = new FileChooser("Portable Document Format", ".pdf");
    // Cancelling here comes after afterPrintDialog has run but before updateReportsNumber.
    if (!chooser.showSaveDialog()) {
      return;
    }
    
    updateReportsNumber();
    
    final ProgressDialog pd = new ProgressDialog(IQApp.instance(), "Processing...", true);
    // Generation runs off the event thread. The finally block hides the progress dialog whether it
    // succeeds or fails, through the event thread so that a quick failure cannot hide it before
    // display shows it; errors are shown back on the event thread too.
    Thread thread = new Thread(() -> {
        try {
            // The first report goes to the chosen file with doBackupQhi set to true.
            generate(chooser.getFile(), printDialog.getCoverPDFFile(), printDialog.getSignedContractPDFFile(),
                    printDialog.getPrintConfig(), inspection, true);
        } catch (Exception e1) {
            log.error(e1.getMessage(), e1);
            SwingUtilities.invokeLater(() -> {
                JOptionPane.showMessageDialog(null,
                        e1.toString(),
                        "Print init error",
                        JOptionPane.ERROR_MESSAGE);
            });
        } finally {
            SwingUtilities.invokeLater(() -> pd.setVisible(false));
        }
    });
    thread.start();
    pd.display();

    // The second report starts only after the first progress display returns, using the same
    // inspection, cover and contract files with the second config.
    if (printDialog.getPrintConfigSecond() != null) {
        String name = chooser.getFile().getName();
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            // "_second" goes before the last dot, so "report.pdf" becomes "report_second.pdf" in
            // the same directory.
            name = name.substring(0, index) + "_second." + name.substring(index + 1);
        }
        final String filename = chooser.getFile().getParent() + File.separatorChar + name;
        Thread secondThread = new Thread(() -> {
            try {
                // Passes false as doBackupQhi, unlike the first report.
                generate(new File(filename), printDialog.getCoverPDFFile(), printDialog.getSignedContractPDFFile(),
                        printDialog.getPrintConfigSecond(), inspection, false);
            } catch (Exception e1) {
                log.error(e1);
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(null,
                            e1.toString(),
                            "Print init error",
                            JOptionPane.ERROR_MESSAGE);
                });
            } finally {
                SwingUtilities.invokeLater(() -> pd.setVisible(false));
            }
        });
        secondThread.start();
        // The same progress dialog is shown again; the second thread's finally hides it.
        pd.display();
    }
  }
  
  public void propertyChange(final PropertyChangeEvent pPropertyChangeEvent)
  {
    // Recomputed from EventManager's current state whichever property changed: enabled only with a
    // document open and edit mode off.
    setEnabled(EventManager.instance().getDocumentOpen() && !EventManager.instance().getEditMode());
  }

    /**
     * Return the dialogs from the most recent activate, or null until activate has created them.
     */
    public static PrintDialog getPrintDialog() {
        return printDialog;
    }

    public static PDFConfirmDialog getPdfConfirmDialog() {
        return pdfConfirmDialog;
    }

}
