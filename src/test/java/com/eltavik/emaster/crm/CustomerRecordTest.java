package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.RecordDetailes;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.ui.UiExplorerFile;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Track records in the client detail: text with a tag, camera image, file, voice, like, detail and reply. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRecordTest {

	static ListView records(Activity d) {
		return (ListView) d.findViewById(R.id.uiclientdetailslist);
	}

	/** The newest record the stub holds for a client. */
	static JsonObject newest(String rel) {
		List<JsonObject> all = StubServer.store().list("TrackRecord", t -> Store.str(t, "RelId").equals(rel));
		return all.get(all.size() - 1);
	}

	static int count(String rel) {
		return StubServer.store().list("TrackRecord", t -> Store.str(t, "RelId").equals(rel)).size();
	}

	/** Sends the typed text with the keyboard's action, as the input bar does. */
	static void send(Activity d, String text) {
		TextView edit = (TextView) d.findViewById(R.id.editmessage);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Crm.locate();
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Holds the talk button (soundtext) for 3 s. The microphone's part: Robolectric's recorder writes
	 * nothing, so the sound file (<sd>/zhiye/<millis>.amr, named when the recording starts) is
	 * written here, and Robolectric's player is told it lasts 3 s.
	 */
	static void speak(Activity d) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		View talk = d.findViewById(R.id.soundtext);
		long t = SystemClock.uptimeMillis();
		long from = System.currentTimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (long m = from; m <= System.currentTimeMillis(); m++) {
			write(new File(com.eltavik.emaster.util.AppUtil.getSDPath() + "/zhiye/" + m + ".amr"), "amr sound");
		}
		assertEquals(View.VISIBLE, d.findViewById(R.id.recording_container).getVisibility());
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The camera's photo: 10 bytes that are no UTF-8 text (nor an image Robolectric decodes), so an upload must keep them exact. */
	static final byte[] PHOTO = {'j', 'p', 'e', 'g', ' ', (byte) 0x80, (byte) 0xFF, (byte) 0xFE, 'e', 's'};

	/** The bytes a URL of the stub server serves. */
	public static byte[] served(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Taps + then 拍照. The camera's part: it writes the photo (PHOTO) where the app asked and answers OK. */
	static void photo(Activity d) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Session.click(d, R.id.crm_plus_file);
		Session.click(d, R.id.takephone);
		org.robolectric.shadows.ShadowActivity.IntentForResult cam = Crm.forResult(d, in -> MediaStore.ACTION_IMAGE_CAPTURE.equals(in.getAction()));
		File photo = new File(((android.net.Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		java.nio.file.Files.write(photo.toPath(), PHOTO);
		shadowOf(d).receiveResult(cam.intent, Activity.RESULT_OK, null);
	}

	/** Taps + then 文件 and picks <sd>/报价单.txt ("price list") in the app's own explorer, whose answer is handed back. */
	static void pickFile(Activity d) throws Exception {
		File doc = new File(Environment.getExternalStorageDirectory(), "报价单.txt");
		write(doc, "price list");
		Session.click(d, R.id.crm_plus_file);
		Session.click(d, R.id.getfile);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = Crm.forResult(d, UiExplorerFile.class);
		UiExplorerFile ex = Session.open(pick.intent);
		ListView files = Session.find(ex.getWindow().getDecorView(), ListView.class);
		for (int p = 0; p < files.getAdapter().getCount(); p++) {
			if (Crm.text(files.getAdapter().getView(p, null, files)).contains("报价单.txt")) {
				files.performItemClick(null, p, p);
			}
		}
		assertTrue(ex.isFinishing());
		shadowOf(d).receiveResult(pick.intent, shadowOf(ex).getResultCode(), shadowOf(ex).getResultIntent());
	}

	/**
	 * Records on a detail screen whose record code copies the client detail's: voice, camera photo and file
	 * records, praise, and a reply in the record detail; rows = the records shown before.
	 */
	static void voicePhotoFilePraiseAndReply(Activity d, ListView lv, int rows, String rel, String reply) throws Exception {
		speak(d);
		Crm.waitLocated("the voice row", () -> lv.getAdapter().getCount() == rows + 1);
		assertEquals("3000", Store.str(newest(rel).getAsJsonObject("Voice"), "Timer"));
		assertEquals("录音", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.clientrecod_content)).getText().toString());

		photo(d);
		Crm.waitLocated("the photo row", () -> lv.getAdapter().getCount() == rows + 2);
		JsonObject img = newest(rel).getAsJsonArray("Imgs").get(0).getAsJsonObject();
		org.junit.Assert.assertArrayEquals(PHOTO, served(Store.str(img, "Path")));
		tapAttachment(d);
		assertEquals(View.VISIBLE, d.findViewById(R.id.parent).getVisibility());

		pickFile(d);
		Crm.waitLocated("the file row", () -> lv.getAdapter().getCount() == rows + 3);
		assertTrue(Store.str(newest(rel), "Files").contains("报价单.txt"));
		tapAttachment(d);
		Intent view = Session.started(in -> Intent.ACTION_VIEW.equals(in.getAction()));
		assertEquals("price list", new String(java.nio.file.Files.readAllBytes(new java.io.File(view.getData().getPath()).toPath()), "UTF-8"));

		// praise the newest record, then open it, reply and come back
		String id = Store.str(newest(rel), "Id");
		Session.waitFor("the rows laid out", () -> lv.getChildCount() > 0);
		View row = lv.getChildAt(0);
		TextView sum = (TextView) row.findViewById(R.id.ui_clientdetail_praisecum);
		assertEquals("0", sum.getText().toString());
		row.findViewById(R.id.ui_clientdetail_praiselayout).performClick();
		Session.waitFor("praised", () -> "1".equals(sum.getText().toString()));
		assertTrue(StubServer.store().get("TrackRecord", id).get("Tops").toString().contains("\"101\""));
		lv.getAdapter().getView(0, null, lv).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult next = Crm.forResult(d, RecordDetailes.class);
		RecordDetailes rd = Session.open(next.intent);
		ListView replies = (ListView) ((android.view.ViewGroup) rd.findViewById(R.id.record_detailes_layout)).getChildAt(0);
		Session.waitFor("the replies", () -> replies.getAdapter() != null);
		Session.type(rd, R.id.record_editmessage, reply);
		Session.click(rd, R.id.record_send);
		Session.waitFor("the reply", () -> "回复成功".equals(Session.toast()));
		Session.click(rd, R.id.UiRecordDetailslist_back);
		shadowOf(d).receiveResult(next.intent, shadowOf(rd).getResultCode(), shadowOf(rd).getResultIntent());
		Session.waitFor("the row updated", () -> "1".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.ui_clientdetail_commentsum)).getText().toString().trim()));
	}

	/** Taps the first attachment of the newest record: its image, else its file. */
	static void tapAttachment(Activity d) {
		View row = records(d).getAdapter().getView(0, null, records(d));
		GridView grid = (GridView) row.findViewById(R.id.img_gv);
		if (grid.getVisibility() != View.VISIBLE) {
			grid = (GridView) row.findViewById(R.id.file_gv);
		}
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
	}

	@Test
	public void aTextRecordWithASalesActionTag() {
		UiClientDetails d = CustomerDetailTest.detail();
		int before = count("c1");
		Session.click(d, R.id.crm_label);
		ListView tags = (ListView) d.findViewById(R.id.taglist);
		assertEquals(View.VISIBLE, d.findViewById(R.id.tagview).getVisibility());
		tags.performItemClick(null, 2, 2); // 拜访
		send(d, "上门拜访了采购部");
		Session.waitFor("the post", () -> "成功".equals(Session.toast()));
		assertEquals(before + 1, count("c1"));
		JsonObject t = newest("c1");
		assertEquals("上门拜访了采购部", Store.str(t, "Text"));
		assertEquals("101", Store.str(t, "CreatorId"));
		assertEquals("[{\"Id\":\"t8c\"}]", t.get("Tags").toString());
		assertEquals(Crm.fix(), Store.str(t.getAsJsonObject("Location"), "Coord"));
		assertTrue(Crm.text(records(d).getAdapter().getView(0, null, records(d))).contains("上门拜访了采购部"));
		assertEquals("", ((TextView) d.findViewById(R.id.editmessage)).getText().toString());
	}

	@Test
	public void anEmptyTextIsNotSent() {
		UiClientDetails d = CustomerDetailTest.detail();
		int before = count("c1");
		TextView edit = (TextView) d.findViewById(R.id.editmessage);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("请填写内容", Session.toast());
		Session.settle(300);
		assertEquals(before, count("c1"));
	}

	@Test
	public void aCameraPhotoIsUploadedAndOpensInThePager() throws Exception {
		UiClientDetails d = CustomerDetailTest.detail();
		photo(d);
		Crm.waitLocated("the post", () -> "成功".equals(Session.toast()) && Store.str(newest("c1"), "Imgs").contains("superspace.jpg"));
		JsonObject img = newest("c1").getAsJsonArray("Imgs").get(0).getAsJsonObject();
		assertTrue(Store.str(img, "Path").startsWith("https://www.workhub.example/Upload/"));
		org.junit.Assert.assertArrayEquals(PHOTO, served(Store.str(img, "Path")));

		// tapping the image opens the full-screen pager; back closes it
		tapAttachment(d);
		assertEquals(View.VISIBLE, d.findViewById(R.id.parent).getVisibility());
		assertEquals(1, ((android.support.v4.view.ViewPager) d.findViewById(R.id.photoView_pager)).getAdapter().getCount());
	}

	@Test
	public void aFileFromTheExplorerIsUploadedAndOpens() throws Exception {
		UiClientDetails d = CustomerDetailTest.detail();
		pickFile(d);
		Crm.waitLocated("the post", () -> "成功".equals(Session.toast()) && Store.str(newest("c1"), "Files").contains("报价单.txt"));
		JsonObject f = newest("c1").getAsJsonArray("Files").get(0).getAsJsonObject();
		assertEquals("10", Store.str(f, "Size"));

		// tapping the file downloads it and hands it to a viewer
		tapAttachment(d);
		Intent view = Session.started(in -> Intent.ACTION_VIEW.equals(in.getAction()));
		assertEquals("price list", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aRecordWithAnImageAndAFileShowsBoth() {
		com.eltavik.emaster.ui.UIClirent list = CustomerListTest.clients();
		CustomerListTest.tapRow(list, "华东贸易");
		UiClientDetails first = Session.follow();
		CustomerDetailTest.loaded(first);
		send(first, "报价和现场照片");
		Session.waitFor("the post", () -> "成功".equals(Session.toast()));
		JsonObject t = newest("c1"), img = new JsonObject(), file = new JsonObject();
		img.addProperty("Name", "现场.jpg");
		img.addProperty("Path", "https://www.workhub.example/Upload/site.jpg");
		img.addProperty("Thumb", "https://www.workhub.example/Upload/site.jpg");
		t.getAsJsonArray("Imgs").add(img);
		file.addProperty("Name", "报价单.txt");
		file.addProperty("Path", "https://www.workhub.example/Upload/price.txt");
		file.addProperty("Size", "10");
		t.getAsJsonArray("Files").add(file);
		CustomerListTest.tapRow(list, "华东贸易");
		UiClientDetails d = Session.follow();
		Session.waitFor("the record", () -> records(d).getAdapter() != null
				&& Crm.text(records(d).getAdapter().getView(0, null, records(d))).contains("报价和现场照片"));
		View row = records(d).getAdapter().getView(0, null, records(d));
		assertEquals(1, ((GridView) row.findViewById(R.id.img_gv)).getAdapter().getCount());
		assertEquals(1, ((GridView) row.findViewById(R.id.file_gv)).getAdapter().getCount());
	}

	@Test
	public void aVoiceRecord() throws Exception {
		UiClientDetails d = CustomerDetailTest.detail();
		speak(d);
		Crm.waitLocated("the post", () -> "成功".equals(Session.toast()) && Store.str(newest("c1"), "Voice").contains(".amr"));
		JsonObject voice = newest("c1").getAsJsonObject("Voice");
		assertEquals("3000", Store.str(voice, "Timer"));
		assertTrue(Store.str(voice, "Path").startsWith("https://www.workhub.example/Upload/"));

		// tapping the new record's voice icon plays it
		List<android.media.MediaPlayer> players = new java.util.ArrayList<android.media.MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		View row = records(d).getAdapter().getView(0, null, records(d));
		assertEquals(View.VISIBLE, row.findViewById(R.id.voive_layout).getVisibility());
		row.findViewById(R.id.record_image).performClick();
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void tappingAnotherVoiceRecordStopsThePlayingOneAndPlaysIt() throws Exception {
		UiClientDetails d = CustomerDetailTest.detail();
		int rows = records(d).getAdapter().getCount();
		speak(d);
		Crm.waitLocated("the first post", () -> records(d).getAdapter().getCount() == rows + 1);
		speak(d);
		Crm.waitLocated("the second post", () -> records(d).getAdapter().getCount() == rows + 2);
		List<android.media.MediaPlayer> players = new java.util.ArrayList<android.media.MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		records(d).getAdapter().getView(1, null, records(d)).findViewById(R.id.record_image).performClick();
		records(d).getAdapter().getView(0, null, records(d)).findViewById(R.id.record_image).performClick();
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void likeAndUnlikeARecord() {
		UiClientDetails d = CustomerDetailTest.detail();
		ListView lv = records(d);
		Session.waitFor("the rows laid out", () -> lv.getChildCount() > 0);
		int row = lv.getAdapter().getCount() - 1; // the seeded record, liked by 李娜 only
		lv.setSelection(row);
		Session.waitFor("the row shown", () -> lv.getLastVisiblePosition() >= row);
		View v = lv.getChildAt(row - lv.getFirstVisiblePosition());
		TextView sum = (TextView) v.findViewById(R.id.ui_clientdetail_praisecum);
		assertEquals("1", sum.getText().toString());
		v.findViewById(R.id.ui_clientdetail_praiselayout).performClick();
		Session.waitFor("liked", () -> "2".equals(sum.getText().toString()));
		assertTrue(StubServer.store().get("TrackRecord", "r1").get("Tops").toString().contains("\"101\""));
		v.findViewById(R.id.ui_clientdetail_praiselayout).performClick();
		Session.waitFor("unliked", () -> "1".equals(sum.getText().toString()));
		assertFalse(StubServer.store().get("TrackRecord", "r1").get("Tops").toString().contains("\"101\""));
	}

	@Test
	public void aRecordsRepliesAndANewReply() {
		UiClientDetails d = CustomerDetailTest.detail();
		ListView lv = records(d);
		int row = lv.getAdapter().getCount() - 1;
		lv.getAdapter().getView(row, null, lv).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult next = Crm.forResult(d, RecordDetailes.class);
		assertEquals(99, next.requestCode);
		RecordDetailes rd = Session.open(next.intent);
		ListView replies = (ListView) ((android.view.ViewGroup) rd.findViewById(R.id.record_detailes_layout)).getChildAt(0);
		Session.waitFor("the replies", () -> replies.getAdapter() != null);
		assertTrue(Crm.text(replies.getAdapter().getView(1, null, replies)).contains("好的"));
		int before = StubServer.store().get("TrackRecord", "r1").getAsJsonArray("Replies").size();
		Session.type(rd, R.id.record_editmessage, "明天再联系");
		Session.click(rd, R.id.record_send);
		Session.waitFor("the reply", () -> "回复成功".equals(Session.toast()));
		assertEquals(before + 1, StubServer.store().get("TrackRecord", "r1").getAsJsonArray("Replies").size());
		Session.click(rd, R.id.UiRecordDetailslist_back);
		assertEquals(5, shadowOf(rd).getResultCode());
		assertEquals(before + 1, shadowOf(rd).getResultIntent().getIntExtra("sum", 0));
		assertEquals(row, shadowOf(rd).getResultIntent().getIntExtra("n", -1));
	}
}
