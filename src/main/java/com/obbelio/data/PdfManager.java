/*
 * Lists and resolves PDF files in a "pdf" folder under the resources directory given by
 * FileManager. list returns bare file names ending in ".pdf" in any letter case, and
 * getAbsolutePath turns such a name back into a path inside that folder.
 */
package com.obbelio.data;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;

public class PdfManager {
    private static final Path PDF_DIR = FileManager.resourcesDir().resolve("pdf");
    
    /**
     * List the pdfs in the pdf resources directory.
     * 
     * @return A list of pdf file names (not full paths)
     */
    public static String[] list() {
        
        File dir = PDF_DIR.toFile(); 
        // A missing path or a plain file prints an error and yields an empty array rather than
        // null.
        if (!dir.exists()) {
            System.err.println(PDF_DIR + ": No such directory");
            return new String[]{};
        }
        else if (!dir.isDirectory()) {
            System.err.println(PDF_DIR + ": is a file. Must be a directory");
            return new String[]{};
        }
        
        return dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File f, String name) {
                return name.toLowerCase().endsWith(".pdf");
            }
        });
    }

    public static Path getAbsolutePath(String name) {
        return PDF_DIR.resolve(name);
    }
    
}
