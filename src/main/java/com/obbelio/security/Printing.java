/*
 * Holds two byte arrays, an image and a serialized XML document, and saves them together in one
 * password-encrypted file in the original resources directory, using the MD5 digest of the IQApp
 * class file as the passphrase. The file holds a length-prefixed image followed by a
 * length-prefixed document, written by save and read back by load. The document stays encrypted
 * with XML Encryption: setDocument encrypts it with a fresh AES-128 key wrapped under a Triple-DES
 * key derived from a passphrase, and getDocument parses and decrypts it. A single shared instance
 * is created by init, returned by instance, and cleared by release.
 */
package com.obbelio.security;

import com.obbelio.data.FileManager;
import com.obbelio.data.XmlUtils;
import com.obbelio.ui.IQApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.utils.EncryptionConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Printing {
    private static Log log = LogFactory.getLog(Printing.class);
    static {
			// XMLCipher needs the Apache XML Security library initialized first, so this runs once
			// when the class loads.
			Init.init();
    }
 
    final private static String fileNamePrinting = "printo";
    final private static Path pathPrinting = FileManager.originalResourcesDir().resolve(fileNamePrinting);

    public static final boolean DEBUG = false;
    private static Printing instance;
    
    private byte[] image;
    private byte[] doc;

    public void load() throws IOException, NoSuchAlgorithmException, SignatureException, FileNotFoundException {
	log.debug("Loading printo from: " + pathPrinting.toString());
	// Each length is a four-byte big-endian int read by readInt, matching writeInt in save.
	DataInputStream input = new DataInputStream(SecurityUtils.load(pathPrinting, SecurityUtils.getDigest(IQApp.class.getResourceAsStream("IQApp.class"))));
	int size = input.readInt();
	image = new byte[size];
	// SecurityUtils.load returns an in-memory stream, so read fills the whole array unless the
	// data ends early.
	input.read(image, 0, size);
	size = input.readInt();
	doc = new byte[size];
	input.read(doc, 0, size);
	input.close();
    }
    
    public void save() throws IOException, NoSuchAlgorithmException, SignatureException {
	ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bOut);
	// Both image and doc must be set, because a null array throws here.
	out.writeInt(image.length);
	out.write(image);
	out.writeInt(doc.length);
	out.write(doc);
	out.close();
	SecurityUtils.save(FileManager.originalResourcesDir().resolve(fileNamePrinting),
			   new ByteArrayInputStream(bOut.toByteArray()),
			   SecurityUtils.getDigest(IQApp.class.getResourceAsStream("IQApp.class")));
    }


    /**
     * Replaces any existing instance with an empty one; load must be called before image or
     * document hold data.
     */
    synchronized public static void init() {
	instance = new Printing();
    }

	/**
	 * Returns null before init and after release.
	 */
	synchronized public static Printing instance() {
		return instance;
	}

    synchronized public static void release() {
	if (instance!=null) {
	    instance.image = null;
	    instance.doc = null;
	    instance = null;
	}
    }

    public byte[] getImage() {
	return image;
    }
	
    /**
     * Each call wraps the same array in a new stream, which starts at its first byte.
     */
    public InputStream getImageStream() {
	return new ByteArrayInputStream(image);
    }
	
    public void setImage(byte[] data) {
	image	= data;
    }
    public void setImage(InputStream input) {
	try {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] buffer = new byte[65536];
	    int read;
	    // Copies until read returns end of stream; on IOException the previous image is kept.
	    while ((read = input.read(buffer)) > 0)
		out.write(buffer,0,read);
	    input.close();
	    out.close();
	    setImage(out.toByteArray());
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Triple-DES needs 24 key bytes, so the PBE key's encoded bytes are repeated to fill them.
     * With 10 bytes, the loop copies at offsets 0 and 10, stops at 20 because 30 is not below 24,
     * and the last copy adds 4 bytes at offset 20.
     */
    private static Key getKek(String passPhrase) 
	throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
	byte[] iv = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
	KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), iv, 19);
	SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
	byte[] encoded = key.getEncoded();
	if (encoded.length < 24) {
	    byte[] forSpec = new byte[24];
	    int offset;
	    for (offset=0;offset+encoded.length<24;offset+=encoded.length)
		System.arraycopy(encoded,0,forSpec,offset,encoded.length);
	    System.arraycopy(encoded,0,forSpec,offset,24-offset);
	    encoded = forSpec;
	}
	DESedeKeySpec desEdeKeySpec = new DESedeKeySpec(encoded);
	SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
	Key kek = skf.generateSecret(desEdeKeySpec);
	return kek;
    }

    /**
     * With the content flag set, doFinal replaces the children of the root element with an
     * EncryptedData element in the caller's document, leaving the root element in place.
     */
    private static void encryptDocument(Document doc, String passPhrase) {
	try {
	    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
	    keyGenerator.init(128);
	    Key symmetricKey = keyGenerator.generateKey();
	    
	    Key kek = getKek(passPhrase);
	    
	    // Encrypt the AES key with the KEK
	    XMLCipher keyCipher = XMLCipher.getInstance(XMLCipher.TRIPLEDES_KeyWrap);
	    keyCipher.init(XMLCipher.WRAP_MODE, kek);
	    // The AES key, wrapped under the passphrase key, goes into KeyInfo so decryption can
	    // unwrap it with the same passphrase.
	    EncryptedKey encryptedKey = keyCipher.encryptKey(doc, symmetricKey);
	    
	    // Set up the key info
	    XMLCipher xmlCipher = XMLCipher.getInstance(XMLCipher.AES_128);
	    xmlCipher.init(XMLCipher.ENCRYPT_MODE, symmetricKey);
	    KeyInfo keyInfo = new KeyInfo(doc);
	    keyInfo.add(encryptedKey);
	    
	    // Do the actual encryption
	    EncryptedData encryptedData = xmlCipher.getEncryptedData();
	    encryptedData.setKeyInfo(keyInfo);
	    xmlCipher.doFinal(doc, doc.getDocumentElement(), true);

	} catch (Exception ex) {
	    throw new IllegalStateException(ex);
	}
    }

    /**
     * The cipher starts with a null key because the data key comes from unwrapping the
     * EncryptedKey with the KEK set below. If no EncryptedData element exists, item(0) is null and
     * the failure is rethrown unchecked.
     */
    private static void decryptDocument(Document document, String passPhrase) {
	try {
	    Element encryptedDataElement = 
		(Element) 
		document.getElementsByTagNameNS(EncryptionConstants.EncryptionSpecNS, EncryptionConstants._TAG_ENCRYPTEDDATA)
		.item(0);
	    Key kek = getKek(passPhrase);
	    XMLCipher xmlCipher = XMLCipher.getInstance();
	    xmlCipher.init(XMLCipher.DECRYPT_MODE, null);
	    xmlCipher.setKEK(kek);
	    xmlCipher.doFinal(document, encryptedDataElement);
	} catch (Exception ex) {
	    throw new IllegalStateException(ex);
	}
    }

    /**
     * Returns null when nothing is stored or when parsing or decryption fails, for example with a
     * different passphrase; the local doc hides the field.
     */
    public Document getDocument(String passPhrase) {
	if (doc!=null) {
	    try {
		InputStream input = new ByteArrayInputStream(doc);
		Document doc = XmlUtils.getDocumentBuilder().parse(input);
		input.close();
		decryptDocument(doc, passPhrase);
		return doc;
	    } catch (Exception ex) {
	    }
	}
	return null;
    }
    /**
     * Encrypts the caller's document in place, then stores its UTF-8 serialization as the doc
     * bytes.
     */
    public void setDocument(String key, Document document, String passPhrase) {
	try {
	    // Encrypt the document
	    encryptDocument(document, passPhrase);
	    // Serialize it
	    doc = XmlUtils.serializeDocument(document).getBytes("UTF-8");
	} catch (Exception ex) {
	    throw new IllegalStateException(ex);
	}
    }
}
