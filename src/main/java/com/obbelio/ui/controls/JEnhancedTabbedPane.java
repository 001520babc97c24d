/*
 * Adds configurable tab area insets and read and write access to the scroll position of a
 * scrolling tab layout to a JTabbedPane. Its UI comes from the "EnhancedTabbedPaneUI" key, which
 * the static block has registered before any instance is built. The inset calls go through to the
 * UI when it implements the inset interface. The leading tab calls reach a private Swing scroller
 * object by reflection.
 */
package com.obbelio.ui.controls;

import java.awt.Insets;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.TabbedPaneUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
Simple JTabbedPane wrapper that allows to set tab area insets.

Lafs supported: Metal,Windows
*/
public class JEnhancedTabbedPane extends JTabbedPane implements EnhancedTabbedPane {

    private static final Log log = LogFactory.getLog(JEnhancedTabbedPane.class);
    private static final String uiClassID = "EnhancedTabbedPaneUI";

    static{
        // Must run before the first constructor call, because the superclass constructor already
        // asks for the UI by this class ID.
        EnhancedTabbedPaneUIManager.initialize();
    }

    public JEnhancedTabbedPane(int lpos) {
        super(lpos);
    }
    public JEnhancedTabbedPane(int lpos, int tabLayoutPolicy) {
        super(lpos, tabLayoutPolicy);
    }
    @Override
    public String getUIClassID() {
        return uiClassID;
    }
    @Override
    public void setTabAreaInsets(Insets defaultInsets) {
        TabbedPaneUI ui = this.getUI();
        // With a UI that lacks inset support this does nothing, and the value is silently dropped.
        if(ui instanceof EnhancedTabbedPane)((EnhancedTabbedPane)ui).setTabAreaInsets(defaultInsets);
    }
    @Override
    public Insets getTabAreaInsets() {
        TabbedPaneUI ui = this.getUI();
        // Returns a copy, so a caller editing the result cannot change the insets the UI paints
        // with; the fallback copy is read from the look and feel default.
        if(ui instanceof EnhancedTabbedPane)return (Insets)((EnhancedTabbedPane)ui).getTabAreaInsets().clone();
        return (Insets)UIManager.getInsets("TabbedPane.tabAreaInsets").clone();
    }

    protected Object getScrollTabSupport(){
        try {
            // Goes exactly two levels above the concrete UI class, because getDeclaredField only
            // finds fields declared on that one class and not inherited ones.
            Class basicTabUiClass = this.getUI().getClass().getSuperclass().getSuperclass();
            Field f = basicTabUiClass.getDeclaredField("tabScroller");
            f.setAccessible(true);
            return f.get(this.getUI());
        } catch (Exception e) {
            log.error("Cannot get leadingTabIndex");
            // Rethrown as unchecked, and both leading tab methods catch it, log it and fall back.
            throw new RuntimeException(e);
        }
    }

    /*
    Provide get leadingTabIndex value
     */
    public int getLeadingTabIndex() {
        try {
            Object scrollTabSupport = getScrollTabSupport();
            Field leadingTabIndexField = scrollTabSupport.getClass().getDeclaredField("leadingTabIndex");
            if(leadingTabIndexField.trySetAccessible()){
                return leadingTabIndexField.getInt(scrollTabSupport);
            }else{
                log.error("Cannot get leadingTabIndex");
                // A result of 0 also stands for every failure, so it cannot be told apart from a
                // real first leading tab.
                return 0;
            }
        } catch (Exception e) {
            log.error("Cannot get leadingTabIndex");
            return 0;
        }
    }

    public void setLeadingTabIndex(int leadingTabIndex){
        try {
            Object scrollTabSupport = getScrollTabSupport();
            // getMethod only finds public methods, so the method must be public on the scroller's
            // class.
            Method setLeadingTabIndexMethod = scrollTabSupport.getClass().getMethod("setLeadingTabIndex", int.class, int.class);
            if(setLeadingTabIndexMethod.trySetAccessible()){
                // The current tab placement is passed along with the index, since the scroller
                // needs both to reposition.
                setLeadingTabIndexMethod.invoke(scrollTabSupport, getTabPlacement(), leadingTabIndex);
            }
        } catch (Exception e) {
            log.error("Cannot get leadingTabIndex");
        }
    }
}
