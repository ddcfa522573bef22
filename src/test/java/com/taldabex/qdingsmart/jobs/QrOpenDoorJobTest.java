/*
 * Opens a door from Home's QR button by writing a QR image to a temporary PNG and pointing the
 * qrscanner.frame system property at it. The property is set before each ScanQrcodeActivity is
 * built from the intent Home started. A code carrying mac=QD4C00000004 must end with the
 * open-success status. The bare bind address with no mac must raise the illegal-code toast and
 * finish the scanner straight away.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.ScanQrcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import support.TestSupport;

import static com.taldabex.qdingsmart.jobs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open the door by scanning its QR code; a code without a door is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrOpenDoorJobTest {
    /**
     * Base of the address encoded in both codes: the first scan appends a mac query parameter, the
     * second uses it bare.
     */
    private static final String BIND = "https://door.example/qdh-cloud-web/qdh-wx-mp/sentry/oauthBind";

    /** Shows the QR code of text to the camera stand-in. */
    private static void cameraSees(String text) throws Exception {
        // Returns a 300 × 300 matrix scaled to the requested size, where true marks a dark module.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // BitMatrix.get takes x then y, the same order as setPixel, so the image is not
                // transposed.
                image.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("door-qr", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the scanner decodes exactly the black and white pixels set
            // above; the quality value has no effect for PNG.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before building the scanner below; the second call replaces it with a new file.
        System.setProperty("qrscanner.frame", file.getPath());
    }

    @Test
    public void opensByQrAndRefusesCodeWithoutMac() throws Exception {
        Activity home = Steps.signedInHome("13800000001", 3);
        home.findViewById(R.id.btn_qrcode_opendoor).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanQrcodeActivity.class.getName(), scan.getComponent().getClassName());

        cameraSees(BIND + "?mac=QD4C00000004");
        Activity scanner = Robolectric.buildActivity(ScanQrcodeActivity.class, scan).setup().get();
        TestSupport.await(() -> text(scanner, R.id.tv_status).equals(scanner.getString(R.string.door_open_succes)));

        cameraSees(BIND);
        // The same intent is reused, so only the frame file differs and the refusal comes from the
        // missing mac.
        Activity refused = Robolectric.buildActivity(ScanQrcodeActivity.class, scan).setup().get();
        assertEquals("识别失败，非法二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }
}
