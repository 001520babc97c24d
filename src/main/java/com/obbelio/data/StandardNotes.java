/*
 * Keeps standard note texts grouped by an id, with each id's notes in the order they were added.
 * Notes are filled from an XML document, where "standard-note" elements carry an id attribute and
 * nested "note" children, or from a comma-separated text file. The copy constructor builds an
 * independent map and lists.
 */
package com.obbelio.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandardNotes {

    /**
     * Lists are created on first use by addStandardNote, so an id is present only if it has at
     * least one note or was given a list through setNotes.
     */
    private final HashMap<String, LinkedList<String>> mStandardNotes;

    public StandardNotes() {
        this.mStandardNotes = new HashMap<>();
    }

    /**
     * Deep copy: new lists and new String objects, so editing the copy's lists never changes the
     * original.
     */
    public StandardNotes(StandardNotes o) {
        Set<String> keys = o.mStandardNotes.keySet();
        mStandardNotes = new HashMap<>();

        Iterator<String> i = keys.iterator();

        while (i.hasNext()) {
            final String key = i.next();

            LinkedList<String> newValue = new LinkedList<>();
            LinkedList<String> value = o.mStandardNotes.get(key);
            for (int j = 0; j < value.size(); j++) {
                newValue.add(new String(value.get(j)));
            }

            mStandardNotes.put(new String(key), newValue);
        }
    }

    public Object clone() {
        return new StandardNotes(this);
    }

    /**
     * Appends to any lists already present instead of replacing them, so repeated ids, across
     * elements or repeated calls, merge into one list.
     */
    public void load(Document pDocument) {
        NodeList standardNoteElements = pDocument.getDocumentElement().getElementsByTagName("standard-note");
        Element standardNoteElement = null;
        for (int i = 0; i < standardNoteElements.getLength(); i++) {
            standardNoteElement = (Element) standardNoteElements.item(i);
            String id = standardNoteElement.getAttribute("id");
            NodeList notes = standardNoteElement.getElementsByTagName("note");
            for (int j = 0; j < notes.getLength(); j++) {
                addStandardNote(id, XmlUtils.getText(notes.item(j)));
            }
        }
    }

    /**
     * The first comma-separated field is the id and every later field is a note, e.g.
     * "roof,Leak,Crack" adds two notes under "roof". StringTokenizer drops empty fields, and lines
     * with fewer than two fields are skipped. Returns false on any read failure, including a
     * missing file, and keeps notes read before the failure.
     */
    public boolean loadNotes(File pNotesFile) {
        boolean success = true;
        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new BufferedReader(new FileReader(pNotesFile)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, ",");
                if (tokenizer.countTokens() > 1) {
                    String id = tokenizer.nextToken();
                    while (tokenizer.hasMoreTokens()) {
                        addStandardNote(id, tokenizer.nextToken());
                    }
                }
            }
        }
        catch (IOException pException) {
            success = false;
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                }
            }
        }
        return success;
    }

    public void addStandardNote(String pId, String pNote) {
        LinkedList<String> notes = mStandardNotes.get(pId);
        if (notes == null) {
            notes = new LinkedList<>();
            mStandardNotes.put(pId, notes);
        }
        notes.add(pNote);
    }

    /**
     * For an unknown id this returns an immutable empty list; otherwise it returns the stored list
     * itself, so changes to it show in this object.
     */
    public List<String> getNotes(String pId) {
        List<String> notes = mStandardNotes.get(pId);
        if (notes == null) {
            notes = Collections.emptyList();
        }
        return notes;
    }

    /**
     * Null is ignored; the given list object itself is stored, replacing any existing notes for
     * that id.
     */
    public void setNotes(String pId, List<String> notes) {
        if (null != notes) {
            mStandardNotes.put(pId, (LinkedList<String>) notes);
        }
    }

    public void removeNotes(String pId) {
        mStandardNotes.remove(pId);
    }

}
