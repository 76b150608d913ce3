package com.solmevex.zmrklibrary.zmrkdatasync;

/**
 * Holds one encryption type and routes encrypt and decrypt calls through it. The stored type is
 * never null after a constructor or setter runs.
 */
public class ZMRKDataEncryption {
    private EncryptionType encryptionType;

    public ZMRKDataEncryption() {
        this.encryptionType = EncryptionType.EncryptionTypeNone;
    }

    public ZMRKDataEncryption(EncryptionType encryptionType) {
        // A null type falls back to EncryptionTypeNone, so the stored type is always set.
        if(encryptionType!=null) this.encryptionType = encryptionType;
        else this.encryptionType = EncryptionType.EncryptionTypeNone;
    }

    /**
    *The encryption type that will be used
    * */
    public EncryptionType getEncryptionType() {

            return encryptionType;
    }

    /**
      *The encryption type that will be used
    * */
    public void setEncryptionType(EncryptionType _encryptionType) {
        encryptionType = _encryptionType;
        // Checks the argument, not the field, and resets the field to EncryptionTypeNone when the
        // argument is null.
        if(_encryptionType==null) encryptionType = EncryptionType.EncryptionTypeNone;
    }

    /**
     * Encrypt Data with encryption setting set in encryptionType
     * @param data value to be encrypted
     */
    public String encryptData(String data) {
        // Uses the stored type. Callers can pass a type to the public overload instead, which
        // leaves the stored type untouched.
        return encryptData(data, encryptionType);
    }

    /**
     * Decrypt Data with encryption setting set in encryptionType
     * @param data value to be decrypted
     */
    public String decryptData(String data) {
        return decryptData(data, encryptionType);
    }

    /**
     * Encrypt Data using passed in encryptionType
     * @param data value to be encrypted
     * @param encryptionType the encryption type to be used
     */
    public String encryptData(String data, EncryptionType encryptionType) {
        // Types other than MD5 and SHA1 return the input unchanged. This includes None and a null
        // type passed to this public overload.
        String encryptedData = data;
        if (encryptionType == EncryptionType.EncryptionTypeMD5) {
            encryptedData = encryptDataUsingMD5(data);
        } else if (encryptionType == EncryptionType.EncryptionTypeSHA1) {
            encryptedData = encryptDataUsingSHA1(data);
        }
        return encryptedData;
    }

    /**
     * Decrypt Data using passed in encryptionType
     * @param data value to be decrypted
     * @param encryptionType the encryption type to be used
     */
    public String decryptData(String data, EncryptionType encryptionType) {
        // Same dispatch as encryptData, so None or null returns the data as given.
        String decryptedData = data;
        if (encryptionType == EncryptionType.EncryptionTypeMD5) {
            decryptedData = decryptDataUsingMD5(data);
        } else if (encryptionType == EncryptionType.EncryptionTypeSHA1) {
            decryptedData = decryptDataUsingSHA1(data);
        }
        return decryptedData;
    }

    private String encryptDataUsingMD5(String data) {
        String encryptedData = data;
        // TODO: MD5
        return encryptedData;
    }

    private String encryptDataUsingSHA1(String data) {
        String encryptedData = data;
        // TODO: SHA1
        return encryptedData;
    }

    private String decryptDataUsingMD5(String data) {
        // TODO: MD5
        return data;
    }

    private String decryptDataUsingSHA1(String data) {
        // TODO: SHA1
        return data;
    }

    public enum EncryptionType {
        EncryptionTypeNone,
        EncryptionTypeMD5,
        EncryptionTypeSHA1
    }
}
