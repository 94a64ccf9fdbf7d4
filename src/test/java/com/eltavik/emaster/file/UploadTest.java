package com.eltavik.emaster.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.crm.Crm;
import com.eltavik.emaster.crm.CustomerDetailTest;
import com.eltavik.emaster.crm.CustomerRecordTest;
import com.eltavik.emaster.selecttupian.ui.LocalAlbum;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UIClirent;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.ui.UiExplorerFile;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiUserInfo;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** Uploads outside the disk: avatar, attachments of CRM follow-up records (album, camera, file, voice). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/** The bytes the stub server holds behind one of its storage URLs. */
	static byte[] stored(String url) {
		String id = url.replaceAll(".*/blob/([^?]*).*", "$1");
		return Base64.getDecoder().decode(StubServer.store().get("Blob", id).get("Data").getAsString());
	}

	static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Waits for the record the detail posts after its uploads (with the device's location fix): its first attachment in field. */
	static JsonObject posted(String field, String name) {
		Session.waitFor("the upload", () -> StubServer.store().find("Upload", "Name", name) != null);
		Session.settle(300);
		Crm.locate();
		Session.waitFor("the record", () -> "成功".equals(Session.toast()));
		JsonObject rec = null;
		for (JsonObject r : StubServer.store().list("TrackRecord", r -> r.has(field) && r.get(field).isJsonArray() && r.getAsJsonArray(field).size() > 0)) {
			rec = r;
		}
		return rec.getAsJsonArray(field).get(0).getAsJsonObject();
	}

	@Test
	public void aCroppedAvatarIsUploadedAndBecomesMyHead() throws Exception {
		com.google.gson.JsonElement seeded = StubServer.store().get("Member", "101").get("Header");
		try {
			avatar();
		} finally {
			StubServer.store().get("Member", "101").add("Header", seeded);
		}
	}

	private void avatar() throws Exception {
		UiMain main = Session.signIn();
		Session.click(main, R.id.settingButton);
		Session.waitFor("the settings tab", () -> main.findViewById(R.id.setting_layout_1) != null);
		Session.click(main, R.id.setting_layout_1);
		UiUserInfo info = Session.follow();
		Session.click(info, R.id.face_layout);
		shadowOf(Session.app()).getLatestPopupWindow().getContentView().findViewById(R.id.photo).performClick();
		ShadowActivity screen = shadowOf(info);
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(Session.app().getCacheDir(), "me.png")))));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		Session.waitFor("上传成功", () -> "上传成功".equals(Session.toast()));
		String head = StubServer.store().get("Member", "101").get("Header").getAsString();
		assertTrue(head, head.startsWith("https://storage.example/blob/"));
		assertEquals(head, com.eltavik.emaster.model.User.iconurl);
		assertTrue(stored(head).length > 0);
	}

	@Test
	public void imagesPickedFromTheAlbumAreUploadedAndPostedWithTheRecord() throws Exception {
		File photo = png(new File(Environment.getExternalStorageDirectory(), "DCIM/展会.png"));
		UiClientDetails d = CustomerDetailTest.detail();
		Session.click(d, R.id.getimg);
		ShadowActivity.IntentForResult album = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(7, album.requestCode);
		LocalAlbum pick = Session.open(album.intent);
		GridView grid = Session.find(pick.getWindow().getDecorView(), GridView.class);
		Session.waitFor("the album", () -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		TextView done = findText(pick.getWindow().getDecorView(), "完成(1)");
		done.performClick();
		assertTrue(pick.isFinishing());
		shadowOf(d).receiveResult(album.intent, Activity.RESULT_OK, null);
		JsonObject img = posted("Imgs", "展会.png");
		assertEquals("展会.png", img.get("Name").getAsString());
		assertEquals(img.get("Path").getAsString(), img.get("Thumb").getAsString());
		assertTrue(CustomerRecordTest.served(img.get("Path").getAsString()).length > 0);
		// the record's image cell opens the pager over the screen; back closes it
		GridView cells = recordCells(d, R.id.img_gv);
		cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
		View overlay = d.findViewById(R.id.parent);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) d.findViewById(R.id.photoView_pager);
		assertEquals(1, pager.getAdapter().getCount());
		d.onBackPressed();
		Session.waitFor("the overlay closed", () -> overlay.getVisibility() == View.GONE);
		assertFalse(d.isFinishing());
	}

	/** The image (img_gv) or file (file_gv) grid of the newest record row. */
	static GridView recordCells(UiClientDetails d, int grid) {
		ListView records = (ListView) d.findViewById(R.id.uiclientdetailslist);
		Session.waitFor("the new record row", () -> {
			GridView g = (GridView) records.getAdapter().getView(0, null, records).findViewById(grid);
			return g.getVisibility() == View.VISIBLE && g.getAdapter().getCount() == 1;
		});
		return (GridView) records.getAdapter().getView(0, null, records).findViewById(grid);
	}

	@Test
	public void aFileChosenInTheExplorerIsUploadedAndPostedWithTheRecord() throws Exception {
		File doc = new File(Environment.getExternalStorageDirectory(), "Documents/报价.txt");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "报价 120000\n".getBytes(StandardCharsets.UTF_8));
		UiClientDetails d = CustomerDetailTest.detail();
		Session.click(d, R.id.getfile);
		ShadowActivity.IntentForResult explorer = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(6, explorer.requestCode);
		UiExplorerFile pick = Session.open(explorer.intent);
		ListView lv = Session.find(pick.getWindow().getDecorView(), ListView.class);
		tapText(lv, "Documents");
		tapText(lv, "报价.txt");
		ShadowActivity picked = shadowOf(pick);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());
		shadowOf(d).receiveResult(explorer.intent, Activity.RESULT_OK, picked.getResultIntent());
		JsonObject f = posted("Files", "报价.txt");
		assertEquals("报价.txt", f.get("Name").getAsString());
		assertEquals("报价 120000\n", new String(CustomerRecordTest.served(f.get("Path").getAsString()), StandardCharsets.UTF_8));
		assertEquals(String.valueOf(doc.length()), f.get("Size").getAsString());
		// the record's file cell downloads the file and opens it in a viewer
		GridView cells = recordCells(d, R.id.file_gv);
		shadowOf(Session.app()).clearNextStartedActivities();
		cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
		Intent view = Session.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals("报价 120000\n", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aCameraPhotoIsUploadedAndPostedWithTheRecord() throws Exception {
		// the device's part: an SD card is mounted
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UiClientDetails d = CustomerDetailTest.detail();
		Session.click(d, R.id.takephone);
		ShadowActivity.IntentForResult camera;
		do {
			camera = shadowOf(d).getNextStartedActivityForResult();
		} while (camera.requestCode != 8);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera app's part: it writes the photo where it was asked to
		Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		png(new File(out.getPath()));
		shadowOf(d).receiveResult(camera.intent, Activity.RESULT_OK, null);
		JsonObject img = posted("Imgs", "superspace.jpg");
		assertEquals("superspace.jpg", img.get("Name").getAsString());
	}

	@Test
	public void aVoiceNoteIsUploadedAndPostedWithItsLength() throws Exception {
		UiClientDetails d = CustomerDetailTest.detail();
		File voice = new File(Session.app().getCacheDir(), "note.amr");
		Files.write(voice.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		// the recorder's part: a finished recording of 3 s handed to the screen's listener
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(voice.getPath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		d.doneRecord(voice.getPath());
		Session.waitFor("the upload", () -> StubServer.store().find("Upload", "Name", "note.amr") != null);
		Session.settle(300);
		Crm.locate();
		Session.waitFor("the record", () -> "成功".equals(Session.toast()));
		JsonObject rec = null;
		for (JsonObject r : StubServer.store().list("TrackRecord", r -> r.get("Voice").isJsonObject()
				&& r.getAsJsonObject("Voice").get("Path").getAsString().length() > 0)) {
			rec = r;
		}
		assertEquals("3000", rec.getAsJsonObject("Voice").get("Timer").getAsString());
		assertArrayEquals(Files.readAllBytes(voice.toPath()), CustomerRecordTest.served(rec.getAsJsonObject("Voice").get("Path").getAsString()));
	}

	/** The user's part of a new picture: the 相册 choice of the photo popup, a picked image, then a 300x300 crop. */
	static void pickAndCrop(Activity a, int iconId) throws Exception {
		Session.click(a, iconId);
		shadowOf(Session.app()).getLatestPopupWindow().getContentView().findViewById(R.id.photo).performClick();
		ShadowActivity screen = shadowOf(a);
		ShadowActivity.IntentForResult pick = Crm.forResult(a, i -> Intent.ACTION_PICK.equals(i.getAction()));
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(Session.app().getCacheDir(), "pick.png")))));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
	}

	static JsonObject lastUpload() {
		java.util.List<JsonObject> all = StubServer.store().list("Upload");
		return all.get(all.size() - 1);
	}

	@Test
	public void aNewClientIsSavedWithItsUploadedLogo() throws Exception {
		UIClirent list = Crm.module(Crm.open(Session.signIn()), 100);
		Session.click(list, R.id.client_plus);
		com.eltavik.emaster.ui.UiNewClient f = Session.follow();
		Session.waitFor("the form", () -> ((android.view.ViewGroup) f.findViewById(R.id.newaddress_editlayout)).getChildCount() >= 4);
		pickAndCrop(f, R.id.editimg_item_icon);
		Session.type(f, R.id.ui_newclient_abbreviation, "西部物流");
		Session.type(f, R.id.ui_newclient_name, "西部物流有限公司");
		Crm.choose(f, "客户状态", R.id.uinewclient_listview, "成交客户");
		int uploads = StubServer.store().list("Upload").size();
		Session.click(f, R.id.uinewclient_send);
		Crm.locate();
		Session.waitFor("created", () -> "创建成功".equals(Session.toast()));
		assertEquals(uploads + 1, StubServer.store().list("Upload").size());
		JsonObject c = StubServer.store().find("Customer", "ShortName", "西部物流");
		assertTrue(c.toString(), c.toString().contains(lastUpload().get("Path").getAsString()));
	}

	@Test
	public void aContactsCroppedAvatarIsUploadedAndSavedWithTheContact() throws Exception {
		com.eltavik.emaster.ui.UiAddress list = Crm.module(Crm.open(Session.signIn()), 101);
		Session.click(list, R.id.client_plus);
		com.eltavik.emaster.ui.UiNewAddress f = Session.open(Crm.forResult(list, com.eltavik.emaster.ui.UiNewAddress.class).intent);
		Session.waitFor("the form", () -> ((android.view.ViewGroup) f.findViewById(R.id.newaddress_editlayout)).getChildCount() >= 10);
		int uploads = StubServer.store().list("Upload").size();
		pickAndCrop(f, R.id.editimg_item_icon);
		Session.waitFor("头像上传成功", () -> "头像上传成功".equals(Session.toast()));
		assertEquals(uploads + 1, StubServer.store().list("Upload").size());
		String path = lastUpload().get("Path").getAsString();
		Crm.fill(f, "姓名(必填)", "欧阳静");
		Session.click(f, R.id.uinewaddress_send);
		Session.waitFor("created", () -> "新建联系人成功".equals(Session.toast()));
		JsonObject c = StubServer.store().find("Contact", "Name", "欧阳静");
		assertTrue(c.toString(), c.toString().contains(path));
	}

	static void tapText(ListView lv, String text) {
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			if (Crm.text(lv.getAdapter().getView(p, null, lv)).contains(text)) {
				lv.performItemClick(null, p, p);
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + Crm.text(lv));
	}

	static TextView findText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
