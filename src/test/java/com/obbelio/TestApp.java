package com.obbelio;

import com.obbelio.ui.IQApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once per test JVM (surefire forks one JVM per test class) with
 * user.home in a new temporary folder, and finds and presses components as a user would.
 */
public final class TestApp {
    private static Path home;

    private TestApp() {}

    /** The temporary user.home, set before any of the program's classes read it. */
    public static synchronized Path home() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("iq-home");
            System.setProperty("user.home", home.toString());
        }
        return home;
    }

    /** Starts IQApp.main once and waits for its window. */
    public static synchronized IQApp start(String... args) throws Exception {
        home();
        if (!isShowing()) {
            IQApp.main(args);
            waitFor(TestApp::isShowing);
            onEdt(() -> null);
        }
        return IQApp.instance();
    }

    private static boolean isShowing() {
        for (Window w : Window.getWindows()) {
            if (w instanceof IQApp && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Runs the call on the event thread without waiting, for calls that open a modal dialog. */
    public static void onEdtLater(Runnable call) {
        SwingUtilities.invokeLater(call);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(onEdt(condition))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(100);
        }
    }

    /** Waits for a showing window other than the main one that holds a button with this text. */
    public static Window dialogWith(String buttonText) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (!(w instanceof IQApp) && w.isShowing() && find(w, AbstractButton.class, b -> buttonText.equals(b.getText())) != null) {
                    found.set(w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for a dialog with the button, then presses it. */
    public static void press(String buttonText) throws Exception {
        Window w = dialogWith(buttonText);
        onEdt(() -> {
            find(w, AbstractButton.class, b -> buttonText.equals(b.getText())).doClick();
            return null;
        });
    }

    /** Waits for a showing window that holds a component of the type, and returns the component. */
    public static <T extends Component> T showing(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                T c = w.isShowing() ? find(w, type, x -> true) : null;
                if (c != null) {
                    found.set(c);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for a message box, presses its OK and returns its message. */
    public static String closeMessage() throws Exception {
        JOptionPane pane = showing(JOptionPane.class);
        return onEdt(() -> {
            String message = String.valueOf(pane.getMessage());
            find(pane, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
            return message;
        });
    }

    /** Clicks the showing menu item as a user does; later, since it may open a modal dialog. */
    public static void clickLater(String text) throws Exception {
        waitFor(() -> menuItem(text) != null);
        JMenuItem item = onEdt(() -> menuItem(text));
        onEdtLater(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            item.doClick();
        });
    }

    private static JMenuItem menuItem(String text) {
        for (Window w : Window.getWindows()) {
            JMenuItem item = find(w, JMenuItem.class, m -> text.equals(m.getText()) && m.isShowing());
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** Components of an Information row: label, hidden name editor, value field, "..." button. */
    public static Component rowComponent(IQApp app, String name, int offset) {
        JLabel label = find(app.getInspectionPanel(), JLabel.class, l -> name.equals(l.getText()));
        Container row = label.getParent();
        for (int i = 0; i < row.getComponentCount(); i++) {
            if (row.getComponent(i) == label) {
                return row.getComponent(i + offset);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The first component of the type under the container, depth first, that matches. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T inner = find((Container) c, type, match);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
