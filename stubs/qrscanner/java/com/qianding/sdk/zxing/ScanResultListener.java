/*
 * Stand-in for the QR scanner SDK com.qianding.sdk.zxing (the maker's library, not available):
 * the listener CaptureFragment calls with each decoded code. See CaptureFragment.
 */
package com.qianding.sdk.zxing;

public interface ScanResultListener {
    /**
     * @param resultText the decoded text
     * @param bytes      length of the decoded raw bytes (0 when the format gives none)
     * @param s          the barcode format name, e.g. QR_CODE
     */
    void onScanResult(String resultText, long bytes, String s);
}
