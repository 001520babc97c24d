/*
 * Keeps a linear undo list of EditableImage snapshots, with _undoIndex pointing at the active
 * entry. _current is always a clone of that entry, so edits made on it leave the stored snapshots
 * untouched.
 */
package com.obbelio.ui.image;

import java.util.Vector;

public class ImageEditHistory {
    EditableImage _source;
    EditableImage _current;
    Vector<EditableImage> _undo;
    int _undoIndex;

    public ImageEditHistory(EditableImage source) {
        super();
        _source = source;
        _undo = new Vector<EditableImage>();
        _undo.add(_source);
        setUndoIndex(0);
    }

    private void setUndoIndex(int index) {
        _undoIndex = index;
        _current = _undo.elementAt(_undoIndex).clone();
    }

    public boolean canUndo() {
        return _undoIndex > 0;
    }

    public void undo() {
        if (canUndo()) {
            setUndoIndex(_undoIndex - 1);
        }
    }

    public boolean canRedo() {
        return _undoIndex < _undo.size() - 1;
    }

    public void redo() {
        if (canRedo()) {
            setUndoIndex(_undoIndex + 1);
        }
    }

    /**
     * Appending discards any redo entries first. For [A, B, C] at index 0, applying D gives [A, D]
     * at index 1. The passed image is stored as given.
     */
    public void applyChanges(EditableImage img) {
        while (_undo.size() > _undoIndex + 1)
            _undo.remove(_undoIndex + 1);
        _undo.add(img);
        setUndoIndex(_undoIndex + 1);
    }

    public final EditableImage getCurrentImage() {
        return _current;
    }

}
