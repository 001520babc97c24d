/*
 * Creates HyperStyledDocument instances as the kit's default document. When the kit is built
 * around an existing document, each new document takes over that document's properties, document
 * filter and document listeners, so a pane can swap in a fresh document without losing them.
 */
package com.obbelio.ui.hyperlinklibrary;

import javax.swing.Action;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyledEditorKit;

public class HyperEditorKit extends StyledEditorKit {
    /**
     * Static, so the array built by the first kit that calls getActions is returned by every
     * HyperEditorKit afterwards.
     */
    private static Action[] styledActions;

    private HyperStyledDocument originalDocument;

    public HyperEditorKit() {
    }

    public HyperEditorKit(HyperStyledDocument originalDocument) {
        this();
        this.originalDocument = originalDocument;
    }

    @Override
	public Action[] getActions() {
        if (styledActions == null) {
            // initialize actions
            styledActions = super.getActions();
        }
        return styledActions;
    }

    @Override
	public HyperStyledDocument createDefaultDocument() {

        HyperStyledDocument newDocument = new HyperStyledDocument();
        if (originalDocument != null) {
            newDocument.setDocumentProperties(originalDocument.getDocumentProperties());
            newDocument.setDocumentFilter(originalDocument.getDocumentFilter());
            // getListeners returns a fresh array, so removing listeners from the new document
            // inside the loop below does not disturb it.
            DocumentListener[] actualListeners = originalDocument.getListeners(DocumentListener.class);
            DocumentListener[] newListeners = newDocument.getListeners(DocumentListener.class);

            // remove new listeners
            for (DocumentListener newListener : newListeners) {
                newDocument.removeDocumentListener(newListener);
            }

            // pickup the actual listeners
            for (DocumentListener listener : actualListeners) {
                newDocument.addDocumentListener(listener);
            }
        }

        return newDocument;
    }
}
