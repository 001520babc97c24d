/*
 * Loads the draft-version PNG into the shared Printing instance and prints two digests of it. It
 * then stores the print XSLT document under the name "print.xsl" with a digest and saves Printing.
 * main prepares the directories, calls Printing.init before prepare and Printing.release after it,
 * and only prints any exception from prepare.
 */
package com.obbelio;

import com.obbelio.data.FileManager;
import com.obbelio.data.XmlUtils;
import com.obbelio.security.Printing;
import com.obbelio.security.SecurityUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.xml.sax.SAXException;

public class PreparePrinting {
 	 
	private static final String draftSource = "src_print/draft_version.png";
	private static final String printXsltSource = "src_print/print.xsl";
 

	private static void prepare() throws FileNotFoundException, NoSuchAlgorithmException, SignatureException, IOException, SAXException {
		Printing.instance().setImage(new FileInputStream(draftSource));
		String digest = SecurityUtils.getDigest(new FileInputStream(draftSource));
		System.out.println("Digest="+digest);
		digest = SecurityUtils.getDigest(Printing.instance().getImage());
		System.out.println("Digest="+digest);
		// The digest stored with the stylesheet comes from the image Printing now holds, not from
		// the file read directly.
		Printing.instance().setDocument("print.xsl", XmlUtils.loadDocument(printXsltSource), digest);
		Printing.instance().save();
	}
 
	public static void main(String[] args) {
		FileManager.initDirectories();
		Printing.init();		
		try {
			prepare();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Printing.release();
	}

}
