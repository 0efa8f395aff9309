/*
 * Encrypts and decrypts strings with Triple DES, producing and accepting Base64 text. create
 * builds the key spec, key factory and cipher from a key string. encrypt and decrypt each derive
 * the secret key again and re-initialise the shared cipher before a single doFinal call, so the
 * cipher's mode is set on every call. getInstance lazily builds one shared instance with a
 * built-in key and then keeps returning it.
 */
package com.bralevex.calendardc.util;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class DESedeEncrypter {
	public static final String DESEDE_SCHEME = "DESede";
	private static DESedeEncrypter encrypter;
	
    private KeySpec keySpec;
    private SecretKeyFactory keyFactory;
    private Cipher cipher;

    public static DESedeEncrypter getInstance() throws Exception{    	
    	if (encrypter == null)
    		encrypter = new DESedeEncrypter("PLACEHOLDER_ENCRYPTION_KEY_000000000000000000");
    	return encrypter;
    }
    
    public DESedeEncrypter(String encryptionKey)  throws Exception {
    	create(encryptionKey);
    }
    
    public void create(String encryptionKey) throws Exception {                                
        if (encryptionKey == null)
            throw new IllegalArgumentException("Encryption key can not be null");
        // DESedeKeySpec reads its 24 key bytes from the start of the encoded key, so shorter keys
        // are rejected here with a clearer message.
        if (encryptionKey.trim().length() < 24)
            throw new IllegalArgumentException("Encryption key should more than than 24 characters");

        keySpec = new DESedeKeySpec(encryptionKey.getBytes(Global.ENCODE));
        keyFactory = SecretKeyFactory.getInstance(DESEDE_SCHEME);
        // Passing only the algorithm name gives the provider's default mode and padding.
        cipher = Cipher.getInstance(DESEDE_SCHEME);
    }
    
    public String encrypt(String plainText) throws Exception {
        if (plainText == null || plainText.trim().length() == 0)
            throw new IllegalArgumentException("Unencrypted string was null or empty");
        SecretKey key = keyFactory.generateSecret(keySpec);

    	// Re-initialising on each call puts the shared cipher into encrypt mode, so encrypt and
    	// decrypt calls can alternate freely.
    	cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] cleartext = plainText.getBytes(Global.ENCODE);
        byte[] ciphertext = cipher.doFinal(cleartext);

        return Base64.encodeToString(ciphertext, Base64.DEFAULT);
    }

    public String decrypt(String encrytedText) throws Exception {
        if (encrytedText == null || encrytedText.trim().length() <= 0)
            throw new IllegalArgumentException("Encrypted string was null or empty");
        
        SecretKey key = keyFactory.generateSecret(keySpec);

    	cipher.init(Cipher.DECRYPT_MODE, key);

        // Decoding the Base64 input yields the raw Triple DES bytes, which doFinal turns back into
        // the encoded plaintext.
        byte[] cleartext = Base64.decode(encrytedText, Base64.DEFAULT);

        byte[] ciphertext = cipher.doFinal(cleartext);
        return new String(ciphertext, Global.ENCODE);
    }
	
}
