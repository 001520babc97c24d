/*
 * Shows a modal OK/Cancel form for ordering reports: the user picks bulk or monthly reports with a
 * count, a site, a login and password, and an optional proxy. The fields are prefilled from an
 * IQSecurityManager. On OK the edited credentials and proxy are written back to that manager, and
 * the company id and the report count are requested through HttpRequest. The parsed count and the
 * company id are kept in fields, and callers read them through the getters after orderReport
 * returns. The URL getters fill the selected site into the format patterns.
 */
package com.obbelio.ui;

import com.obbelio.data.HttpRequest;
import com.obbelio.data.SettingsStorage;
import com.obbelio.security.IQSecurityManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderReportDialog
{
    private static final Log log = LogFactory.getLog(OrderReportDialog.class);
    
    /**
     * Read once, when the class loads, from the "orders.url" system property, with the fallback
     * constant used when the property is unset; it is also the only entry in the site combo box.
     */
    public static final String 	DEFAULT_URL = System.getProperty("orders.url", "https://orders.example");
    /**
     * Each pattern has one %s that the URL getters replace with the chosen site, so a site S
     * becomes S + "/GetReportCount.php".
     */
    public static final String	OrderBulkReportURL = "%s/GetReportCount.php";
    public static final String	OrderMonthlyReportURL = "%s/GetMonthlyReportCount.php";
    public static final String	GetCompanyIdURL = "%s/GetCompanyId.php";
    
    /**
     * Parsed server answer from the last confirmed dialog; it is reset to 0 on each OK and never
     * left negative.
     */
    int 		_reportsLoaded = 0;
    /**
     * Set only when the company id request succeeds after OK; otherwise it keeps its earlier
     * value, which is null before the first success.
     */
    String 		companyId;
    
    /**
     * These widgets are created anew on every orderReport call, so the methods that touch them
     * work only after orderReport has started.
     */
    JPasswordField 	_textProxyPassword;
	JTextField 		_textProxyName;
	JPasswordField 	_textPassword;
	JComboBox		_comboSite;
	JTextField 		_textName;
	JTextField 		bulkReportsField;
	JRadioButton 	bulkRadioButton;
	JTextField 		monthlyReportsField;
	JRadioButton 	monthlyRadioButton;
	JTextField 		_textURLProxy;
	JTextField 		_textURLProxyPort;
	JLabel 			_labelURL;
	JLabel 			_labelProxy;
    
    /**
     * The proxy labels, URL, port, login and password are shown or hidden together, driven by the
     * "Use Proxy" checkbox.
     */
    private final void setVisibleProxy(boolean isVisible)
    {
    	_textProxyName.setVisible(isVisible);
    	_textProxyPassword.setVisible(isVisible);
    	_textURLProxy.setVisible(isVisible);
    	_labelURL.setVisible(isVisible);
    	_textURLProxyPort.setVisible(isVisible);
    	_labelProxy.setVisible(isVisible);
    }
    
    /**
     * Before orderReport has run, the radio button does not exist yet.
     */
    public boolean isBulkLoaded() { return bulkRadioButton.isSelected(); }
    
    public int getReportsLoaded() {	return _reportsLoaded; }
    
    public int getReportsTotal() {	return _reportsLoaded; }
    
    public String getCompanyId() { return companyId; }
    
    /**
     * Only the count field of the selected report type can be edited; this runs from both radio
     * listeners and once after the default selection.
     */
    private void refreshEnabled()
    {
    	monthlyReportsField.setEnabled(monthlyRadioButton.isSelected());
    	bulkReportsField.setEnabled(bulkRadioButton.isSelected());
    }
    
    /**
     * Blocks until the dialog closes. It returns true whenever OK is pressed with a type selected,
     * even if the requests or parsing failed, and false on Cancel or close.
     */
    public boolean orderReport(JFrame parent, String caption)
    {
    	SettingsStorage ss = SettingsStorage.instance();
    	
        bulkReportsField = new JTextField();
        monthlyReportsField = new JTextField();
    	_textPassword = new JPasswordField();
    	_comboSite = new JComboBox(new DefaultComboBoxModel(new String[] { DEFAULT_URL }));
    	_textName = new JTextField();
        
    	_textProxyPassword = new JPasswordField();
    	_textProxyName = new JTextField();
        
    	_textURLProxy = new JTextField();
    	_textURLProxyPort = new JTextField();
    	
    	_labelURL = new JLabel("Proxy login / password");
    	_labelProxy = new JLabel("Proxy URL / port ");
    	
    	// The widgets start hidden to match the unticked checkbox; ticking it later, in code or by
    	// the user, fires the listener that shows them.
    	setVisibleProxy(false);
    	
        final JCheckBox checkProxy = new JCheckBox("Use Proxy ");
        checkProxy.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e) 
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					setVisibleProxy(true);
				}
				else
				if (e.getStateChange() == ItemEvent.DESELECTED)
				{
					setVisibleProxy(false);
				}				
			}
        });
        
        // Any exception while loading the stored settings is only printed, and the form opens with
        // whatever fields were filled before the failure.
        IQSecurityManager manager = new IQSecurityManager();
        try
		{
			manager.init();
        	_textName.setText(manager.name());
        	_textPassword.setText(manager.password());
        	_textProxyName.setText(manager.proxyLogin());
        	_textProxyPassword.setText(manager.proxyPassword());
        	_textURLProxy.setText(manager.proxy());
        	// A stored port of 0 is shown as 8080.
        	_textURLProxyPort.setText(Integer.toString(manager.proxyPort() != 0 ? manager.proxyPort() : 8080));
        	// A stored proxy URL ticks the checkbox, and its item listener then makes the proxy
        	// widgets visible.
        	if (!_textURLProxy.getText().isEmpty())
        	{
        		checkProxy.setSelected(true);
        	}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    	
        JPanel formPanel = new JPanel(new GridLayout(10, 1, 1, 1));
       
		formPanel.add(new JLabel("Download reports:"));
		
		// The group makes the two report type radios mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		
		JPanel panel = new JPanel(new BorderLayout());
		bulkRadioButton = new JRadioButton("Bulk Reports # ");
		bulkRadioButton.setPreferredSize(ss.scaledDimension(140,24));
		group.add(bulkRadioButton);
		
		panel.add(bulkRadioButton, BorderLayout.WEST);
		panel.add(bulkReportsField, BorderLayout.CENTER);
		bulkRadioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshEnabled();
				
			}
			
		});
		formPanel.add(panel);
		
		panel = new JPanel(new BorderLayout());
		monthlyRadioButton = new JRadioButton("Monthly Reports # ");
		monthlyRadioButton.setPreferredSize(ss.scaledDimension(140,24));
		group.add(monthlyRadioButton);
		
		panel.add(monthlyRadioButton, BorderLayout.WEST);
		panel.add(monthlyReportsField, BorderLayout.CENTER);
		monthlyRadioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshEnabled();
				
			}
			
		});
		formPanel.add(panel);
        
        formPanel.add(new JLabel());
        
        // default is "Bulk Reports"
        bulkRadioButton.setSelected(true);
        // setSelected does not fire ActionEvents, so the enabled state of the count fields is
        // refreshed by hand here.
        refreshEnabled();
        
        panel = new JPanel(new BorderLayout());
        
        JLabel labelSite = new JLabel("Site");
        labelSite.setPreferredSize(ss.scaledDimension(140,24));
        panel.add(labelSite, BorderLayout.WEST);
        panel.add(_comboSite, BorderLayout.CENTER);
        _comboSite.setPreferredSize(ss.scaledDimension(160,24));
        formPanel.add(panel);
        
        panel = new JPanel(new BorderLayout());
        
        JLabel labelLogin = new JLabel("Login / Password ");
        labelLogin.setPreferredSize(ss.scaledDimension(140,24));
        panel.add(labelLogin, BorderLayout.WEST);
        panel.add(_textName, BorderLayout.CENTER);
        _textPassword.setPreferredSize(ss.scaledDimension(160,24));
        panel.add(_textPassword, BorderLayout.EAST);
        formPanel.add(panel);
        
        formPanel.add(new JLabel());
        
        panel = new JPanel(new BorderLayout());
        checkProxy.setPreferredSize(ss.scaledDimension(160,24));
        
        panel.add(checkProxy, BorderLayout.WEST);
        
        formPanel.add(panel);
        
        
        panel = new JPanel(new BorderLayout());
        _labelProxy.setPreferredSize(ss.scaledDimension(140,24));
        
        panel.add(_labelProxy, BorderLayout.WEST);
        panel.add(_textURLProxy, BorderLayout.CENTER);
        formPanel.add(panel);
        
        _textURLProxyPort.setPreferredSize(ss.scaledDimension(40,24));
        panel.add(_textURLProxyPort, BorderLayout.EAST);
        formPanel.add(panel);
        
        panel = new JPanel(new BorderLayout());
        _labelURL.setPreferredSize(ss.scaledDimension(140,24));
        
        panel.add(_labelURL, BorderLayout.WEST);
        panel.add(_textProxyName, BorderLayout.CENTER);
        _textProxyPassword.setPreferredSize(ss.scaledDimension(160,24));
        panel.add(_textProxyPassword, BorderLayout.EAST);
        formPanel.add(panel);
        
        formPanel.setPreferredSize(ss.scaledDimension(480,200));
        
        // Modal: nothing below runs until the user closes the dialog.
        int result = JOptionPane.showConfirmDialog(parent, formPanel, caption, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION && (bulkRadioButton.isSelected() || monthlyRadioButton.isSelected()))
        {
	        int reportsToDownload = 0;
	        try
	        {
	        	// The count comes from the field of the selected type; blank or non-numeric text
	        	// is ignored and the count stays 0.
	        	reportsToDownload = Integer.parseInt(bulkRadioButton.isSelected()?bulkReportsField.getText():monthlyReportsField.getText());
	        }
	        catch (Exception ex2) {}
	        
	        // A port that does not parse as a number falls back to 8080.
	        int port = 8080;
	        try
	        {
	        	try
	        	{
	        		port = Integer.parseInt(_textURLProxyPort.getText());
	        	}
	        	catch (Exception ex2) {}
	            // A failure here is only printed, and the requests below then use whatever values
	            // the manager still holds.
	            manager.setCredentials(_textName.getText(), new String(_textPassword.getPassword()));
	            manager.setProxy(_textURLProxy.getText(), port, _textProxyName.getText(), new String(_textProxyPassword.getPassword()));
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	        
	        String reports = "";
	        try 
	        {
	        	// The proxy host is passed only while the proxy widgets are visible, that is while
	        	// the checkbox is ticked; otherwise an empty host is sent, while the port and
	        	// proxy login are still passed.
	        	companyId = HttpRequest.downloadCompanyId(
	        			getGetCompanyIdURL(), 
	        			manager.name(), 
	        			manager.password(), 
	        			_textURLProxy.isVisible()?manager.proxy():"", manager.proxyPort(), manager.proxyLogin(), manager.proxyPassword());
	        	
	        	// The endpoint follows the selected radio button: the bulk one when bulk is
	        	// selected, the monthly one otherwise.
	        	String url = bulkRadioButton.isSelected() ? getOrderBulkReportURL() : getOrderMonthlyReportURL();
	        	
	        	reports = HttpRequest.downloadReports(
	        			url,
		        		manager.name(), 
		        		manager.password(), 
		        		reportsToDownload,
		        		_textURLProxy.isVisible()?manager.proxy():"", manager.proxyPort(), manager.proxyLogin(), manager.proxyPassword());
				
	        }
	        catch (Exception ex)
	        {
	        	log.error("Failed to request reports", ex);
	            ex.printStackTrace();
	        }
			// A failed request leaves reports as "", which fails to parse, is logged, and yields
			// 0; an answer of "-3" parses and is then clamped to 0.
			_reportsLoaded = 0;
			try
			{ 
				_reportsLoaded = Integer.parseInt(reports);
			}
			catch (Exception ex)
			{
				log.error("Cannot parse number of reports: " + reports, ex);
			}
			if (_reportsLoaded < 0) _reportsLoaded = 0;
			
	        return true;
        }
        
        return false;
    }
    
    /**
     * Before orderReport has created the combo box, these getters fall back to DEFAULT_URL instead
     * of the selected site.
     */
    public String getGetCompanyIdURL()
    {
    	return String.format(GetCompanyIdURL, _comboSite != null?_comboSite.getSelectedItem().toString():DEFAULT_URL);
    }
    
    public String getOrderBulkReportURL()
    {
    	return String.format(OrderBulkReportURL, _comboSite != null?_comboSite.getSelectedItem().toString():DEFAULT_URL);
    }
    
    public String getOrderMonthlyReportURL()
    {
    	return String.format(OrderMonthlyReportURL, _comboSite != null?_comboSite.getSelectedItem().toString():DEFAULT_URL);
    }
}
