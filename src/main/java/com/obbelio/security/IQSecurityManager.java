/*
 * Keeps two encrypted property sets: credentials in the user's home directory (name, password,
 * proxy settings) and a reports file holding report counters, timestamps and a company id. init
 * must run first, since it sets both paths and loads both sets, replacing unreadable ones with
 * empty sets. Each setter changes one set and calls flush, which writes both files with a shared,
 * randomly advanced "idx" value; if the two files' idx values differ at the next init, the report
 * counters are reset. Reading any missing key through getProperty also resets the reports and
 * saves both files.
 */
package com.obbelio.security;

import com.obbelio.data.FileManager;
import com.obbelio.ui.IQApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IQSecurityManager {
    private static final Log log = LogFactory.getLog( IQSecurityManager.class );
    /**
     * Fallback directory for the reports file when the home directory cannot hold it.
     */
    final static Path dir = FileManager.resourcesDir();
    final static String fileNameCredentials = ".iqcredo";
    final static String fileNameReports = ".iqrepo";
    
    String pathReports;
    String pathCredentials;
    
    EncryptedProperties _credentials = null;
    EncryptedProperties _reports = null;
    
    public void init() throws FileNotFoundException, IOException, SignatureException, NoSuchAlgorithmException {
	// An existing file keeps the home path; otherwise the home directory is tested by creating and
	// deleting the file, and a failed or throwing create moves the reports file to the resources
	// directory.
	pathReports = System.getProperty("user.home") + "/"+fileNameReports;
	File testRepo = new File(pathReports);
	if (!testRepo.exists()) {
	    try {
		if (!testRepo.createNewFile()) {
		    pathReports = dir.resolve(fileNameReports).toString();
		} else {
		    testRepo.delete();
		}
	    } catch (IOException ex) {
		pathReports = dir.resolve(fileNameReports).toString();
	    }
	}
	_reports = new EncryptedProperties();
	try {
	    // A missing file makes FileInputStream throw here, so the set is replaced by an empty one.
	    _reports.load(pathReports);
	} catch (Exception ex) {
	    _reports = new EncryptedProperties();
	}
	pathCredentials = System.getProperty("user.home") + "/"+fileNameCredentials;
	_credentials = new EncryptedProperties();
	try {
	    _credentials.load(pathCredentials);
	} catch (Exception ex) {
	    log.warn("Cannot load credentials from: \""+pathCredentials+"\". Creating a new file.");
	    _credentials = new EncryptedProperties();
	}

	// On a fresh start this read finds no idx, so getProperty resets the reports and flush writes
	// a new idx, say 5, into both sets, yet this call still returns 0; repoIndex then reads 5, the
	// values differ, and the reports are reset once more.
	int credoIndex = getPropertyInt(_credentials, "idx");
	int repoIndex = getPropertyInt(_reports,"idx");
	if (credoIndex != repoIndex) {
	    if (_reports != null) resetReports();
	}
	// Writes both files with one fresh idx, so they match when init returns.
	flush(true);
    }

    /**
     * A saved time later than now resets every counter. The month test compares only the month
     * field: a download in March of last year and a current date in March do not trigger a monthly
     * reset. A missing monthlyDownloadTime reads as 0, the epoch.
     */
    private void checkTimes() {
	long lastExecTime = getPropertyLong(_reports, "saveTime");
	long monthlyDownloadTime = getPropertyLong(_reports, "monthlyDownloadTime");
	Date current = Calendar.getInstance().getTime();
	if (current.getTime() < lastExecTime || current.getTime() < monthlyDownloadTime) {
	    resetReports();
	}
	if (new Date(monthlyDownloadTime).getMonth() != current.getMonth()) {
	    resetMonthlyReports();
	}
    }

    /**
     * Writes nothing until both sets are loaded. Each call raises idx by 1 to 10: random()*9+1
     * lies in [1, 10), so 0.5 gives 5.5, which rounds to 6.
     */
    private void flush(boolean doCheckTimes) throws IOException, SignatureException, NoSuchAlgorithmException {
	if (_reports != null && _credentials != null) {
	    if (doCheckTimes) checkTimes();
	    _reports.setProperty("saveTime", Long.toString(Calendar.getInstance().getTimeInMillis()));
	    int index;
	    try {
	        // A missing idx makes parseInt(null) throw NumberFormatException, so counting restarts
	        // from 0.
	        index = Integer.parseInt(_reports.getProperty("idx"));
	    } catch (NumberFormatException e) {
		index = 0;
	    }
	    index += (int)Math.round(Math.random()*9+1);
	    _reports.setProperty("idx", Integer.toString(index));
	    _credentials.setProperty("idx", Integer.toString(index));
	    _reports.save(pathReports);
	    _credentials.save(pathCredentials);
	}
    }
    
    /**
     * Returns the value, or "" when the set is null or the key is absent; an absent key, even a
     * credentials key such as "name", also resets the report counters and saves both files.
     */
    public String getProperty(EncryptedProperties properties, String key) {
	if (properties != null) {
	    if (properties.getProperty(key)!=null) {
	        return properties.getProperty(key);
	    } else {
		resetReports();
	    }
	}
	return "";
    }
    
    /**
     * An empty string from getProperty fails to parse and yields 0.
     */
    public int getPropertyInt(EncryptedProperties properties, String key) {
	try {
	    return Integer.parseInt(getProperty(properties, key));
	} catch (NumberFormatException e) {
	    return 0;
	}
    }

    public long getPropertyLong(EncryptedProperties properties, String key) {
	try {
	    return Long.parseLong(getProperty(properties, key));
	} catch (NumberFormatException e) {
	    return 0L;
	}
    }

    public void resetMonthlyReports()
    {
	_reports.setProperty("monthlyReportsLoaded", "0");
	try {
	    // flush(false) skips checkTimes, which could otherwise call the reset methods again from
	    // inside this save.
	    flush(false);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
    
    public void resetReports() {
	_reports.setProperty("reportsLoaded", "0");
	_reports.setProperty("monthlyReportsLoaded", "0");
	_reports.setProperty("reportsTotal", "0");
	// Stamping the current time keeps checkTimes from treating the next check as a new month.
	_reports.setProperty("monthlyDownloadTime", Long.toString(Calendar.getInstance().getTimeInMillis()));
	try {
	    flush(false);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	// Refreshes the displayed count on the Swing event thread after the save.
	SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IQApp.instance().updateReportNumber();
				}
			 });
    }
    
    public void setProxy(String proxy, int port, String proxyLogin, String proxyPassword) throws FileNotFoundException, IOException, SignatureException, NoSuchAlgorithmException {
	_credentials.setProperty("proxy", proxy);
	_credentials.setProperty("proxyPort", Integer.toString(port));
	_credentials.setProperty("proxyLogin", proxyLogin);
	_credentials.setProperty("proxyPassword", proxyPassword);
	flush(true);
    }
	
    public void setCredentials(String name, String password) throws FileNotFoundException, IOException, SignatureException, NoSuchAlgorithmException {
	_credentials.setProperty("name", name);
	_credentials.setProperty("password", password);
	flush(true);
    }
    
    public void setReports(int monthlyReportsLoaded, int bulkReportsLoaded, int reportsTotal, boolean isMonthlyLoaded) throws FileNotFoundException, IOException, SignatureException, NoSuchAlgorithmException {
	_reports.setProperty("monthlyReportsLoaded", Integer.toString(monthlyReportsLoaded));
	_reports.setProperty("reportsLoaded", Integer.toString(bulkReportsLoaded));
	_reports.setProperty("reportsTotal", Integer.toString(reportsTotal));
	// The download time moves forward only when a monthly load took place, which starts the month
	// that checkTimes compares against.
	if (isMonthlyLoaded)
	    _reports.setProperty("monthlyDownloadTime", Long.toString(Calendar.getInstance().getTimeInMillis()));
	flush(true);
    }

    public void setCompanyId(String companyId)  throws FileNotFoundException, IOException, SignatureException, SignatureException, NoSuchAlgorithmException {
	_reports.setProperty("companyId", companyId);
	flush(true);
    }

    public String getCompanyId() {
        // Reads the raw entry, so a missing id gives the default without the reset that
        // getProperty would trigger.
        return _reports.getProperty("companyId", "NOT REGISTERED");
    }
    
    public String name() {
	return getProperty(_credentials,"name");
    }
    
    public String password() {
	return getProperty(_credentials,"password");
    }

    public int bulkReportsLoaded() {
	return getPropertyInt(_reports,"reportsLoaded");
    }

    public int monthlyReportsLoaded() {
	return getPropertyInt(_reports,"monthlyReportsLoaded");
    }
    
    public int reportsTotal() {
	return getPropertyInt(_reports,"reportsTotal");
    }
    
    public String proxy() {
	return getProperty(_credentials,"proxy");
    }
    
    public int proxyPort() {
	return getPropertyInt(_credentials,"proxyPort");
    }
   
    public String proxyLogin() {
	return getProperty(_credentials,"proxyLogin");
    }

    public String proxyPassword() {
	return getProperty(_credentials,"proxyPassword");
    }
}
