/*
 * Prints every event it receives from a Swing component to a PrintStream, one line per callback,
 * so a component's lifecycle, layout, focus and property changes can be traced. registerListener
 * attaches the one instance to eight listener kinds on a component; after that, each callback
 * writes the method name followed by the event's toString. The stream is fixed at construction and
 * shared by all registered components, so output from several components interleaves.
 */
package com.obbelio.ui;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.PrintStream;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public final class DebugListener implements AncestorListener, PropertyChangeListener,
      VetoableChangeListener, ComponentListener, ContainerListener, FocusListener,
      HierarchyBoundsListener, HierarchyListener {
   /**
    * Target of all output; never replaced after construction.
    */
   private final PrintStream mDebugStream;

   /**
    * Default constructor
    */
   public DebugListener() {
      // Writes to standard output when no stream is given.
      this(System.out);
   }

   /**
    * Constructor
    */
   public DebugListener(PrintStream pDebugStream) {
      // The stream is stored as given; a null stream makes the first callback throw
      // NullPointerException.
      mDebugStream = pDebugStream;
   }

   /**
    * Registers this object as a listener for all of the key events on the given component.
    */
   public void registerListener(JComponent pComponent) {
      // Each add call registers this instance separately, so calling registerListener twice on one
      // component prints each event twice. Nothing here removes the listeners again.
      pComponent.addAncestorListener(this);
      pComponent.addPropertyChangeListener(this);
      // Vetoable changes reach this object before the change takes effect; see vetoableChange.
      pComponent.addVetoableChangeListener(this);
      pComponent.addComponentListener(this);
      // Container events are reported only for children added to or removed from this component.
      pComponent.addContainerListener(this);
      pComponent.addFocusListener(this);
      pComponent.addHierarchyBoundsListener(this);
      pComponent.addHierarchyListener(this);
   }

   // ----------------------------------------------------------------------------------------
   public void ancestorAdded(AncestorEvent ancestorEvent) {
      // Printed when the component or an ancestor becomes visible or is added to a visible
      // hierarchy.
      mDebugStream.println("DebugListener.ancestorAdded() : " + ancestorEvent);

   }

   // ----------------------------------------------------------------------------------------
   public void ancestorMoved(AncestorEvent ancestorEvent) {
      mDebugStream.println("DebugListener.ancestorMoved() : " + ancestorEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void ancestorRemoved(AncestorEvent ancestorEvent) {
      mDebugStream.println("DebugListener.ancestorRemoved() : " + ancestorEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
      // Receives every bound property change of the component, because it was registered without a
      // property name.
      mDebugStream.println("DebugListener.propertyChange() : " + propertyChangeEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void vetoableChange(PropertyChangeEvent propertyChangeEvent)
         throws PropertyVetoException {
      // Only prints and never throws PropertyVetoException, so no change is ever vetoed.
      mDebugStream.println("DebugListener.vetoableChange() : " + propertyChangeEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void componentAdded(ContainerEvent containerEvent) {
      mDebugStream.println("DebugListener.componentAdded() : " + containerEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void componentRemoved(ContainerEvent containerEvent) {
      mDebugStream.println("DebugListener.componentRemoved() : " + containerEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void componentHidden(ComponentEvent componentEvent) {
      mDebugStream.println("DebugListener.componentHidden() : " + componentEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void componentMoved(ComponentEvent componentEvent) {
      // Moves and resizes here concern the component's own bounds, separate from the ancestor
      // callbacks below.
      mDebugStream.println("DebugListener.componentMoved() : " + componentEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void componentResized(ComponentEvent componentEvent) {
      mDebugStream.println("DebugListener.componentResized() : " + componentEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void componentShown(ComponentEvent componentEvent) {
      mDebugStream.println("DebugListener.componentShown() : " + componentEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void focusGained(FocusEvent focusEvent) {
      // Focus events report only this component gaining or losing focus, not its children.
      mDebugStream.println("DebugListener.focusGained() : " + focusEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void focusLost(FocusEvent focusEvent) {
      mDebugStream.println("DebugListener.focusLost() : " + focusEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void ancestorMoved(HierarchyEvent hierarchyEvent) {
      // Shares its printed name with the AncestorEvent overload above; the two are told apart only
      // by the event text that follows.
      mDebugStream.println("DebugListener.ancestorMoved() : " + hierarchyEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void ancestorResized(HierarchyEvent hierarchyEvent) {
      mDebugStream.println("DebugListener.ancestorResized() : " + hierarchyEvent);
   }

   // ----------------------------------------------------------------------------------------
   public void hierarchyChanged(HierarchyEvent hierarchyEvent) {
      // Reports parent changes and displayability or showing changes in the component's hierarchy.
      mDebugStream.println("DebugListener.hierarchyChanged() : " + hierarchyEvent);
   }
}
