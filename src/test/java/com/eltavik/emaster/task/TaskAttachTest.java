package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiTaskDetails;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** A task's attachments (add through the app's file picker, open, delete). */
@RunWith(RobolectricTestRunner.class)
public class TaskAttachTest {

	/** A task of mine with one stored attachment (bytes in a Blob, served at storage.example). */
	private static JsonObject withAttachment(String content, String owner, String name, String text) {
		JsonObject b = new JsonObject();
		b.addProperty("Name", name);
		b.addProperty("Size", String.valueOf(text.getBytes(StandardCharsets.UTF_8).length));
		b.addProperty("Data", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
		StubServer.store().create("Blob", b);
		JsonObject a = new JsonObject();
		a.addProperty("Name", name);
		a.addProperty("Path", "https://storage.example/blob/" + b.get("Id").getAsString() + "?name=" + name);
		JsonObject t = Work.task(content, owner, "101", "");
		t.getAsJsonArray("Attachments").add(a);
		return t;
	}

	private static JsonArray attachments(JsonObject t) {
		return StubServer.store().get("Task", t.get("Id").getAsString()).getAsJsonArray("Attachments");
	}

	@Test
	public void theOwnerAttachesAFileFromThePicker() throws Exception {
		File doc = new File(Environment.getExternalStorageDirectory(), "报价单.txt");
		doc.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write("单价 120 元".getBytes(StandardCharsets.UTF_8));
		}
		JsonObject t = Work.task("整理投标附件", "101", "101", "");
		UiTaskDetails d = TaskDetailsTest.open(t);
		Session.click(d, R.id.attach_add);
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.file_btn).performClick();
		Intent started = Session.nextStarted();
		Activity picker = Session.open(started);
		ListView files = Session.find(picker.getWindow().getDecorView(), ListView.class);
		int row = -1;
		for (int i = 0; i < Work.rows(files); i++) {
			if (((TextView) files.getAdapter().getView(i, null, files)).getText().toString().startsWith("报价单.txt ")) {
				row = i;
			}
		}
		Work.tapRow(files, row);
		assertTrue(picker.isFinishing());
		Work.answer(d, started, picker);
		Session.waitFor("the upload", () -> "上传成功".equals(Session.toast()));
		ListView list = (ListView) d.findViewById(R.id.attach_list);
		Session.waitFor("the attachment row", () -> Work.rowOf(list, R.id.attach_name, "报价单.txt") == 0);
		JsonObject a = attachments(t).get(0).getAsJsonObject();
		assertEquals("报价单.txt", a.get("Name").getAsString());
		String blob = a.get("Path").getAsString().replaceAll(".*/blob/([^?]*).*", "$1");
		assertEquals("单价 120 元", new String(Base64.getDecoder().decode(StubServer.store().get("Blob", blob)
				.get("Data").getAsString()), StandardCharsets.UTF_8));
	}

	@Test
	public void tappingAnAttachmentDownloadsAndOpensIt() throws Exception {
		JsonObject t = withAttachment("核对发票", "101", "invoice.txt", "发票号 0042");
		UiTaskDetails d = TaskDetailsTest.open(t);
		ListView list = (ListView) d.findViewById(R.id.attach_list);
		Session.waitFor("the attachment row", () -> Work.rows(list) == 1);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.attach_download).performClick();
		Intent view = Session.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals("下载完成", Session.toast());
		File got = new File(view.getData().getPath());
		assertEquals("invoice.txt", got.getName());
		assertEquals("发票号 0042", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void theOwnerDeletesAnAttachment() {
		JsonObject t = withAttachment("归档旧合同", "101", "old-contract.txt", "合同");
		UiTaskDetails d = TaskDetailsTest.open(t);
		ListView list = (ListView) d.findViewById(R.id.attach_list);
		Session.waitFor("the attachment row", () -> Work.rows(list) == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.attach_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除old-contract.txt?", ((TextView) confirm.findViewById(R.id.alert_title)).getText().toString());
		confirm.findViewById(R.id.pic_btn).performClick();
		Session.waitFor("the delete", () -> "删除成功".equals(Session.toast()));
		assertEquals(0, Work.rows(list));
		assertEquals(0, attachments(t).size());
	}

	@Test
	public void onlyTheOwnerDeletesAttachments() {
		JsonObject t = withAttachment("复核采购清单", "102", "list.txt", "清单");
		UiTaskDetails d = TaskDetailsTest.open(t);
		ListView list = (ListView) d.findViewById(R.id.attach_list);
		Session.waitFor("the attachment row", () -> Work.rows(list) == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.attach_delete).performClick();
		assertEquals("无权限", Session.toast());
		assertEquals(1, attachments(t).size());
	}
}
