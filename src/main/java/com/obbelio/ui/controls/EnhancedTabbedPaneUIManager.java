/*
 * Tracks which tab pane UI class the current look and feel uses and publishes an enhanced
 * counterpart under the "EnhancedTabbedPaneUI" defaults key. A map links each stock UI class to
 * its replacement class, with the Metal pair always added and the Windows pair added only on
 * Windows. A UIManager listener re-runs the lookup after each look and feel change, and one lookup
 * runs right away. If the current class has no mapping, the stock class name is published instead,
 * so components asking for that key still get a working UI.
 */
package com.obbelio.ui.controls;

import com.obbelio.ui.IQApp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnhancedTabbedPaneUIManager {
    private static Log log = LogFactory.getLog(IQApp.class);
    /**
     * Keys are stock TabbedPaneUI classes and values are their enhanced subclasses; the table is
     * static and shared by every lookup.
     */
    private static WeakHashMap<Class,Class> uiClassesMap = new WeakHashMap<>();

    // note: initialize is called from the static block of JEnhancedTabbedPane;
    //       on every look and feel change the "EnhancedTabbedPaneUI" default is remapped
    //       to the enhanced counterpart of the current TabbedPaneUI class
    public static void initialize(){
        uiClassesMap.put(MetalTabbedPaneUI.class, EnhancedMetalTabbedPaneUI.class);
        // The Windows pair is loaded by name, so off Windows neither class is ever touched.
        if (System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().startsWith("win")) {
            try {
                uiClassesMap.put(Class.forName("com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI"),
                        Class.forName("com.obbelio.ui.controls.EnhancedWindowsTabbedPaneUI"));
            } catch (ClassNotFoundException e) {
                log.error("Cannot load WindowsTabbedPaneUI or EnhancedWindowsTabbedPaneUI");
                // A missing class stops initialization; because this runs from a static
                // initializer, the owning class then fails to load.
                throw new RuntimeException(e);
            }
        }
        UIManager.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only a look and feel switch changes which TabbedPaneUI class is registered, so
                // other UIManager property events are ignored.
                if(evt.getPropertyName().equals("lookAndFeel")) updateUIDefaults();
            }
        });
        updateUIDefaults();
    }
    private static void updateUIDefaults() {
        final String uiClassID = "TabbedPaneUI";
        UIDefaults table = UIManager.getDefaults();
        Class uiClass = table.getUIClass(uiClassID);
        Class newUiClass = uiClassesMap.get(uiClass);
        // For example, if the current look and feel registers a UI class that is not in the map,
        // that same class name is stored under the enhanced key.
        if(newUiClass==null)newUiClass = uiClass;
        table.put("EnhancedTabbedPaneUI", newUiClass.getName());
    }
}
