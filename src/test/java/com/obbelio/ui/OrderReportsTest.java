/*
 * Drives the Download reports form against a local HTTP server that the test starts. The server
 * records each request's path and body and answers NOT REGISTERED for the company id and 0 for any
 * other request. Each OK sends two requests, first the company id and then a count, after which
 * the form closes and the counters stay at zero. Three rounds run in order on one app: a bulk
 * count, a monthly count with a blank field, then the same form with the server stopped.
 */
package com.obbelio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbelio.TestApp;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class OrderReportsTest {

    @Test
    void downloadReportsSendsTheLoginAndCountToTheOrderServerAndAnUnpaidAnswerLeavesTheCountersAtZero() throws Exception {
        // The handler runs on the server's threads while the test thread polls the list, so a
        // CopyOnWriteArrayList is used that both sides can share.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Answers as the order server does for an account that has paid nothing.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only the company-id request gets "NOT REGISTERED"; every other path gets "0", which
            // is what the counters then hold.
            byte[] reply = (path.endsWith("/GetCompanyId.php") ? "NOT REGISTERED" : "0").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The property is set before TestApp.start so that the started app sends its requests to
        // this server.
        System.setProperty("orders.url", "http://127.0.0.1:" + server.getAddress().getPort());
        IQApp app = TestApp.start();

        List<JTextField> fields = openDownload(app);
        TestApp.onEdt(() -> {
            // In the form's field order, field 0 is the count, and fields 2 and 3 are the login
            // and password; field 1 is left as it is.
            fields.get(0).setText("5");
            fields.get(2).setText("inspector1");
            fields.get(3).setText("secret");
            return null;
        });
        TestApp.press("OK");
        // The requests arrive on other threads after OK, so the test polls until both are in
        // before it checks their order.
        TestApp.waitFor(() -> requests.size() == 2);
        assertEquals("/GetCompanyId.php login=inspector1&password=secret", requests.get(0));
        assertEquals("/GetReportCount.php login=inspector1&password=secret&count=5", requests.get(1));
        assertCountersAtZero(app);
        assertEquals("NOT REGISTERED", app.companyId());

        // The login is kept; a blank monthly count is sent as 0.
        List<JTextField> again = openDownload(app);
        assertEquals("inspector1", again.get(2).getText());
        // The form is looked up again to reach its Monthly radio button.
        Window monthly = TestApp.dialogWith("OK");
        TestApp.onEdt(() -> {
            TestApp.find(monthly, JRadioButton.class, b -> b.getText().startsWith("Monthly")).doClick();
            return null;
        });
        TestApp.press("OK");
        TestApp.waitFor(() -> requests.size() == 4);
        // Index 2 is this round's company-id request; index 3 is its count request.
        assertEquals("/GetMonthlyReportCount.php login=inspector1&password=secret&count=0", requests.get(3));
        assertCountersAtZero(app);

        // Without the server the dialog closes all the same and nothing is loaded.
        server.stop(0);
        List<JTextField> offline = openDownload(app);
        TestApp.onEdt(() -> {
            offline.get(0).setText("3");
            return null;
        });
        TestApp.press("OK");
        assertCountersAtZero(app);
        // The count is still four because the third round, with the server stopped, records
        // nothing.
        assertEquals(4, requests.size());
        assertCountersAtZero(app);
    }

    /** Presses "Download reports" and returns the form's text fields in their order. */
    private static List<JTextField> openDownload(IQApp app) throws Exception {
        TestApp.onEdtLater(() -> TestApp.find(app.getContentPane(), JButton.class, b -> "Download reports".equals(b.getText())).doClick());
        Window form = TestApp.dialogWith("OK");
        return TestApp.onEdt(() -> textFields(form, new ArrayList<>()));
    }

    /**
     * Walks the tree depth first in component order. A JTextField is collected without looking
     * into its children, and any other container is searched recursively.
     */
    private static List<JTextField> textFields(Container root, List<JTextField> found) {
        for (Component c : root.getComponents()) {
            if (c instanceof JTextField) {
                found.add((JTextField) c);
            } else if (c instanceof Container) {
                textFields((Container) c, found);
            }
        }
        return found;
    }

    /** Once the form is closed the counters, stored and shown, are still 0. */
    private static void assertCountersAtZero(IQApp app) throws Exception {
        // Waits until every window except the main IQApp window is hidden, so the form and any
        // message it raised are gone before the counters are read.
        TestApp.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (!(w instanceof IQApp) && w.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(0, app.monthlyReportsLeft());
        assertEquals(0, app.bulkReportsLeft());
        for (String tip : new String[] {"Monthly reports count", "Bulk reports count"}) {
            // Each counter sits in a panel found by its tooltip text, and the panel's first JLabel
            // shows the number.
            JComponent panel = TestApp.find(app.getContentPane(), JComponent.class, p -> tip.equals(p.getToolTipText()));
            assertEquals("0", TestApp.find(panel, JLabel.class, l -> true).getText());
        }
    }
}
