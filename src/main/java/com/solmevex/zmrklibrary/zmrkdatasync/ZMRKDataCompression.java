package com.solmevex.zmrklibrary.zmrkdatasync;

/**
 * Holds one compression type and routes compress and uncompress calls through it. The stored type
 * is never null after a constructor or setter runs.
 */
public class ZMRKDataCompression {
    private CompressionType compressionType;

    public ZMRKDataCompression() {
        this.compressionType = CompressionType.CompressionTypeNone;
    }

    public ZMRKDataCompression(CompressionType compressionType) {
        // A null type falls back to CompressionTypeNone, so the dispatch below never compares
        // against null.
        if(compressionType!=null) this.compressionType = compressionType;
        else this.compressionType = CompressionType.CompressionTypeNone;
    }

    /**
     *The compression type that will be used
     * */
    public CompressionType getCompressionType() {

        return compressionType;
    }

    /**
    *The compression type that will be used
    * */
    public void setCompressionType(CompressionType _compressionType) {
        compressionType = _compressionType;
        // Null is turned into CompressionTypeNone here too, keeping the non-null rule the
        // constructors set up.
        if(compressionType==null) compressionType = CompressionType.CompressionTypeNone;
    }

    /**
     * Compress Data with compression setting set in compressionType
     * @param data value to be compressed
     */
    public String compressData(String data) {
        // Uses the stored type; data must be uncompressed with the same type it was compressed
        // with.
        return compressData(data, compressionType);
    }

    /**
     * Uncompress Data with compression setting set in compressionType
     * @param data value to be uncompressed
     */
    public String uncompressData(String data) {
        return uncompressData(data, compressionType);
    }

    /**
     * Compress Data using passed in compressionType
     * @param data value to be compressed
     * @param compressionType the compression type to be used
     */
    private String compressData(String data, CompressionType compressionType) {
        // Any type other than GZIP or ZLIB, including None, returns the input unchanged. A null
        // input is returned as null.
        String compressedData = data;
        if (compressionType == CompressionType.CompressionTypeGZIP) {
            compressedData = compressDataUsingGZIP(data);
        } else if (compressionType == CompressionType.CompressionTypeZLIB) {
            compressedData = compressDataUsingZLIB(data);
        }
        return compressedData;
    }

    private String compressDataUsingGZIP(String data) {
        String compressedData = data;
        // TODO: GZIP
        return compressedData;
    }

    private String compressDataUsingZLIB(String data) {
        String compressedData = data;
        // TODO: ZLIB
        return compressedData;
    }

    /**
     * Uncompress Data using passed in compressionType
     * @param data value to be uncompressed
     * @param compressionType the compression type to be used
     */
    private String uncompressData(String data, CompressionType compressionType) {
        String decompressedData = data;
        // Mirrors the compress dispatch, so None passes the data through unchanged.
        if (compressionType == CompressionType.CompressionTypeGZIP) {
            decompressedData = uncompressDataUsingGZIP(data);
        } else if (compressionType == CompressionType.CompressionTypeZLIB) {
            decompressedData = uncompressDataUsingZLIB(data);
        }
        return decompressedData;
    }

    private String uncompressDataUsingZLIB(String data) {
        String decompressedData = data;
        // TODO: ZLIB
        return decompressedData;
    }

    private String uncompressDataUsingGZIP(String data) {
        String decompressedData = data;
        // TODO: GZIP
        return decompressedData;
    }

    public enum CompressionType {
        CompressionTypeNone,
        CompressionTypeZLIB,
        CompressionTypeGZIP
    }
}
