/*
 * Holds application-wide UI state in one shared instance and announces each change as a named
 * property change. Listeners subscribe to one of the string keys below through
 * addPropertyChangeListener, and each setter updates its field and fires under that key. The four
 * boolean setters fire only when the value actually changes. The inspection and selected-text
 * setters always call fire and rely on the support object to drop events whose old and new values
 * are equal and non-null.
 */
package com.obbelio.ui;

import com.obbelio.data.Inspection;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This class manages application wide Property Change events.
 */
public class EventManager {
   /**
    * Created eagerly when the class loads; the private constructor keeps it the only instance.
    */
   private static final EventManager _instance = new EventManager();

   // Property change events
   public static final String DOCUMENT_OPEN        = "document.open";
   /**
    * Each key is the property name a listener passes when subscribing; a listener added under one
    * key hears no other.
    */
   public static final String TEMPLATE_OPEN        = "template.open";
   public static final String CURRENT_INSPECTION   = "current.inspection";
   public static final String SELECTED_TEXT        = "selected.text";
   public static final String EDIT_MODE            = "edit.mode";
   public static final String WRAP_TEXT_ENABLED    = "text.wrap.enabled";

   /**
    * Built with the one-argument constructor, so listeners run on whichever thread calls a setter
    * rather than being moved to the event dispatch thread.
    */
   private final SwingPropertyChangeSupport mPropertyChangeSupport = new SwingPropertyChangeSupport(this);
   private boolean mDocumentOpen = false;
   /**
    * Starts false, like any unset boolean field.
    */
   private boolean isTemplateOpen;
   private boolean isEditMode = false;
   private boolean wrapTextEnabled = true;
   private Inspection mInspection;
   private String mSelectedText;

   // --------------------------------------------------------------------------------------
   /**
    * Constructor
    */
   private EventManager() {
      // Singleton constructor
   }

   // --------------------------------------------------------------------------------------
   /**
    * Returns the singleton instance of this class.
    */
   public static EventManager instance() {
      return _instance;
   }

   // --------------------------------------------------------------------------------------
   /**
    * Adds the given listener to this event manager.
    */
   public void addPropertyChangeListener(String pPropertyName, PropertyChangeListener pListener) {
      // Registering the same listener twice under one key makes it receive each event twice.
      mPropertyChangeSupport.addPropertyChangeListener(pPropertyName, pListener);
   }

   // --------------------------------------------------------------------------------------
   /**
    * Removes the given listener from this event manager.
    */
   public void removePropertyChangeListener(String pPropertyName, PropertyChangeListener pListener) {
      // Removes one registration for that key; a listener added under another key keeps receiving
      // its events.
      mPropertyChangeSupport.removePropertyChangeListener(pPropertyName, pListener);
   }

   // --------------------------------------------------------------------------------------
   public boolean getEditMode() {
      return isEditMode;
   }

   // --------------------------------------------------------------------------------------
   public void setEditMode(boolean isEditMode) {
      if (this.isEditMode != isEditMode) {
         this.isEditMode = isEditMode;
         // The field already holds the new value, and this line runs only when the value flipped,
         // so the negation is the old value: turning edit mode on fires false to true.
         mPropertyChangeSupport.firePropertyChange(EDIT_MODE, !this.isEditMode, this.isEditMode);
      }
   }

   // --------------------------------------------------------------------------------------
   public boolean isWrapTextEnabled() {
      return wrapTextEnabled;
   }

   // --------------------------------------------------------------------------------------
   public void setWrapTextEnabled(boolean wrapTextEnabled) {
      if (this.wrapTextEnabled != wrapTextEnabled) {
         this.wrapTextEnabled = wrapTextEnabled;
         mPropertyChangeSupport.firePropertyChange(WRAP_TEXT_ENABLED, !this.wrapTextEnabled, this.wrapTextEnabled);
      }
   }

   // --------------------------------------------------------------------------------------
   /**
    * Returns the current document open value.
    */
   public boolean getDocumentOpen() {
      return mDocumentOpen;
   }

   // --------------------------------------------------------------------------------------
   /**
    * Sets the current document open value.
    */
   public void setDocumentOpen(boolean pDocumentOpen) {
      // Setting the same value again fires nothing, so listeners can assume every DOCUMENT_OPEN
      // event is a real change.
      if (pDocumentOpen != mDocumentOpen) {
         mDocumentOpen = pDocumentOpen;
         mPropertyChangeSupport.firePropertyChange(DOCUMENT_OPEN, !mDocumentOpen, mDocumentOpen);
      }
   }

   // --------------------------------------------------------------------------------------
   /**
    * Gets the current condition of the template's open status
    * @return The template open status
    */
   public boolean getTemplateOpen() {
      return isTemplateOpen;
   }

   // --------------------------------------------------------------------------------------
   /**
    * Sets the current template open status
    */
   public void setTemplateOpen(boolean templateOpen) {
      if (isTemplateOpen != templateOpen) {
         isTemplateOpen = templateOpen;
         mPropertyChangeSupport.firePropertyChange(TEMPLATE_OPEN, !isTemplateOpen, isTemplateOpen);
      }
   }

   // --------------------------------------------------------------------------------------
   /**
    * Gets the current inspection.
    */
   public Inspection getInspection() {
      return mInspection;
   }

   // --------------------------------------------------------------------------------------
   /**
    * Sets the current inspection.
    */
   public void setInspection(Inspection pInspection) {
      Inspection oldInspection = mInspection;
      mInspection = pInspection;
      // Fired on every call: if both old and new are null, listeners still get an event, while an
      // inspection equal to the current non-null one produces none.
      mPropertyChangeSupport.firePropertyChange(CURRENT_INSPECTION, oldInspection, mInspection);
   }

   // --------------------------------------------------------------------------------------
   public String getSelectedText() {
      return mSelectedText;
   }

   // --------------------------------------------------------------------------------------
   public void setSelectedText(String pSelectedText) {
      String oldSelectedText = mSelectedText;
      mSelectedText = pSelectedText;
      // Same rule as setInspection: clearing an already null selection still fires, while
      // repeating equal text fires nothing.
      mPropertyChangeSupport.firePropertyChange(SELECTED_TEXT, oldSelectedText, mSelectedText);
   }
}
