/*
 * Turns text into a black-and-white QR code bitmap and can stamp a logo in its centre.
 * createQRCode asks ZXing for a module matrix at the requested pixel size. It copies that matrix
 * into an ARGB pixel array row by row and, when a logo is given, passes the bitmap to addLogo.
 * addLogo draws both images onto a new bitmap and returns it.
 */
package com.beldatec.libzxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片。
 */
public class EncodingUtils {

	/**
	 * 把 content 编成 widthPix x heightPix 的黑白二维码; logoBm 不为空时画在中间(占宽度的1/5),
	 * 此时用最高纠错级别保证仍能扫出。
	 */
	public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level H is set on every call, whether or not a logo follows.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Leaves a quiet zone of one module around the symbol.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

		int[] pixels = new int[widthPix * heightPix];
		for (int y = 0; y < heightPix; y++) {
			for (int x = 0; x < widthPix; x++) {
				// Row-major indexing: pixel (x, y) goes to y * widthPix + x, the layout setPixels
				// reads with a stride of widthPix.
				pixels[y * widthPix + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
		if (logoBm != null) {
			bitmap = addLogo(bitmap, logoBm);
		}
		return bitmap;
	}

	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		// Scale makes the logo one fifth of the code width. For a 500 px code and a 200 px logo,
		// 500 / 5 / 200 = 0.5, so the logo is drawn 100 px wide; the height uses the same factor,
		// so the logo keeps its aspect ratio.
		float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		// Scaling about the centre keeps the centred logo centred: the logo spans 150..350 before
		// scaling and 200..300 after.
		canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
		canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
		return bitmap;
	}
}
