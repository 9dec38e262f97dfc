/*
 * Takes a photo with the system camera, decodes a barcode from it with ZXing, returns the outcome
 * to the caller and finishes. onCreate launches the capture, onActivityResult reads the bitmap
 * from the "data" extra, decode turns its pixels into text, and finishWith reports RESULT_OK with
 * the outcome carried in the extras.
 */
package com.dorsanix.client.component.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * QR scanner: asks the camera app for a picture and decodes it. Result extras: "result_type" 1 with
 * the text in "result_string", or 2 when nothing decodes (or no picture came back).
 */
public class HWQrcodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on a fresh start; after a recreation the capture already started will
        // deliver its result, so a second launch would open the camera twice.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
            } catch (ActivityNotFoundException e) {
                finishWith(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a missing intent gives a null bitmap, which is reported the same
        // way as a failed decode.
        Bitmap bitmap = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
        finishWith(bitmap == null ? null : decode(bitmap));
    }

    private static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // TRY_HARDER trades speed for accuracy on the small returned bitmap; a picture with no
            // readable code throws NotFoundException, which becomes null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void finishWith(String text) {
        Intent result = new Intent();
        result.putExtra("result_type", text == null ? 2 : 1);
        result.putExtra("result_string", text);
        setResult(RESULT_OK, result);
        finish();
    }
}
