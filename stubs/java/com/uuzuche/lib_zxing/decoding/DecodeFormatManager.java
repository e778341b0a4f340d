/** Stand-in for lib_zxing's DecodeFormatManager: the barcode format sets handed to zxing core's reader. */
package com.uuzuche.lib_zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Vector;

public final class DecodeFormatManager {

    /** One-dimensional formats, product codes included. */
    public static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR));
    public static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(BarcodeFormat.QR_CODE));
    public static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(BarcodeFormat.DATA_MATRIX));
}
