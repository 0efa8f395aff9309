/*
 * Wraps a DES or Triple DES cipher chosen by scheme name, keyed from a string, and converts
 * results to and from Base64 text. The constructor builds the key spec, key factory and cipher
 * once. Each operation regenerates the secret key and re-initialises the shared cipher in its mode
 * before a single doFinal call. Crypto failures during operations are wrapped in the nested
 * EncryptionException, while bad arguments throw IllegalArgumentException. main runs a round trip
 * through DESedeEncrypter rather than this class.
 */
package com.bralevex.calendardc.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class Encrypter {
	public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
	public static final String DES_ENCRYPTION_SCHEME = "DES";
	
    private KeySpec keySpec;
    private SecretKeyFactory keyFactory;
    private Cipher cipher;

    public Encrypter(String encryptionScheme)  throws EncryptionException {
    	// Uses Global.APP_KEY as the key string.
    	this(encryptionScheme, Global.APP_KEY);
    }
    
    public Encrypter(String encryptionScheme, String encryptionKey)
    throws EncryptionException {                                
        if (encryptionKey == null)
            throw new IllegalArgumentException("Encryption key was null.");
        // Both key specs read from the start of the key bytes: DES uses the first 8 and Triple DES
        // the first 24.
        if (encryptionKey.length() < 24)
            throw new IllegalArgumentException("Encryption key was " + 
                    "less than 24 characters.");
        
        try {
            // Encodes with the platform default charset, not Global.ENCODE.
            byte [] keyAsBytes = encryptionKey.getBytes();
            if (encryptionScheme.equals(DESEDE_ENCRYPTION_SCHEME)) {
            	keySpec = new DESedeKeySpec(keyAsBytes);
            } else if (encryptionScheme.equals(DES_ENCRYPTION_SCHEME)) {
            	keySpec = new DESKeySpec(keyAsBytes);
            } else {
                // This is thrown inside the try but is not one of the caught types, so it reaches
                // the caller unwrapped.
                throw new IllegalArgumentException("Encryption scheme not supported: "
                        + encryptionScheme);
            }
        
            keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
            cipher = Cipher.getInstance(encryptionScheme);
        
        } catch (InvalidKeyException e) {
            throw new EncryptionException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionException(e);
        } catch (NoSuchPaddingException e) {
            throw new EncryptionException(e);
        }
    }
    
    public String doEncrypt(String unencryptedString) throws EncryptionException {
        if (unencryptedString == null || unencryptedString.trim().length() == 0)
            throw new IllegalArgumentException("unencrypted string was null or empty");
        
        try {
            SecretKey key = keyFactory.generateSecret(keySpec);
        	cipher.init(Cipher.ENCRYPT_MODE, key);

            // Plaintext is encoded with the default charset, and bytes2String decodes with it too,
            // so a round trip on one device returns the same text.
            byte[] cleartext = unencryptedString.getBytes();
            byte[] ciphertext = cipher.doFinal(cleartext);

            return Base64.encodeToString(ciphertext, Base64.DEFAULT);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    public String doDecrypt(String encryptedString) throws EncryptionException {
        if (encryptedString == null || encryptedString.trim().length() <= 0)
            throw new IllegalArgumentException("encrypted string was null or empty");
        
        try {
            SecretKey key = keyFactory.generateSecret(keySpec);
        	cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] cleartext = Base64.decode(encryptedString, Base64.DEFAULT);

            byte[] ciphertext = cipher.doFinal(cleartext);
            return bytes2String(ciphertext);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    public void doEncrypt(InputStream in, OutputStream out) throws EncryptionException {
    	if (in == null)
    		throw new IllegalArgumentException("Input stream is null.");
    	if (out == null)
    		throw new IllegalArgumentException("Output stream is null.");
    
        try {
            SecretKey key = keyFactory.generateSecret(keySpec);
        	cipher.init(Cipher.ENCRYPT_MODE, key);

            // Buffers all input until end of stream because doFinal runs once on the whole array,
            // so memory use grows with input size.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            byte[] cleartext = buffer.toByteArray();
            byte[] ciphertext = cipher.doFinal(cleartext);

            (new BASE64Encoder()).encodeBuffer(ciphertext, out);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }    

    /**
     * Decodes the bytes with the platform default charset.
     */
    private static String bytes2String(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new String(bytes));
        
        return stringBuffer.toString();
    }
    
    /**
     * Checked wrapper that carries the underlying failure as its cause.
     */
    public static class EncryptionException extends Exception {
		public EncryptionException(Throwable cause) {
			super(cause);
		}
    }
    
    /**
     * Encrypts a sample string with the shared DESedeEncrypter and decrypts it again, printing the
     * Base64 text and the recovered plaintext. Errors are printed, not rethrown.
     */
    public static void main(String [] args) {
        try {
        	DESedeEncrypter encrypter = DESedeEncrypter.getInstance();
            String source = encrypter.encrypt("5550100");
            System.out.println(source);

            System.out.println("Source: " + encrypter.decrypt(source));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
