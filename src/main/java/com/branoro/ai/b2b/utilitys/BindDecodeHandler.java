/*
 * Decodes camera preview frames on the thread whose Looper runs this handler, and reports each
 * outcome back to the capture activity. A frame arrives as a decode message carrying the YUV bytes
 * in obj and the width and height in arg1 and arg2. It is rotated a quarter turn, scanned with
 * zbar when the scanner could be built, then passed to zxing if zbar found nothing. Each frame
 * ends with exactly one decode_succeeded or decode_failed message to the activity's handler, and a
 * quit message stops the Looper.
 */
package com.branoro.ai.b2b.utilitys;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityBindCapture;
import com.branoro.ai.b2b.scancode.CameraManager;
import com.branoro.ai.b2b.scancode.PlanarYUVLuminanceSource;
import com.branoro.ai.b2b.utility.HelperLog;

import java.util.Hashtable;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Decodes camera preview frames, first with zbar and then with zxing.
 */
final class BindDecodeHandler extends Handler {

    private static final String TAG = BindDecodeHandler.class.getSimpleName();
    private final ActivityBindCapture activity;
    private final MultiFormatReader multiFormatReader;

    private ImageScanner mImageScanner = null;

    BindDecodeHandler(ActivityBindCapture activity, Hashtable<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.activity = activity;
        try {
            mImageScanner = new ImageScanner();
            // Symbology 0 applies the setting to all symbologies, and a density of 3 scans every
            // third row and column.
            mImageScanner.setConfig(0, Config.X_DENSITY, 3);
            mImageScanner.setConfig(0, Config.Y_DENSITY, 3);
        } catch (Throwable e) {
            // zbar is unavailable; fall back to zxing only
        }
    }
    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // Quits the Looper of the current thread, so no later frames are handled here.
            Looper.myLooper().quit();
        }
    }

    /**
     * Decode the data within the preview frame and report the result to the activity.
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        String stringResult = null;
        // rotate the frame by 90 degrees
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotates the luminance plane 90° clockwise, leaving any bytes past width*height
                // as zero. With width 4 and height 2, pixel (0,0) goes to index 1 and pixel (3,1)
                // goes to index 6.
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int tmp = width; // swap dimensions for the rotated frame
        width = height;
        height = tmp;
        if (mImageScanner != null) {
            // Y800 is zbar's 8-bit greyscale format, so the rotated buffer is read as luminance
            // with the swapped dimensions.
            Image barcode = new Image(width, height, "Y800");
            barcode.setData(rotatedData);

            int result = mImageScanner.scanImage(barcode);

            if (result != 0) {
                SymbolSet syms = mImageScanner.getResults();
                // When zbar reports several symbols, only the last one's text is kept.
                for (Symbol sym : syms) {
                    // get results
                    stringResult = sym.getData().toString();
                }
            }
            // Cleanup
            barcode.destroy();
        }
        if (stringResult != null){
            HelperLog.i(TAG,"by zbar"+stringResult.toString());
        }
        // zbar found nothing, try zxing
        if (stringResult == null) {
            PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                Result rawResult = multiFormatReader.decodeWithState(bitmap);
                stringResult = rawResult.getText();
            } catch (ReaderException re) {
                // no barcode found
            } finally {
                // Clears the reader's state after every frame, whether or not a barcode was found.
                multiFormatReader.reset();
            }
            if (stringResult != null) {
                HelperLog.i(TAG, "by zxing" + stringResult.toString());
            }
        }
        if (stringResult != null) 
		{
            long end = System.currentTimeMillis();
            HelperLog.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + stringResult.toString());
            // The decoded text travels as the message object, for the activity's handler to
            // consume.
            Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded,stringResult);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
            message.sendToTarget();
        }
    }
}
