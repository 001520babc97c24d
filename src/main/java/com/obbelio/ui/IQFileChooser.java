/*
 * A file chooser preset for ".qhi" home inspection files.
 */
package com.obbelio.ui;

public class IQFileChooser extends FileChooser{
    public IQFileChooser() {
        super("IQ6000 Home Inspections", ".qhi");
    }
}
