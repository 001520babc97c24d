/*
 * Main window and entry point for an inspection report editor, kept as a lazily built singleton.
 * The frame's center switches among a splash label, a read-only InspectionPanel and, in edit mode,
 * a two-column pane that holds an InspectionEditablePanel beside its button panel. Each switch
 * registers or tears down the shared state: the current Inspection, the original kept while a
 * clone is edited, the spell checker and the click listeners. Report counts are read and written
 * through a new IQSecurityManager on each call and shown in two colored toolbar panels.
 * storeReport files a report into a numbered store, a timestamped backup and the reports table.
 * main prepares directories, UI scale and error handlers, then builds the GUI on the event thread
 * and opens a file named on the command line.
 */
package com.obbelio.ui;

import com.obbelio.actions.ActionManager;
import com.obbelio.actions.BaseAction;
import com.obbelio.actions.BaseCreatePdfAction;
import com.obbelio.actions.CloseInspectionAction;
import com.obbelio.actions.NewInspectionAction2;
import com.obbelio.actions.OpenInspectionAction;
import com.obbelio.data.FileManager;
import com.obbelio.data.ImageManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.InspectionTemplate;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.PickListManager;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.StandardNotes;
import com.obbelio.data.XmlServices;
import com.obbelio.data.XmlUtils;
import com.obbelio.security.IQSecurityManager;
import com.obbelio.security.SecurityURLStreamHandlerFactory;
import com.obbelio.ui.edit.ClickSubscriber;
import com.obbelio.ui.edit.InspectionEditablePanel;
import com.obbelio.ui.edit.InspectionTableEditButtons;
import com.obbelio.ui.edit.StandardEditButtonsPanel;
import com.obbelio.ui.edit.TabbedClickSubscriber;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.desktop.OpenFilesEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public class IQApp extends JFrame {
    public static boolean IS_DEBUG = false;
    /**
     * Not final: the constructor appends " V" plus the version from each jar manifest that carries
     * IQApp-Version, and setTitle falls back to this value.
     */
    public static String IQ_APPLICATION_TITLE = "Intuitive Quick Report reports-app.example";
    /**
     * Applied to the spell checker as the last step of the constructor.
     */
    public static final boolean DEFAULT_AUTO_SPELL_CHECK_STATE = true;
    /**
     * Set on the first instance() call and never reset in this class, so there is one window per
     * JVM.
     */
    private static IQApp applicationInstance = null;

    private static Log log = LogFactory.getLog(IQApp.class);

    private File mCurrentFile;
    /**
     * The inspection being shown; in edit mode it is the clone being edited, and stopEditMode
     * nulls it briefly so displayInspection skips its close prompt.
     */
    private Inspection inspection = null;
    private InspectionTemplate inspectionTemplate = null;
    /**
     * Holds the inspection as it was before startEditMode cloned it, so a canceled edit can bring
     * it back; after a saved edit it holds the edited clone instead.
     */
    private Inspection oldInspection = null;
    private InspectionTemplate oldInspectionTemplate = null;
    /**
     * Read-only view; editInspection takes it off the frame but keeps the reference, so its tab
     * positions can be reused when editing ends.
     */
    private InspectionPanel mInspectionPanel;
    private InspectionEditablePanel inspectionEditablePanel;
    /**
     * Shown in the center whenever no inspection is open.
     */
    private JLabel mSplash;
    private final PickListManager mPickListManager;
    private final StandardNotes mStandardNotes;
    private SearchContext searchContext;
    private SpellChecker spellChecker;
    private JLabel labelReportsMonthly;
    private JPanel panelReportsMonthly;
    private JLabel labelReportsBulk;
    private JPanel panelReportsBulk;
    private JButton _btnStoreReport;
    /**
     * Mouse subscribers of the current editor; they are unsubscribed and the list is replaced
     * whenever the editor is torn down.
     */
    private Vector<ClickSubscriber> clickListeners;
    private InspectionTableEditButtons inspectionTableEditButtons;
    /**
     * The button panel now in the right column of editorPane; setCurrentButtonPanel compares
     * against it by identity.
     */
    private JPanel currentButtonPanel = null;
    /**
     * Two-column container filled by setCurrentButtonPanel, with the editor on the left and the
     * buttons on the right.
     */
    private JComponent editorPane = new JPanel(new GridBagLayout());

    public final Vector<ClickSubscriber> getClickSubscribers() {
        return IQApp.this.clickListeners;
    }

    public Log log() {
        return log;
    }

    public SearchContext searchContext() {
        return searchContext;
    }

    public SpellChecker spellChecker() {
        return spellChecker;
    }

    /**
     * Left column of editorPane: cell 0, takes all spare width (weightx 1) and fills in both
     * directions.
     */
    private static final GridBagConstraints editorPaneConstraintsLeft = new GridBagConstraints(
            0, 0, 1, 1, 1.0, 1.0, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0);

    /**
     * Right column: cell 1, with weightx 0 so it never grows sideways; it stretches only
     * vertically.
     */
    private static final GridBagConstraints editorPaneConstraintsRight = new GridBagConstraints(
            1, 0, 1, 1, 0.0, 1.0, 
            GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 0, 0), 0, 0);

    public void setCurrentButtonPanel(JPanel panel) {
        // Rebuilding happens only when a different panel is passed; passing the current one again
        // does nothing. panel must be non-null and a StandardEditButtonsPanel, because its actions
        // feed the edit menus.
        if (currentButtonPanel != panel) {
            // Rebuild from scratch: clear the pane and detach it from the frame before adding the
            // children back.
            this.editorPane.removeAll();
            this.getContentPane().remove(editorPane);
            currentButtonPanel = panel;
            editorPane.add(this.inspectionEditablePanel, editorPaneConstraintsLeft);
            // GridBagLayout falls back to minimum sizes when space runs short; pinning the minimum
            // to the preferred size keeps the buttons from being squeezed while the editor absorbs
            // the shortage.
            currentButtonPanel.setMinimumSize(currentButtonPanel.getPreferredSize());
            editorPane.add(currentButtonPanel, editorPaneConstraintsRight);
            // Goes back into the content pane without a constraint, taking the center region like
            // the read-only panel, and the edit menus are then rebuilt from the new panel's
            // actions.
            this.getContentPane().add(editorPane);
            ((IQMenuBar) this.getJMenuBar()).setEditMenus(((StandardEditButtonsPanel) currentButtonPanel).getActions());
            IQApp.instance().refresh();
        }
    }

    /**
     * Lazy singleton with no locking. The first call builds the whole window, so it belongs on the
     * event dispatch thread, as in createAndShowGui through setWindowSize.
     */
    public static IQApp instance() {
        if (applicationInstance == null) {
            applicationInstance = new IQApp();
        }
        return applicationInstance;
    }

    /**
     * Writes the counts through a freshly initialized IQSecurityManager. A failure is only logged,
     * and the toolbar is refreshed either way from what the manager then reports.
     */
    public void setReports(int monthly, int bulk, int total, boolean needSetMonthly) {
        try {
            IQSecurityManager manager = new IQSecurityManager();
            manager.init();
            manager.setReports(monthly, bulk, total, needSetMonthly);
        } catch (Exception ex) {
            log.error("Cannot set reports in IQSecurityManager", ex);
        }

        updateReportNumber();
    }
    /**
     * Each of these readers builds and initializes its own IQSecurityManager, so it reflects the
     * stored state at call time. On any exception it logs and returns 0, or an empty string in
     * companyId.
     */
    public int reportsTotal() {
        int ret=0;
        try{
            IQSecurityManager manager = new IQSecurityManager();
            manager.init();
            ret=manager.reportsTotal();
        }catch (Exception ex) {
            log.error("", ex);
        }
        return ret;
    }
    public int monthlyReportsLeft() {
        int reports = 0;
        try {
            IQSecurityManager manager = new IQSecurityManager();
            manager.init();
            reports = manager.monthlyReportsLoaded();
        } catch (Exception ex) {
            log.error("Cannot load monthly report", ex);

        }
        return reports;
    }

    public int bulkReportsLeft() {
        int reports = 0;

        try {
            IQSecurityManager manager = new IQSecurityManager();

            manager.init();
            reports = manager.bulkReportsLoaded();
        } catch (Exception ex) {
            log.error("Cannot load bulk reports", ex);
        }
        return reports;
    }

    /**
     * Sum of the bulk and monthly counts read from one manager; for example, 3 bulk and 10 monthly
     * give 13.
     */
    public int allReportsLeft() {
        int reports = 0;

        try {
            IQSecurityManager manager = new IQSecurityManager();

            manager.init();
            reports = manager.bulkReportsLoaded() + manager.monthlyReportsLoaded();

        } catch (Exception ex) {
            log.error("Cannot load total number of left reports", ex);
        }
        return reports;
    }

    public String companyId() {
        try {
            IQSecurityManager manager = new IQSecurityManager();
            manager.init();
            return manager.getCompanyId();
        } catch (Exception ex) {
            log.error("Cannot get company ID", ex);
            return "";
        }

    }

    /**
     * Acts only when the dialog confirms. Ordered reports go to exactly one bucket: with 10
     * monthly and 3 bulk loaded, a bulk order of 50 stores (10, 53, total, false) and a monthly
     * order of 50 stores (60, 3, total, true); the total passes through unchanged.
     */
    public void orderReports() {
        OrderReportDialog or = new OrderReportDialog();

        if (or.orderReport(this, "Please, select the number of reports")) {
            IQSecurityManager manager = new IQSecurityManager();

            try {
                manager.init();

                manager.setCompanyId(or.getCompanyId());

                manager.setReports(manager.monthlyReportsLoaded() + (or.isBulkLoaded() ? 0 : or.getReportsLoaded()),
                        manager.bulkReportsLoaded() + (or.isBulkLoaded() ? or.getReportsLoaded() : 0),
                        manager.reportsTotal(),
                        !or.isBulkLoaded());
            } catch (Exception ex) {
                IQApp.log.error("Failed to setReports in orderReports",ex);
            }

            updateReportNumber();
        }
    }

    /**
     * Redraws both counters. DecimalFormat "##0" prints a plain integer with at least one digit
     * and no grouping, so 0 shows "0" and 1234 shows "1234".
     */
    public void updateReportNumber() {
        IQSecurityManager manager = new IQSecurityManager();
        try {
            manager.init();
        } catch (Exception ex) {
            IQApp.log.error("Failed to manager.init() updateReportNumber ",ex);
        }

        int rbl = manager.bulkReportsLoaded();
        int rml = manager.monthlyReportsLoaded();
        int rt = manager.reportsTotal();

        labelReportsBulk.setText(new DecimalFormat("##0").format(rbl));

        panelReportsBulk.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        // A count of 5 or fewer shows red and 6 or more shows white; the monthly panel below uses
        // the same threshold.
        if (rbl > 5) {
            panelReportsBulk.setBackground(Color.WHITE);
        } else {
            panelReportsBulk.setBackground(Color.RED);
        }

        labelReportsMonthly.setText(new DecimalFormat("##0").format(rml));

        panelReportsMonthly.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        if (rml > 5) {
            panelReportsMonthly.setBackground(Color.WHITE);
        } else {
            panelReportsMonthly.setBackground(Color.RED);
        }
    }

    /**
     * Builds the frame in a fixed order: URL handler, English locale and settings first; then
     * title, menu bar and toolbar; then the report counters, the managers, the close handler and
     * Ctrl+S; and finally the splash.
     */
    public IQApp() {
        log.debug("The current directory is : " + new File(".").getAbsoluteFile());
        log.debug("The app directory is : " + System.getProperty("user.dir"));

        // Installed before anything here opens a URL, such as the manifests read below.
        SecurityURLStreamHandlerFactory.setup();
        // From here on, locale-sensitive formatting across the JVM uses English whatever the
        // system locale is.
        Locale.setDefault(Locale.ENGLISH);
        SettingsStorage.instance();

        this.searchContext = new SearchContext();
        this.spellChecker = new SpellChecker();

        try {
            // Scans every manifest visible to the class loader. Each one carrying IQApp-Version
            // appends its own suffix, and an IOException leaves the title as it stands.
            for (Enumeration<URL> e = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF"); e.hasMoreElements();) {
                Manifest manifest;
                try (InputStream in = e.nextElement().openStream()) {
                    manifest = new Manifest(in);
                }
                Attributes attributes = manifest.getMainAttributes();
                String ver = attributes.getValue("IQApp-Version");

                if (ver != null) {
                    IQApp.log.debug("Version " + ver);
                    IQ_APPLICATION_TITLE += (" V" + ver);
                }
            }
        } catch (IOException ex) {
        }

        // Null selects the default title, which now includes any version suffix.
        setTitle(null);
        setIconImage(ImageManager.loadImage(IconManager.ICON_BASE + File.separator + "favicon.jpg"));
        setJMenuBar(new IQMenuBar());

        JPanel panelToolbar = new JPanel(new BorderLayout());

        panelToolbar.add(new IQToolBar(), BorderLayout.WEST);

        JPanel panelReports = new JPanel();
        JButton btnOrderReport = new JButton("Download reports");

        btnOrderReport.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                orderReports();
            }

        });
        panelReports.add(new JLabel("Reports# "));

        panelReportsMonthly = new JPanel();
        panelReportsMonthly.setToolTipText("Monthly reports count");
        panelReportsMonthly.add(labelReportsMonthly = new JLabel("   "));
        panelReports.add(new JLabel("Monthly: "));
        panelReports.add(panelReportsMonthly);
        
        panelReportsBulk = new JPanel();
        panelReportsBulk.setToolTipText("Bulk reports count");
        panelReportsBulk.add(labelReportsBulk = new JLabel("   "));
        panelReports.add(new JLabel("Bulk: "));
        panelReports.add(panelReportsBulk);

        panelReports.add(new JLabel(" "));
        panelReports.add(btnOrderReport);
        _btnStoreReport = new JButton("Data Base Reports");

        _btnStoreReport.setToolTipText("Open Data Base");
        _btnStoreReport.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showStored();
            }
        });
        panelReports.add(_btnStoreReport);
        panelToolbar.add(panelReports, BorderLayout.EAST);

        // Needs both counter panels and their labels, which are created just above.
        updateReportNumber();

        this.getContentPane().add(panelToolbar, BorderLayout.NORTH);
        // Created before showSplash below, which unsubscribes and replaces this list only when it
        // is non-null.
        clickListeners = new Vector<ClickSubscriber>();
        mPickListManager = new PickListManager();
        mStandardNotes = new StandardNotes();

        // Closing the window does nothing by itself; exit() quits only if
        // CloseInspectionAction.promptClose() returns true.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent pEvent) {
                exit();
            }
        });

        // Needs the save action to be registered with ActionManager already.
        setupKeystrokeShortcuts();

        mSplash = new JLabel(BaseAction.getIcon("resources" + File.separator + "icons" + File.separator + "IQlogo_startup.jpg"));

        // The splash is the initial center content, since no inspection is open yet.
        showSplash();
        spellChecker.setAutoCheckingEnabled(DEFAULT_AUTO_SPELL_CHECK_STATE);
    }

    /**
     * Case-insensitive lookup that returns the value of the first matching name, or "" when none
     * matches; storeReport uses it to fill the new table row.
     */
    static String findNamedValue(NameValuePair[] l, String name) {
        for (NameValuePair p : l) {
            if (p.getName().compareToIgnoreCase(name) == 0) {
                return p.getValue();
            }
        }

        return "";
    }

    public static String PDF_EXT = "pdf";
    public static String QHI_EXT = "qhi";

    /**
     * File types a stored report may own; a numbered base name in the store must be free for every
     * one of them.
     */
    private static String[] extensions = { PDF_EXT, QHI_EXT };

    /**
     * Year_month_day hour_minute; the space between the date and the time is among
     * forbiddenFilenameChars and becomes an underscore.
     */
    private static final SimpleDateFormat backupDatetimeFormat = new SimpleDateFormat("yyyy_MM_dd HH_mm");
    private static final char[] forbiddenFilenameChars = new char[]{ ' ', '/', '\\', ';', ':', '*' };

    /**
     * Builds a backup path without an extension from street, city and client name plus a
     * timestamp. Each part falls back to its "Unknown" placeholder when it is missing or blank.
     */
    private String getBackupFilenameBase(Inspection inspection) {
        NameValuePair[] customerInfo = inspection.getCustomerInformation().getStandardData();

        String inspectionStreet = "Unknown Street";
        String city = "Unknown City";
        String clientName = "Unknown Client";

        boolean cityFound = false;

        for (int i = 0; i < customerInfo.length; ++i) {
            NameValuePair item = customerInfo[i];

            if (item.getName().equals("Inspection street")) {
                inspectionStreet = item.getValue().isBlank() ? inspectionStreet : item.getValue();
            } else if (item.getName().equals("City/State/Zip") && !cityFound) {
                // Only the first City/State/Zip entry counts, even a blank one, and only the text
                // before its first comma, so "Springfield, IL 62701" gives "Springfield".
                int index = item.getValue().indexOf(',' );
                if (!item.getValue().isBlank()) {
                    city = index < 0 ? item.getValue() : item.getValue().substring(0, index);
                }
                cityFound = true;
            } else if (item.getName().equals("Client name") && !item.getValue().isBlank()) {
                clientName = item.getValue();
            }
        }

        // Street "12 Oak Rd", city "Springfield" and client "Client A" give "12 Oak
        // Rd-Springfield-Client A-" plus the timestamp, which the loop below turns into
        // "12_Oak_Rd-Springfield-Client_A-...".
        String filename = inspectionStreet.trim() 
            + "-" + city.trim()
            + "-" + clientName.trim()
            + "-" + backupDatetimeFormat.format(Calendar.getInstance().getTime());

        // replace forbidden chars
        for (int i = 0; i < forbiddenFilenameChars.length; ++i) {
            // Replacement runs before the backup directory is prepended, so the directory's own
            // path separators survive.
            char forbidden = forbiddenFilenameChars[i];
            filename = filename.replace(forbidden, '_');
        }

        // Prepend backup dir
        filename = FileManager.backupDir().resolve(filename).toString();

        // A base counts as taken if either a .qhi or a .pdf with that name exists; the search goes
        // base, base-2, base-3 and so on until both are free.
        String unique = filename;

        // numbered suffixes start at 2
        for (int i = 2; new File(unique + "." + QHI_EXT).exists() || new File(unique + "." + PDF_EXT).exists(); ++i) {
            unique = filename + "-" + i;
        }

        return unique;
    }

    /**
     * Store copy of report in the reports database and copy of data file and pdf document
     * 
     * @param pdfReportPath
     *            full path to pdf document or null if no such file
     * @param doBackupQhi
     *            should make backup copy of inspection file (custom *.qhi xml file)
     */
    public String storeReport(String pdfReportPath, boolean doBackupQhi) {
        // Returns the numbered base name in the store, without an extension. Returns null when
        // reports.xml cannot be loaded, when no inspection is open, or when any step throws; files
        // copied before a failure stay in place.
        try {
            Path storeReportFile = FileManager.reportsXml();
            ItemTableData itemTableData = XmlServices.loadContactsData(storeReportFile);

            if (itemTableData == null || getInspection() == null) {
                IQApp.log.error("reports.xml is not found");
                return null;
            }

            String backupBaseName = getBackupFilenameBase(inspection);

            // Picks the first free report-N name in resources/stored across both extensions,
            // independent of the backup name.
            String storedBaseName = FileManager.getUniqueBaseFileName(
                    FileManager.resourcesDir().resolve("stored"),
                    "report-%d",
                    extensions);

            String storedPdfFileName = storedBaseName + "." + PDF_EXT; 
            String storedQhiFileName = storedBaseName + "." + QHI_EXT;

            // With no PDF, only the XML copies are written and column 6 of the new row is left
            // empty.
            if (null != pdfReportPath) {
                FileManager.copy(pdfReportPath, storedPdfFileName);
                FileManager.copy(pdfReportPath, backupBaseName + "." + PDF_EXT);
            }

            XmlServices xmlServices = new XmlServices();
            Document document = xmlServices.getDocument();

            // The inspection is written into one DOM, which is serialized to the store and, if
            // asked, to the backup, so both copies match.
            xmlServices.writeXML(document, getInspection());

            XmlUtils.serializeDocument(document, storedQhiFileName);
            if (doBackupQhi) {
                XmlUtils.serializeDocument(document, backupBaseName + "." + QHI_EXT);
            }

            // One extra row for the new entry, placed first so it heads the table. The fixed
            // indexes 0 to 7 below need at least eight columns, and any further columns of the new
            // row stay null.
            Object[][] rows = new Object[itemTableData.rows.length + 1][itemTableData.columns.length];

            rows[0][0] = findNamedValue(this.inspection.getCustomerInformation().getStandardData(), "Client name");
            rows[0][1] = findNamedValue(this.inspection.getCustomerInformation().getStandardData(), "Email 1");
            rows[0][2] = findNamedValue(this.inspection.getCustomerInformation().getStandardData(), "Inspection street");
            rows[0][3] = findNamedValue(this.inspection.getCustomerInformation().getStandardData(), "City/State/Zip");
            rows[0][4] = findNamedValue(this.inspection.getGeneralInformation().getStandardData(), "Inspection date");
            rows[0][5] = findNamedValue(this.inspection.getCustomerInformation().getStandardData(), "File #");

            rows[0][6] = (null != pdfReportPath ? storedPdfFileName : "");
            rows[0][7] = storedQhiFileName;

            // Existing rows shift down by one: old row r-1 lands at r, copying as many cells as
            // there are columns.
            for (int r = 1; r <= itemTableData.rows.length; ++r) {
                System.arraycopy(itemTableData.rows[r-1], 0, rows[r], 0, itemTableData.columns.length);
            }

            StoreItemTable store = new StoreItemTable(rows, itemTableData.columns);

            // Persists the enlarged table to the same reports.xml path it was loaded from.
            XmlServices.saveContacts(store, storeReportFile);

            return storedBaseName;
        } catch (Exception ex) {
            IQApp.log.error("Cannot store report to database", ex);
        }

        return null;
    }

    /**
     * Opens the stored-reports table. Edits are written back only when show returns true and the
     * table reports itself dirty, and any exception is swallowed without a message.
     */
    public void showStored() {
        Path storeReportFile = FileManager.reportsXml();

        try {
            ItemTableData itemTableData = XmlServices.loadContactsData(storeReportFile);

            if (itemTableData != null) {
                StoreItemTable store = new StoreItemTable(itemTableData.rows, itemTableData.columns);

                if (store.show(null, "Stored Reports", 0)) {
                    if (store.isDirty()) {
                        XmlServices.saveContacts(store, storeReportFile);
                    }
                }

                Object[][] rows = store.getRows(false);
                Vector<String> reports = new Vector<String>();

                for (int r = 0; r < rows.length; ++r) {
                    reports.add(rows[r][6].toString());
                    reports.add(rows[r][7].toString());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setTitle(String s) {
        // Null or empty falls back to the application title.
        if (s != null && !s.equals("")) {
            super.setTitle(s);
        } else {
            super.setTitle(IQ_APPLICATION_TITLE);
        }
    }

    public PickListManager getPickListManager() {
        return this.mPickListManager;
    }

    public StandardNotes getStandardNotes() {
        return this.mStandardNotes;
    }

    public Inspection getInspection() {
        return inspection;
    }

    public InspectionTemplate getInspectionTemplate() {
        return this.inspectionTemplate;
    }

    public void setInspectionTemplate(InspectionTemplate template) {
        this.inspectionTemplate = template;
    }


    public InspectionPanel getInspectionPanel() {
        return this.mInspectionPanel;
    }

    public InspectionEditablePanel getInspectionEditablePanel() {
        return this.inspectionEditablePanel;
    }

    /**
     * Chooses by EventManager's edit-mode flag, which startEditMode and stopEditMode set.
     */
    public InspectionPanelBase getCurrentInspectionPanel() {
        return EventManager.instance().getEditMode() ? this.inspectionEditablePanel : this.mInspectionPanel;
    }

    /**
     * Ctrl+S triggers the save action from any focused descendant of the content pane
     * (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
     */
    private void setupKeystrokeShortcuts() {
        InputMap inputMap = ((JComponent) getContentPane()).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = ((JComponent) getContentPane()).getActionMap();

        // Missing maps are created and installed, so the binding below has somewhere to live.
        if (null == inputMap) {
            inputMap = new InputMap();
            ((JComponent) getContentPane()).setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
        }
        if (null == actionMap) {
            actionMap = new ActionMap();
            ((JComponent) getContentPane()).setActionMap(actionMap);
        }

        Action save = ActionManager.instance().getAction("com.obbelio.actions.SaveInspectionAction");
        // The action's name is the key that links the keystroke entry to the action entry.
        String name = (String)save.getValue(Action.NAME);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), name);
        actionMap.put(name, save);
    }

	/**
	 * Makes the given inspection current, then enters edit mode on a clone of it.
	 */
	public void startEditMode(Inspection inspection) {
        this.inspection = inspection;
        startEditMode();
    }

    /**
     * Precondition: inspection is non-null, since it is cloned unconditionally. The original is
     * parked in oldInspection, so editing touches only the copy until stopEditMode decides.
     */
    public void startEditMode() {
        if (null != inspection) {
            this.oldInspection = inspection;
        }

        editInspection((Inspection) inspection.clone());  /* The clone is edited */

        // The template is dropped from this object's state and, through EventManager, from the UI.
        setInspectionTemplate(null);

        EventManager.instance().setTemplateOpen(false);// Template removed from UI

        EventManager.instance().setEditMode(true);
    }

    /**
     * Leaves edit mode either discarding the clone (isCanceled) or keeping it. isCanceled also
     * goes to displayInspection as isToTemplate, which chooses whose selected tab the rebuilt
     * read-only panel opens on.
     */
    public void stopEditMode(boolean isCanceled) {
        // The editor is left for good, so it leaves the spell checker and its click listeners stop.
        inspectionEditablePanel.removeFromChecker(spellChecker);
        unsubscribeClickListeners();
        clickListeners = new Vector<ClickSubscriber>();

        if (isCanceled) { 
            // Editing state is canceled - restore previous inspection, on the tab of its own
            // read-only panel (the editor's tabs may no longer match it)
            this.inspection = null;

            // inspection was nulled first, so displayInspection skips its close prompt and returns
            // true.
            if (displayInspection(this.oldInspection, isCanceled)) {
                if (null != this.oldInspection) {
                    this.inspection = this.oldInspection;
                    this.oldInspection = null;
                }
                if (null != this.oldInspectionTemplate) {
                    this.inspectionTemplate = this.oldInspectionTemplate;
                    this.oldInspectionTemplate = null;
                }
                if (null != editorPane) {
                    this.getContentPane().remove(editorPane);
                }
                inspectionTemplate = null;
                ((IQMenuBar) this.getJMenuBar()).refreshEditMenu();
            }
        } else {
            // Keeps the edited clone: it becomes the shown inspection, and nulling the field first
            // again bypasses the close prompt.
            this.oldInspection = this.inspection;
            this.inspection = null;

            if (displayInspection(this.oldInspection, isCanceled)) {
                inspectionTemplate = null;
                if (null != editorPane) {
                    this.getContentPane().remove(editorPane);
                }
                ((IQMenuBar) this.getJMenuBar()).refreshEditMenu();
            }
        }
        // The flags switch back only after the read-only panel is built.
        EventManager.instance().setEditMode(false);
        EventManager.instance().setDocumentOpen(true);

        // The tab selected on the rebuilt read-only panel is brought up to date with the
        // now-current inspection: appendix and summary tabs are handed it, and a category tab
        // reinitializes itself.
        Component component = mInspectionPanel.getSelectedComponent();

        if (component instanceof AppendixPanel) {
            ((AppendixPanel)component).activate(inspection);
        } else if (component instanceof SummaryPanel) {
            ((SummaryPanel)component).activate(inspection);
        } else if (component instanceof CategoryPanel) {
            ((CategoryPanel)component).init();
        }
    }

    /**
     * Null shows the splash and clears the current inspection. Otherwise builds the editor on the
     * read-only panel's category, category tab and leading tab, or on the first ones when no
     * read-only panel exists.
     */
    public void editInspection(Inspection inspection) {
        if (inspection == null) {
            showSplash();
        } else {
            Cursor cursor = getCursor();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            long start = System.currentTimeMillis();
            int categoryIndex = 0;
            int categoryTabIndex = 0;
            int leadingTabIndex = 0;

            if (null != mInspectionPanel) {
                categoryIndex = mInspectionPanel.getSelectedIndex();
                categoryTabIndex = mInspectionPanel.getCategoryTab();
                leadingTabIndex = mInspectionPanel.getLeadingTabIndex();
            }

            // The editor must exist before its buttons, and both before setCurrentButtonPanel,
            // which places this editor and the buttons into editorPane.
            inspectionEditablePanel = new InspectionEditablePanel(inspection, categoryIndex, categoryTabIndex, leadingTabIndex);

            inspectionTableEditButtons = new InspectionTableEditButtons(inspectionEditablePanel);

            getContentPane().remove(mSplash);

            // The read-only panel leaves the frame and the spell checker, but its reference is
            // kept so stopEditMode can reuse its tab indexes.
            if (null != mInspectionPanel) {
                mInspectionPanel.removeFromChecker(spellChecker);
                getContentPane().remove(mInspectionPanel);
            }

            // A new buttons object is made each time, so the identity check in
            // setCurrentButtonPanel always lets the rebuild through.
            setCurrentButtonPanel(inspectionTableEditButtons);

            inspectionEditablePanel.addToChecker(spellChecker);
            // Click handling for the editor, undone by unsubscribeClickListeners when editing ends
            // or the splash returns.
            clickListeners.add(new InspectionEditablePanelClickListener(inspectionEditablePanel));

            refresh();

            long end = System.currentTimeMillis();

            log.debug("IQApp time create panel : " + (end - start));

            // Restores whatever cursor was set before the wait cursor.
            setCursor(cursor);
        }
        this.inspection = inspection;
    }

    /**
     * Tabbed subscriber for the editor: any press brings the table edit buttons back to the right
     * column, and popup triggers show their popup menu.
     */
    private final class InspectionEditablePanelClickListener extends TabbedClickSubscriber {
        public InspectionEditablePanelClickListener(InspectionEditablePanel panel) {
            super(panel);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);

            // setCurrentButtonPanel ignores this when the table buttons are already showing.
            IQApp.this.setCurrentButtonPanel(IQApp.this.inspectionTableEditButtons);
        }

        @Override
        protected void maybeShowPopup(MouseEvent e) {
            // Shows the popup at the click point, relative to the component that received the
            // event.
            IQApp.this.inspectionTableEditButtons.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Same as displayInspection(pInspection, true): the close prompt runs in template mode and the
     * new panel opens on the old read-only panel's tab.
     */
    public boolean displayInspection(Inspection pInspection) {
        return displayInspection(pInspection, true);
    }

    /**
     * Returns false only when an inspection is open and the close prompt is declined, and then
     * nothing changes. Otherwise the inspection is shown (or the splash, for null) and made
     * current.
     */
    public boolean displayInspection(Inspection pInspection, boolean isToTemplate) {
        if (pInspection == null) {
            showSplash();
        } else {
            if (inspection != null) {
                CloseInspectionAction closeAction = (CloseInspectionAction) ActionManager.instance().getAction("com.obbelio.actions.CloseInspectionAction");

                if (!closeAction.promptClose(isToTemplate)) {
                    return false;
                }
                // Going back to the splash also nulls mInspectionPanel, so the new panel then
                // opens on its first tabs.
                showSplash();
            }

            int leadingTabIndex = 0;

            if (null != mInspectionPanel) {
                leadingTabIndex = mInspectionPanel.getLeadingTabIndex();
            }
            long start = System.currentTimeMillis();

            // The selected tab comes from the old read-only panel when isToTemplate is true and
            // from the editor when it is false; with no previous panel it is 0.
            mInspectionPanel = new InspectionPanel(pInspection, null != mInspectionPanel ? (isToTemplate ? mInspectionPanel.getSelectedIndex() : inspectionEditablePanel.getSelectedIndex()) : 0, leadingTabIndex);
            mInspectionPanel.addToChecker(spellChecker);
            getContentPane().remove(mSplash);
            getContentPane().add(mInspectionPanel, BorderLayout.CENTER);
            refresh();

            long end = System.currentTimeMillis();

            log.debug("IQApp time create panel : " + (end - start));
        }
        inspection = pInspection;

        return true;
    }

    private void saveToFile() {
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream("./inspection_panel.ser")));

            oos.writeObject(mInspectionPanel);
        } catch (IOException pException) {
            pException.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException pException) {
                    pException.printStackTrace();
                }
            }
        }
    }

    private void readFromFile() {
        ObjectInputStream ois = null;

        try {
            ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream("./inspection_panel.ser")));

            mInspectionPanel = (InspectionPanel) ois.readObject();
        } catch (ClassNotFoundException pException) {
            pException.printStackTrace();
        } catch (IOException pException) {
            pException.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException pException) {
                    pException.printStackTrace();
                }
            }
        }

        if (mInspectionPanel != null) {
            getContentPane().remove(mSplash);
            getContentPane().add(mInspectionPanel, BorderLayout.CENTER);
            refresh();
        }
    }

    /**
     * Every add or remove on the content pane needs this: revalidate runs layout again and repaint
     * draws the result.
     */
    public void refresh() {
        ((JComponent) getContentPane()).revalidate();
        getContentPane().repaint();
    }

    public File getCurrentFile() {
        return this.mCurrentFile;
    }

    /**
     * A file named "a.qhi" yields the application title, four spaces and " File  -- a.qhi"; null
     * restores the plain title.
     */
    public void setCurrentFile(File pFile) {
        String title = null;

        if (pFile != null) {
            title = " File  -- " + pFile.getName();
            setTitle(IQ_APPLICATION_TITLE + "    " + title);
        } else {
            setTitle(null);
        }
        mCurrentFile = pFile;
    }

    /**
     * Resets the frame to its empty state. Both panels leave the spell checker and the frame, the
     * click listeners are unsubscribed and replaced, and the editor pane is detached before the
     * splash goes in.
     */
    private void showSplash() {
        if (null != mInspectionPanel) {
            mInspectionPanel.removeFromChecker(spellChecker);
            getContentPane().remove(mInspectionPanel);
            mInspectionPanel = null;
        }

        if (null != inspectionEditablePanel) {
            inspectionEditablePanel.removeFromChecker(spellChecker);
            getContentPane().remove(inspectionEditablePanel);
            inspectionEditablePanel = null;
        }

        if (null != clickListeners) {
            unsubscribeClickListeners();
            clickListeners = new Vector<ClickSubscriber>();
        }

        if (null != editorPane) {
            getContentPane().remove(editorPane);
        }

        // Edit menus are refreshed only once a button panel has been set at some point;
        // currentButtonPanel itself is kept.
        if (null != currentButtonPanel) {
            ((IQMenuBar) this.getJMenuBar()).refreshEditMenu();
        }

        getContentPane().add(mSplash, BorderLayout.CENTER);
        refresh();
    }

    /**
     * Quits only if the close prompt agrees; the temp image folder is then released and the
     * settings saved before exiting with status 0. If either step throws, the error is logged and
     * the window stays open.
     */
    public void exit() {
        CloseInspectionAction closeInspectionAction = (CloseInspectionAction) ActionManager.instance().getAction("com.obbelio.actions.CloseInspectionAction");

        if (closeInspectionAction.promptClose()) {
            try {
                ImageManager.releaseTempDir();
                SettingsStorage.instance().saveSettings();
                System.exit(0);
            } catch (Exception ex) {
                Logger.getLogger(IQApp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private static void test() {
        FocusManager.getCurrentManager().addPropertyChangeListener(
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent pEvent) {
                        System.out.println(
                                "name = " + pEvent.getPropertyName() +
                                        ", old value = " + pEvent.getOldValue() +
                                        ", new value = " + pEvent.getNewValue() +
                                        ", source = " + pEvent.getSource() + ", ");
                    }
                });
    }

    /**
     * The look and feel is set before setWindowSize, whose instance() call can build the window.
     */
    private static void createAndShowGui() {
        try {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (Exception ex) {
            log.error("Failed to setLookAndFeel of MetalLookAndFeel",ex);
        }

        // Tooltips appear after 1.5 s and stay up for at most 30 s.
        ToolTipManager.sharedInstance().setInitialDelay(1500);
        ToolTipManager.sharedInstance().setDismissDelay(30000);

        // Containers are laid out continuously while the window is being resized.
        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        setWindowSize();

        // Display the window.
        IQApp.instance().setVisible(true);
        SelectionManager.instance().setSelectedObject(new Object());
    }

    /**
     * Width defaults to 70% of the screen but never less than 900 px: 1920 gives 1344, while 1280
     * gives 896 and so 900. Height defaults to the usable desktop height from
     * getMaximumWindowBounds.
     */
    public static void setWindowSize() {
        Dimension screenSize = IQApp.instance().getToolkit().getScreenSize();
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle r = env.getMaximumWindowBounds();
        SettingsStorage settings = SettingsStorage.instance();
        int width = Math.max(900, (int) (screenSize.width * 0.7));
        int height = r.height;
        boolean saveSettings = false;

        // 0 means no stored size, so the default is saved for later and applied now. A stored
        // value replaces the default unless the use-default flag is set.
        if (settings.getCustomWidth() == 0) {
            settings.setCustomWidth(width);
        } else {
            if (!settings.isUseDefaultWindowSize()) {
                width = settings.getCustomWidth();
            }
        }

        if (settings.getCustomHeight() == 0) {
            settings.setCustomHeight(height);
        } else {
            if (!settings.isUseDefaultWindowSize()) {
                height = settings.getCustomHeight();
            }
        }

        IQApp.instance().setSize(width, height);
        // Centered horizontally on the full screen and aligned to the top of the usable area.
        IQApp.instance().setLocation((screenSize.width - width) / 2, r.y);
    }

    public void updateClickListeners() {
        Iterator<ClickSubscriber> i = clickListeners.iterator();

        while (i.hasNext()) {
            ClickSubscriber subscriber = i.next();
            subscriber.resubscribe();
        }
    }

    public void unsubscribeClickListeners() {
        Iterator<ClickSubscriber> i = clickListeners.iterator();

        while (i.hasNext()) {
            ClickSubscriber subscriber = i.next();
            subscriber.unsubscribe();
        }
    }

    /**
     * Draws the source stretched into a new w by h ARGB image with bilinear filtering. The source
     * is not changed, and w and h must be positive or BufferedImage throws.
     */
    public static Image getScaledImage(Image srcImg, int w, int h) {
        BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = resizedImg.createGraphics();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return resizedImg;
    }

    /**
     * Only ImageIcons are scaled, truncating to whole pixels: at 1.25, 16 gives 20 and 15 gives
     * 18. Any other Icon comes back as it is.
     */
    public static Icon scaleImageIcon(Icon icon, float scaleFactor) {
        if (icon instanceof ImageIcon) {
            ImageIcon imageIcon = (ImageIcon) icon;
            int width = (int) (imageIcon.getImage().getWidth(null) * scaleFactor);
            int height = (int) (imageIcon.getImage().getHeight(null) * scaleFactor);
    
            return new ImageIcon(getScaledImage(imageIcon.getImage(), width, height));
        }
    
        return icon;
    }

    /**
     * Integer defaults whose key ends with one of these, in any letter case, are scaled; other
     * integers are left alone.
     */
    private static final String[] LOWER_SUFFIXES_FOR_SCALED_INTEGERS = {"width", "height", "indent", "size", "gap"};

    /**
     * Rescales the UIManager defaults by the stored factor; it must run before components are
     * created, as main does.
     */
    public static void updateUIScale() {
        Float scale = SettingsStorage.instance().getCustomApplicationScale();

        // Collections.list copies the keys first, so the puts below do not disturb the
        // enumeration.
        for (Object key : Collections.list(UIManager.getDefaults().keys())) {
            Object value = UIManager.getDefaults().get(key);

            if (value instanceof Font) {
                Font font = (Font) value;
                UIManager.put(key, font.deriveFont(font.getSize() * scale));
            }

            if (value instanceof ImageIcon) {
                UIManager.put(key, scaleImageIcon((Icon) value, scale));
            }

            // For example, a key ending in "width" with value 17 becomes 25 at scale 1.5.
            if (value instanceof Integer) {
                Integer intValue = (Integer) value;
                for (String suffix : LOWER_SUFFIXES_FOR_SCALED_INTEGERS) {
                    if (key.toString().toLowerCase().endsWith(suffix)) {
                        UIManager.put(key, (int) (intValue * scale));
                    }
                }
            }
        }
        // Installed after the loop, so the loop does not rescale these icons.
        UIManager.getDefaults().put("CheckBox.icon", new CustomCheckBoxIcon());
		UIManager.getDefaults().put("CheckBoxMenuItem.checkIcon", new CustomCheckBoxIcon());
		UIManager.getDefaults().put("RadioButton.icon", new CustomRadioButtonIcon());
    }


    /**
     * Order matters: directories and the upgrade step first, then the UI scale before any Swing
     * component, then handlers before the GUI starts, and all GUI work on the event dispatch
     * thread.
     */
    public static void main(String[] pArgs) throws Exception {
        FileManager.initDirectories();
        UpgradeDialog upgradeDialog = new UpgradeDialog();
        upgradeDialog.handleUpgrade();

        updateUIScale();

        Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler());
        // Names a handler class for exceptions on the AWT event thread, a property read by older
        // AWT implementations.
        System.setProperty("sun.awt.exception.handler", LoggingExceptionHandler.class.getName());
        log.debug("Starting IQ6000");
        log.debug("Command line: " + System.getProperty("sun.java.command"));
        for (int i = 0; i < pArgs.length; ++i) {
            log.debug("Argument " + i + "1: " + pArgs[i]);
        }

        SwingUtilities.invokeLater(() -> {
            createAndShowGui();

            // A single argument is taken as a file path; special_proof_key also queues the proof
            // PDF sequence, whose steps run after this task finishes.
            if (pArgs.length == 1) {
                if ("special_proof_key".equals(pArgs[0])) {
                    createDefaultProofPDF();
                }

                OpenInspectionAction.open(new File(pArgs[0]));
            }
            else if (pArgs.length > 1) {
                // A path with spaces arrives split into several arguments
                try {
                    // Rebuilds the path from the raw command line, starting at the first argument
                    // and keeping its exact spacing: the arguments C:\My and Docs\a.qhi, on a
                    // command line ending "C:\My Docs\a.qhi", give that full path.
                    String commandLine = System.getProperty("sun.java.command");
                    int startIndex = commandLine.indexOf(pArgs[0]);
                    String filePath = commandLine.substring(startIndex);

                    OpenInspectionAction.open(new File(filePath));
                }
                catch (Exception ex) {
                    // Without the property the lookup throws, and the path is rejoined with single
                    // spaces instead, losing any runs of several spaces.
                    log.warn("'sun.java.command' property is not specified, try to open file in another way");
                    OpenInspectionAction.open(new File(String.join(" ", pArgs)));
                }
            }
            // On macOS, files opened from the desktop arrive through this handler rather than as
            // arguments. Only the first of several is opened, and a RuntimeException from a
            // platform lacking the feature is logged.
            if (System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().startsWith("mac")) {
                try {
                    Desktop.getDesktop().setOpenFileHandler((OpenFilesEvent e) -> {
                        if (e.getFiles().isEmpty()) {
                            log.warn("No files to open");
                            return;
                        }

                        if (e.getFiles().size() > 1) {
                            log.warn("Too much files to open, open the first one");
                        }

                        OpenInspectionAction.open(e.getFiles().get(0));
                    });
                }
                catch (RuntimeException ex) {
                    log.error("Cannot open file in MacOS", ex);
                }
            }
        });
    }

    /**
     * Drives the menus by simulated clicks. Each step is a separate invokeLater task, so the steps
     * run in order after the events the previous click caused. A modal dialog opened by a click
     * keeps the event queue running, which lets the next task reach it. Menu 0 and its items 0 and
     * 9 are fixed positions.
     */
    private static void createDefaultProofPDF() {
        JMenuItem menuItem = IQApp.instance().getJMenuBar().getMenu(0);

        // Open the first menu
        SwingUtilities.invokeLater(() -> {
            // doClick(1) keeps the menu pressed for 1 ms, which opens it.
            menuItem.doClick(1);
            IQApp.instance().getJMenuBar().repaint();
        });
        // Click its first item
        SwingUtilities.invokeLater(() -> {
            ((JMenu)menuItem).getItem(0).doClick();
            IQApp.instance().getJMenuBar().repaint();
        });
        // Click "OK" button
        SwingUtilities.invokeLater(() -> {
            // The dialog steps are each skipped when their dialog or button is absent.
            ChoiceDialog dialog = NewInspectionAction2.dialog;
            if (dialog != null) {
                dialog.getOkButton().doClick();
            }
        });
        // Open the first menu again
        SwingUtilities.invokeLater(() -> {
            menuItem.doClick(1);
            IQApp.instance().getJMenuBar().repaint();
        });
        // Click its tenth item
        SwingUtilities.invokeLater(() -> {
            ((JMenu)menuItem).getItem(9).doClick();
            IQApp.instance().getJMenuBar().repaint();
        });
        // Click "Act" button in PDFConfirmDialog
        SwingUtilities.invokeLater(() -> {
            PDFConfirmDialog pdfConfirmDialog = BaseCreatePdfAction.getPdfConfirmDialog();
            if (pdfConfirmDialog != null) {
                JButton actButton = pdfConfirmDialog.getActButton();
                if (actButton != null) {
                    actButton.doClick();
                }
            }
        });
        // Click "Print" button in PrintDialog
        SwingUtilities.invokeLater(() -> {
            PrintDialog printDialog = BaseCreatePdfAction.getPrintDialog();
            if (printDialog != null) {
                printDialog.getPrintButton().doClick();
            }
        });
    }
}
