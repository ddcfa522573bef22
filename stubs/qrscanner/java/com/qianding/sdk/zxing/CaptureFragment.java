/*
 * Stand-in for the QR scanner SDK com.qianding.sdk.zxing (the maker's library, not available).
 * It keeps the calls the app makes: a CaptureFragment (an AndroidX Fragment) with
 * setScanResultListener and stopScan, and ScanResultListener.
 *
 * The camera is a frame source the run supplies: the image file named by the system property
 * qrscanner.frame (e.g. -Dqrscanner.frame=/tmp/door-qr.png). Each time the fragment resumes while
 * scanning, it reads that file with BitmapFactory (under Robolectric this needs native graphics
 * mode to get real pixels), decodes it with com.google.zxing and hands the text to the listener.
 * No property, no file or no code found: nothing is reported, as a camera that sees no code.
 */
package com.qianding.sdk.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class CaptureFragment extends Fragment {
    private static final String TAG = "CaptureFragment";

    private ScanResultListener scanResultListener;
    private boolean scanning = true;

    public void setScanResultListener(ScanResultListener listener) {
        this.scanResultListener = listener;
    }

    public void stopScan() {
        scanning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!scanning || scanResultListener == null) {
            return;
        }
        String path = System.getProperty("qrscanner.frame");
        Bitmap frame = null;
        if (path != null) {
            // A plain java.io stream rather than decodeFile, whose framework-side close fails
            // under Robolectric on a modular JDK.
            try (InputStream in = new FileInputStream(path)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.d(TAG, "frame not readable: " + e);
            }
        }
        if (frame == null) {
            Log.d(TAG, "no frame: " + path);
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(image,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            // bytes: length of the decoded raw bytes, not a frame timestamp.
            byte[] raw = result.getRawBytes();
            scanResultListener.onScanResult(result.getText(), raw == null ? 0 : raw.length,
                    result.getBarcodeFormat().name());
        } catch (NotFoundException e) {
            Log.d(TAG, "no code in frame " + path);
        }
    }
}
