package com.obbelio.ui;

import com.obbelio.data.NameValuePair;
import com.obbelio.data.SettingsStorage;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * FileChooser class. If this class's getFile() method is not null, then the user selected a file.
 */
public class FileChooser {
   private final String mDescription;
   private final String mFileExtension;
   /**
    * Replaced only on an approved dialog, so after a cancel getFile() still returns the file from
    * any earlier approved call on this object.
    */
   private File mFile;

   // --------------------------------------------------------------------------------------
   /**
    * Constructor
    * 
    * @param pDescription A description of the file filter.
    * @param pFileExtension The file extension to use as the file filter.
    */
   public FileChooser(String pDescription, String pFileExtension) {
      mDescription = pDescription;
      mFileExtension = pFileExtension;
      mFile = null;
   }

   // --------------------------------------------------------------------------------------
   /**
    * Gets the file.
    */
   public java.io.File getFile() {
      return mFile;
   }

   // --------------------------------------------------------------------------------------
   /**
    * Shows a save dialog.
    * 
    * @return True if user selects a filename, otherwise false.
    */
   public boolean showSaveDialog() {
      boolean approved = false;
      JFileChooser chooser = getFileChooser();

      // Generate a default file name out of the inspection street and the inspection city
      StringBuffer suggestedFileName = new StringBuffer();
      // The street comes first. The loop stops at "City/State/Zip", so a street entry listed after
      // it is ignored.
      for (NameValuePair item : IQApp.instance().getInspection().getCustomerInformation().getStandardData()) {
         if (item.getName().equals("Inspection street")) {
            suggestedFileName.append(item.getValue());

         } else if (item.getName().equals("City/State/Zip")) {
            if (suggestedFileName.length() > 0) {
               suggestedFileName.append(", ");
            }
            // Keeps the text before the first comma, minus any spaces before that comma.
            // "Springfield , IL" gives "Springfield", so the name becomes "12 Main St,
            // Springfield". A value with no comma is kept whole.
            suggestedFileName.append(item.getValue().split("\\s*,", 2)[0]);
            break;
         }
      }

      if (suggestedFileName.length() > 0) {
         chooser.setSelectedFile(new File(suggestedFileName.toString()));
      }

      // Show the dialog
      if (chooser.showSaveDialog(IQApp.instance()) == JFileChooser.APPROVE_OPTION) {
         approved = true;
         File selected = getChosenFile(chooser);
         String dir = selected.getParent();
         String name = selected.getName();
         // The check is case-sensitive: with extension ".xyz", "a.XYZ" becomes "a.XYZ.xyz".
         if (!name.endsWith(mFileExtension)) {
            name = name + mFileExtension;
         }
         mFile = new File(dir, name);
         try {
            // If this fails, the non-canonical path is kept and the dialog still counts as
            // approved.
            mFile = mFile.getCanonicalFile();
         } catch (IOException pException) {
            pException.printStackTrace();
         }
      }
      return approved;
   }

   // --------------------------------------------------------------------------------------
   /**
    * Shows an open file dialog.
    * 
    * @return True if user selects a filename, otherwise false.
    */
   public boolean showOpenDialog() {
      boolean approved = false;
      JFileChooser chooser = getFileChooser();
      if (chooser.showOpenDialog(IQApp.instance()) == JFileChooser.APPROVE_OPTION) {
         approved = true;
         mFile = getChosenFile(chooser);
         try {
            mFile = mFile.getCanonicalFile();
         } catch (IOException pException) {
            pException.printStackTrace();
         }
      }
      return approved;
   }

   // --------------------------------------------------------------------------------------
   /**
    * Gets the file chooser.
    */
   private JFileChooser getFileChooser() {

      // Create file chooser dialog
      JFileChooser chooser = new JFileChooser();
      chooser.setPreferredSize(SettingsStorage.instance().scaledDimension(
            chooser.getPreferredSize()));
      chooser.setFileFilter(new FileFilter() {

         /**
          * Accepts the given file or directory
          * 
          * @return True if file is accepted, otherwise false.
          */
         public boolean accept(File f) {
            // Directories always pass so the user can navigate into them.
            return (f.isFile() && f.getName().endsWith(mFileExtension)) || f.isDirectory();
         }

         /**
          * Returns a description about this file filter.
          */
         public String getDescription() {
            return mDescription;
         }
      });
      return chooser;
   }

   /**
    * The chosen file: a typed path keeps its folder; a bare name is taken in the dialog's current
    * directory.
    */
   private static File getChosenFile(JFileChooser chooser) {
      return chooser.getCurrentDirectory().toPath().resolve(chooser.getSelectedFile().toPath()).toFile();
   }
}
