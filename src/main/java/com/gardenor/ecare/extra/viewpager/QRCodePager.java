package com.gardenor.ecare.extra.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Page 1 of the profile centre: the watch's QR code, with the settings rows of SettingPager below
 * it. ct must be a TerminalSettingCenterActivity.
 */
public class QRCodePager extends SettingPager {
	private ImageView qrcode_iv;

	public QRCodePager(Context ct) {
		super(ct);
	}

	@Override
	public View initView() {
		View view = LayoutInflater.from(ct).inflate(R.layout.pager_qrcode, null);
		qrcode_iv = (ImageView) view.findViewById(R.id.qrcode_iv);
		((LinearLayout) view.findViewById(R.id.qrcode_ll)).addView(super.initView());
		return view;
	}

	/**
	 * Draws the QR code of cfg.qrcode (nothing when it cannot be encoded) and brings the owner rows
	 * and the SMS box in line with the new config.
	 */
	public void refresh(TerminalConfigResult cfg) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(cfg.qrcode, BarcodeFormat.QR_CODE, 300, 300);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			qrcode_iv.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refresh(isowner);
	}
}
