/*
 * Static helpers for password-encrypted files and MD5 digests. save and load pass data through
 * encrypt and decrypt with a PBEWithMD5AndDES cipher, and unlike EncryptedProperties these rethrow
 * any failure as an IOException. getDigest gives an uppercase hex MD5 string, which
 * EncryptedProperties and Printing use as the passphrase, and toHexString does the byte-to-hex
 * step. dump prints a file's metadata and first bytes to standard output.
 */
package com.obbelio.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class SecurityUtils {
    /**
     * Uses the same algorithm, salt and iteration count as EncryptedProperties, so a file written
     * by one can be read by the other with the same passphrase.
     */
    private static Cipher getCiper(int mode, String passPhrase) 
	throws NoSuchAlgorithmException, NoSuchPaddingException,
	       InvalidKeyException, InvalidAlgorithmParameterException,
	       InvalidKeySpecException {
	byte[] iv = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
	KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), iv, 19);
	SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
	Cipher ciper = Cipher.getInstance(key.getAlgorithm());
	AlgorithmParameterSpec paramSpec = new PBEParameterSpec(iv, 19);
	ciper.init(mode,key,paramSpec);
	return ciper;
    }
    
    public static void encrypt(InputStream in, OutputStream out, String passPhrase) throws IOException {
	// A buffer per call lets separate calls run without sharing it.
	byte[] _buf = new byte[1024];
	try {
	    // Bytes written to out will be encrypted
	    out = new CipherOutputStream(out,getCiper(Cipher.ENCRYPT_MODE,passPhrase));
	    
	    // Read in the cleartext bytes and write to out to encrypt
	    int numRead = 0;
	    while ((numRead = in.read(_buf)) >= 0) {
		out.write(_buf, 0, numRead);
	    }
	    // Closing writes the final padded block and closes the target stream.
	    out.close();
	} catch (Exception e) {
	    throw new IOException(e);
	}
    }
    
    public static void decrypt(InputStream in, OutputStream out, String passPhrase) throws IOException {
	byte[] _buf = new byte[1024];
	try {
	    // Bytes read from in will be decrypted
	    in = new CipherInputStream(in,getCiper(Cipher.DECRYPT_MODE,passPhrase));
	    
	    // Read in the decrypted bytes and write the cleartext to out
	    int numRead = 0;
	    // Any failure, including one from the cipher, is rethrown below as an IOException carrying
	    // the cause.
	    while ((numRead = in.read(_buf)) >= 0) {
		out.write(_buf, 0, numRead);
	    }
	    out.close();
	} catch (Exception e) {
	    throw new IOException(e);
	}
    }
    
    /**
     * Reads once, up to 128 bytes, and prints them as signed values; an empty file gives -1, so
     * the loop prints nothing.
     */
    public static void dump(String fileName) throws FileNotFoundException, IOException {
	File file = new File(fileName);
	FileInputStream input = new FileInputStream(file);
	System.out.println("load filename="+fileName);
	System.out.println("getAbsolutePath="+file.getAbsolutePath());
	System.out.println("filesize="+file.length());
	System.out.println("timestamp="+file.lastModified());
	byte[] dump = new byte[128];
	int read = input.read(dump);
	System.out.print(read+" first bytes read:");
	for (int i=0;i<read;++i) System.out.print(" "+dump[i]);
	System.out.println();
    }
    
    public static void save(Path file, InputStream data, String passPhrase) throws FileNotFoundException, IOException {
	encrypt(data,new FileOutputStream(file.toFile()),passPhrase);
    }

    /**
     * Decrypts the whole file into memory before returning a stream over the cleartext.
     */
    public static InputStream load(Path file, String passPhrase) throws FileNotFoundException, IOException {
	ByteArrayOutputStream pout = new ByteArrayOutputStream();
	decrypt(new FileInputStream(file.toFile()),pout,passPhrase);
	return new ByteArrayInputStream(pout.toByteArray());
    }

	public static String getDigest(byte[] data) throws IOException, SignatureException, NoSuchAlgorithmException {
	    MessageDigest digest = MessageDigest.getInstance("MD5");
	    digest.update(data);
	    return toHexString(digest.digest());
	}
	
    /**
     * Digests the stream in 64 KB blocks until read returns -1, then closes it.
     */
    public static String getDigest(InputStream input) throws IOException, SignatureException, NoSuchAlgorithmException {
	MessageDigest digest = MessageDigest.getInstance("MD5");
	byte buffer[] = new byte[65536];
	int read;
	while ((read = input.read(buffer)) > 0)
	    digest.update(buffer,0,read);
	input.close();
	return toHexString(digest.digest());
    }

    private static final char[] hexChar = {
	'0', '1', '2', '3', '4', '5', '6', '7',
	'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    
    /**
     * Masking with 0xFF stops sign extension, so each nibble indexes 0 to 15: byte -1 becomes 255
     * and prints "FF", and 0x0A prints "0A".
     */
    public static String toHexString(byte[] data) {
	StringBuffer result = new StringBuffer(2*data.length);
	for (int i = 0; i < data.length; i++) {
	    int v = data[i] & 0xFF;
	    result.append(hexChar[v >>> 4]);
	    result.append(hexChar[v & 0x0F]);
	}
	return result.toString();
    }
}
