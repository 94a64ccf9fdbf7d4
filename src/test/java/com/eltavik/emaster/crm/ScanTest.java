package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.fragment.FragWork;
import com.eltavik.emaster.ui.CaptureActivity;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMECardShow;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiScanResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * QR scanning. The camera is a device: the surface callback and the preview
 * frames are handed to the app's own callbacks through Robolectric's shadow camera; a frame is
 * an NV21 image of a QR code drawn by zxing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** Signs in, opens the work tab's "more" popup and taps 扫一扫; the preview surface is created. */
	static CaptureActivity capture() {
		UiMain main = Session.signIn();
		FragWork work = (FragWork) main.getSupportFragmentManager().findFragmentById(R.id.content);
		work.getView().findViewById(R.id.menu_more).performClick();
		android.widget.PopupWindow w = shadowOf(Session.app()).getLatestPopupWindow();
		w.getContentView().findViewWithTag(4).performClick();
		CaptureActivity c = Session.follow();
		SurfaceView preview = c.findViewById(R.id.capture_preview);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		return c;
	}

	static Camera camera(CaptureActivity c) {
		try {
			java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
			f.setAccessible(true);
			return (Camera) f.get(c);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** An NV21 preview frame of the camera's size showing text as a QR code (null: a blank frame). */
	static byte[] frame(Camera cam, String text) throws Exception {
		Camera.Size size = cam.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 0xff);
		if (text != null) {
			int side = Math.min(w, h) - 20;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (m.get(x, y)) {
						nv21[(y + 10) * w + x + (w - side) / 2] = 0;
					}
				}
			}
		}
		for (int i = w * h; i < nv21.length; i++) {
			nv21[i] = (byte) 128;
		}
		return nv21;
	}

	@Test
	public void aScannedCodeOpensTheScanResult() throws Exception {
		CaptureActivity c = capture();
		// the scanning frame is shown over the preview
		assertTrue(c.findViewById(R.id.CaptureRectView) instanceof com.eltavik.emaster.widget.CaptureRectView);
		assertTrue(c.findViewById(R.id.CaptureRectView).isShown());
		Camera cam = camera(c);
		// a frame without a code: the scanner waits for the next frame
		shadowOf(cam).invokePreviewCallback(frame(cam, null));
		Session.settle(500);
		assertNull(shadowOf(Session.app()).getNextStartedActivity());
		assertFalse(c.isFinishing());
		shadowOf(cam).invokePreviewCallback(frame(cam, "https://www.workhub.example/s/42"));
		Intent next = Session.nextStarted();
		assertEquals(UiScanResult.class.getName(), next.getComponent().getClassName());
		Activity result = Session.open(next);
		assertEquals("https://www.workhub.example/s/42", ((TextView) result.findViewById(R.id.result_text)).getText().toString());
		assertEquals(true, c.isFinishing());
	}

	@Test
	public void aScannedCardOpensTheCardScreen() throws Exception {
		CaptureActivity c = capture();
		Camera cam = camera(c);
		String card = "MECARD:N:赵强;TEL:13900000001;EMAIL:zhao@huadong.example;;";
		shadowOf(cam).invokePreviewCallback(frame(cam, card));
		Intent next = Session.nextStarted();
		assertEquals(UiMECardShow.class.getName(), next.getComponent().getClassName());
		assertEquals(10, next.getIntExtra("scanTag", 0));
		UiMECardShow show = Session.open(next);
		assertEquals("赵强", ((TextView) show.findViewById(R.id.card_user_name)).getText().toString());
		assertEquals("13900000001", ((TextView) show.findViewById(R.id.card_user_cellphone)).getText().toString());
		assertEquals("zhao@huadong.example", ((TextView) show.findViewById(R.id.card_user_email)).getText().toString());
	}
}
