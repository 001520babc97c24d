package com.obbelio.actions;

import com.obbelio.data.ImageManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.InspectionTemplate;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.NamedImage;
import com.obbelio.data.PdfManager;
import com.obbelio.data.TemplatesStorage;
import com.obbelio.ui.ChoiceDialog;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewInspectionAction2
    extends BaseAction {

    private static final Log log = LogFactory.getLog(NewInspectionAction2.class);

    public NewInspectionAction2() {
        super("New ...", "New");
    }

    @Override
    public void activate(ActionEvent pEvent) {
        IQApp.instance().setTitle(IQApp.IQ_APPLICATION_TITLE);

        // Zero templates shows an error; templateName then stays null and nothing is created.
        Set keys = TemplatesStorage.instance().templates().keySet();

        Object templateName = null;

        // This section checks if there are multiple templates to select from.
        // If there is only one template file, it goes directly to that file.
        // Otherwise, the template choice dialog is displayed.

        if (keys.size() == 1) {
            templateName = keys.iterator().next();
        } else if (keys.size() > 1) {
            // Kept in a public static field, so the last chooser stays reachable after this method
            // returns.
            dialog = new ChoiceDialog("Please choose the template for the new inspection.", (String[])keys.toArray(new String[] {}), 0);
            dialog.display();
            templateName = dialog.getChoice();
            // Proceeds when the dialog was canceled or OK was pressed; any other close returns
            // here.
            if(dialog.isCanceled() || dialog.isOkPressed()) {
            }else{
                return;
            }
        } else { // no templates to select from
            JOptionPane.showMessageDialog(IQApp.instance(),
                                          "No templates found. Please check your configuration.",
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }

        // If no template was chosen, skip creating a new inspection.

        if (templateName != null) {
            // Templates are reloaded before the lookup below, so the chosen name must still exist
            // afterwards.
            TemplatesStorage.instance().loadTemplates();

            InspectionTemplate template = TemplatesStorage.instance().templates().get(templateName);
            // A copy, so later saves of the templates do not write this report into its template.
            Inspection inspection = (Inspection)template.getInspection().clone();

            // A template without PDFs gets the first listed PDF by case-insensitive order.
            // Example: "b.pdf" and "A.pdf" gives "A.pdf".
            if(inspection.getAttachedPdfFiles().isEmpty()) {
                List<String> pdfFiles = Arrays.asList(PdfManager.list());

                if(!pdfFiles.isEmpty()) {
                    Collections.sort(pdfFiles, String.CASE_INSENSITIVE_ORDER);
                    inspection.attachPdfFile(pdfFiles.get(0));
                }
            }

            long start=System.currentTimeMillis();
            // The open inspection is asked about first; a declined close keeps it and its file.
            if (!IQApp.instance().displayInspection(inspection)) {
                return;
            }
            IQApp.instance().setCurrentFile(null);
            long end=System.currentTimeMillis();
            log.debug("NewInspectionAction2 time : "+ (end - start));
            // If the first logo file exists, a copy is saved as "logo.jpg", and the logo entry is
            // pointed at that copy.
            if (!inspection.getImagesLogo().isEmpty()) {
                NameValuePair logo = inspection.getImagesLogo().getFirst();
                if (new File(logo.getName()).exists()) {
                    BufferedImage bufferedImage = ImageManager.loadImage(logo.getName());
                    NamedImage imageCopy = ImageManager.saveImageCopy(new NamedImage(bufferedImage, "logo.jpg"));
                    logo.setName(imageCopy.getFilename());
                }
            }
            // Document-open and inspection events fire before the template is set and announced as
            // open.
            EventManager.instance().setDocumentOpen(true);
            EventManager.instance().setInspection(inspection);
            IQApp.instance().setInspectionTemplate(template);
            EventManager.instance().setTemplateOpen(true);
        }
    }
    public static ChoiceDialog dialog = null;
}
