/*
 * Extends Properties so a property set can be written to and read from a file in encrypted form.
 * save serializes the entries with store into memory, then encrypt streams those bytes through a
 * password-based cipher into the file; load reverses this with decrypt and parses the cleartext
 * with the inherited load. The passphrase for both is the MD5 hex digest of the StringUtilz class
 * file resource, so those same class bytes must be present when a file is read as when it was
 * written. Exceptions inside encrypt and decrypt are caught and dropped, so neither method reports
 * a failure to its caller.
 */
package com.obbelio.security;

import com.obbelio.utils.StringUtilz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class looks like a Properties class, except that it encrypts/decrypts its
 * ouput.
 */
public class EncryptedProperties extends Properties {
    /**
     * Read buffer shared by encrypt and decrypt on this instance.
     */
    byte[] _buf = new byte[1024];

    /**
     * Derives a PBEWithMD5AndDES key from the passphrase with a fixed eight-byte salt and 19
     * iterations, and passes the same salt and count in the parameter spec, so encrypt and decrypt
     * build matching ciphers from the same passphrase.
     */
    private Cipher getCiper(int mode, String passPhrase) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, InvalidKeySpecException {
	byte[] iv = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
	KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), iv, 19);
	SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
	Cipher ciper = Cipher.getInstance(key.getAlgorithm());
	AlgorithmParameterSpec paramSpec = new PBEParameterSpec(iv, 19);
	ciper.init(mode,key,paramSpec);
	return ciper;
    }
    
    public void encrypt(InputStream in, OutputStream out, String passPhrase) {
	try {
	    // Bytes written to out will be encrypted
	    out = new CipherOutputStream(out,getCiper(Cipher.ENCRYPT_MODE,passPhrase));
	    
	    // Read in the cleartext bytes and write to out to encrypt
	    int numRead = 0;
	    // read returns -1 at end of stream, which ends the loop; every other count, including 0,
	    // is written as is.
	    while ((numRead = in.read(_buf)) >= 0) {
		out.write(_buf, 0, numRead);
	    }
	    // Closing the CipherOutputStream writes the final padded block and closes the file stream;
	    // without it the file would end short of its last block.
	    out.close();
	} catch (Exception e) {
	}
    }
    
    public void decrypt(InputStream in, OutputStream out, String passPhrase) {
	try {
	    // Bytes read from in will be decrypted
	    in = new CipherInputStream(in,getCiper(Cipher.DECRYPT_MODE,passPhrase));
	    
	    // Read in the decrypted bytes and write the cleartext to out
	    int numRead = 0;
	    // If the cipher fails, the catch below skips the close, and out keeps only what was
	    // written so far.
	    while ((numRead = in.read(_buf)) >= 0) {
		out.write(_buf, 0, numRead);
	    }
	    out.close();
	} catch (Exception e) {
	}
    }
    
    public void save(String fileName) throws FileNotFoundException, IOException, SignatureException, NoSuchAlgorithmException {
	ByteArrayOutputStream pout = new ByteArrayOutputStream();
	store(pout, "");
	// The empty comment still makes store write a comment line and a date line ahead of the
	// entries.
	encrypt(new ByteArrayInputStream(pout.toByteArray()),
		new FileOutputStream(fileName),
		SecurityUtils.getDigest(StringUtilz.class.getResourceAsStream("StringUtilz.class")));
    }

    public void load(String fileName) throws FileNotFoundException, IOException, SignatureException, NoSuchAlgorithmException {
	ByteArrayOutputStream pout = new ByteArrayOutputStream();
	decrypt(new FileInputStream(fileName),
		pout,
		SecurityUtils.getDigest(StringUtilz.class.getResourceAsStream("StringUtilz.class")));
	// If decryption failed quietly, pout holds little or nothing, and the inherited load adds to
	// existing entries rather than clearing them.
	load(new ByteArrayInputStream(pout.toByteArray()));
    }
}
