package com.eltavik.emaster.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.widget.TreeListView;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.message.ImageAcyivity;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiFilemain;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.uiaddresstest;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The network disk: my files, folders, new folder, upload, download, move, rename, delete, share, shared files. */
@RunWith(RobolectricTestRunner.class)
public class DiskTest {

	/** Taps the work tab's 文件 tile and launches the disk on my files. */
	static UiFilemain open(UiMain main) {
		AttendanceTest.tile(main, "文件");
		UiFilemain ui = Session.follow();
		Session.waitFor("my files", () -> !rows(ui, R.id.myfilelist).isEmpty());
		return ui;
	}

	/**
	 * Row texts of a list. UiFilemain's loader thread refills the adapter's list (clear, addAll) off
	 * the main thread, so a read that meets it half way is read again.
	 */
	static List<String> rows(Activity ui, int list) {
		ListView lv = (ListView) ui.findViewById(list);
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		try {
			for (int p = 0; ad != null && p < ad.getCount(); p++) {
				out.add(text(ad.getView(p, null, lv)).trim());
			}
		} catch (IndexOutOfBoundsException | NullPointerException e) {
			Thread.yield();
			return rows(ui, list);
		}
		return out;
	}

	static int row(Activity ui, int list, String name) {
		List<String> rows = rows(ui, list);
		for (int p = 0; p < rows.size(); p++) {
			if (rows.get(p).equals(name) || rows.get(p).startsWith(name + " ")) {
				return p;
			}
		}
		return -1;
	}

	static boolean shown(Activity ui, int list, String name) {
		return row(ui, list, name) >= 0;
	}

	static void tap(Activity ui, int list, String name) {
		int p = row(ui, list, name);
		assertTrue(name + " in " + rows(ui, list), p >= 0);
		((ListView) ui.findViewById(list)).performItemClick(null, p, p);
	}

	/** Long-presses a row of my files and picks an action of the menu (下载/移动/编辑/删除/分享). */
	static void action(UiFilemain ui, String name, int index) {
		ListView lv = (ListView) ui.findViewById(R.id.myfilelist);
		int p = row(ui, R.id.myfilelist, name);
		assertTrue(name, p >= 0);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, p, p);
		PopupWindow pop = shadowOf(Session.app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((ListView) pop.getContentView().findViewById(R.id.select_list)).performItemClick(null, index, index);
	}

	/** Taps the title and picks a section: 0 我的文件, 1 共享文件, 2 下载列表. */
	static void section(UiFilemain ui, int index) {
		Session.click(ui, R.id.uifile_title);
		PopupWindow pop = shadowOf(Session.app()).getLatestPopupWindow();
		pop.getContentView().findViewById(new int[] {R.id.poplinear1, R.id.poplinear2, R.id.poplinear3}[index]).performClick();
	}

	/** Texts of the dialog's name box and ok, for new folder and rename. */
	static Dialog nameDialog(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.newfilename)).setText(name);
		d.findViewById(R.id.filenameok).performClick();
		return d;
	}

	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(text(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static JsonObject disk(String name) {
		return StubServer.store().find("Disk", "Name", name);
	}

	static List<String> children(ExpandableListView lv, int group) {
		List<String> out = new ArrayList<String>();
		android.widget.ExpandableListAdapter ad = lv.getExpandableListAdapter();
		for (int c = 0; c < ad.getChildrenCount(group); c++) {
			out.add(text(ad.getChildView(group, c, false, null, lv)).trim());
		}
		return out;
	}

	@Test
	public void theFileTileListsMyTopLevelFilesAndFolders() {
		UiFilemain ui = open(Session.signIn());
		assertTrue(shown(ui, R.id.myfilelist, "项目资料"));
		assertTrue(shown(ui, R.id.myfilelist, "周报.txt"));
		assertTrue(rows(ui, R.id.myfilelist).get(row(ui, R.id.myfilelist, "周报.txt")).contains("2026-03-06"));
		assertFalse("a file inside a folder is not at the top", shown(ui, R.id.myfilelist, "计划.txt"));
		assertFalse("another member's folder is not mine", shown(ui, R.id.myfilelist, "销售共享"));
	}

	@Test
	public void enteringAFolderListsItsFilesAndBackRestoresTheTop() {
		UiFilemain ui = open(Session.signIn());
		tap(ui, R.id.myfilelist, "项目资料");
		Session.waitFor("the folder", () -> shown(ui, R.id.myfilelist, "计划.txt"));
		assertTrue(rows(ui, R.id.myfilelist).get(0).startsWith("返回上一级"));
		assertFalse(shown(ui, R.id.myfilelist, "周报.txt"));
		tap(ui, R.id.myfilelist, "返回上一级");
		Session.waitFor("the top level", () -> shown(ui, R.id.myfilelist, "周报.txt"));
		assertFalse(shown(ui, R.id.myfilelist, "计划.txt"));
	}

	@Test
	public void aNewFolderIsCreatedInTheShownFolder() {
		UiFilemain ui = open(Session.signIn());
		tap(ui, R.id.myfilelist, "项目资料");
		Session.waitFor("the folder", () -> shown(ui, R.id.myfilelist, "计划.txt"));
		Session.click(ui, R.id.uifile_newfile);
		nameDialog("合同扫描件");
		Session.waitFor("新建成功", () -> "新建成功".equals(Session.toast()));
		assertTrue(shown(ui, R.id.myfilelist, "合同扫描件"));
		JsonObject f = disk("合同扫描件");
		assertEquals("0", f.get("Type").getAsString());
		assertEquals("201", f.get("Parent").getAsString());
		assertEquals("101", f.get("Member").getAsString());
	}

	@Test
	public void aFolderDeletedElsewhereReportsTheErrorAndClosesTheProgress() {
		JsonObject gone = disk("归档").deepCopy();
		gone.addProperty("Id", "gone1");
		gone.addProperty("Name", "旧资料");
		StubServer.store().create("Disk", gone);
		UiFilemain ui = open(Session.signIn());
		assertTrue(shown(ui, R.id.myfilelist, "旧资料"));
		StubServer.store().delete("Disk", "gone1");
		tap(ui, R.id.myfilelist, "旧资料");
		Session.waitFor("数据异常", () -> "数据异常".equals(Session.toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyNameIsRefusedAndADuplicateFolderFails() {
		UiFilemain ui = open(Session.signIn());
		Session.click(ui, R.id.uifile_newfile);
		Dialog d = nameDialog("");
		assertEquals("请输入文件名", Session.toast());
		assertTrue(d.isShowing());
		d.dismiss();
		Session.click(ui, R.id.uifile_newfile);
		nameDialog("归档");
		Session.waitFor("the failure", () -> "新建文件夹失败".equals(Session.toast()));
		assertEquals(1, StubServer.store().list("Disk", x -> "归档".equals(x.get("Name").getAsString())).size());
	}

	/** Taps 上传 and hands the chooser a new file. */
	static byte[] upload(UiFilemain ui, String name) throws Exception {
		Session.click(ui, R.id.uifile_up);
		Intent chooser = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File f = new File(Session.app().getCacheDir(), name);
		byte[] bytes = (name + " 的内容\n").getBytes(StandardCharsets.UTF_8);
		Files.write(f.toPath(), bytes);
		shadowOf(ui).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return bytes;
	}

	@Test
	public void anUploadedFileReachesTheServerAndTheUploadList() throws Exception {
		UiFilemain ui = open(Session.signIn());
		byte[] bytes = upload(ui, "会议纪要.txt");
		Session.waitFor("the upload", () -> shown(ui, R.id.myfilelist, "会议纪要.txt"));
		JsonObject rec = disk("会议纪要.txt");
		assertEquals("", rec.get("Parent").getAsString());
		JsonObject blob = StubServer.store().get("Blob", rec.get("Blob").getAsString());
		assertArrayEquals(bytes, Base64.getDecoder().decode(blob.get("Data").getAsString()));
		section(ui, 2);
		Session.click(ui, R.id.uploadtitle);
		ExpandableListView up = (ExpandableListView) ui.findViewById(R.id.uploadlistview);
		assertTrue(children(up, 1).toString(), children(up, 1).toString().contains("会议纪要.txt"));
	}

	@Test
	public void anUploadAfterGoingBackToTheTopLandsAtTheTop() throws Exception {
		UiFilemain ui = open(Session.signIn());
		tap(ui, R.id.myfilelist, "项目资料");
		Session.waitFor("the folder", () -> shown(ui, R.id.myfilelist, "计划.txt"));
		tap(ui, R.id.myfilelist, "返回上一级");
		Session.waitFor("the top level", () -> shown(ui, R.id.myfilelist, "周报.txt"));
		upload(ui, "预算.txt");
		Session.waitFor("the upload", () -> shown(ui, R.id.myfilelist, "预算.txt"));
		assertEquals("", disk("预算.txt").get("Parent").getAsString());
	}

	@Test
	public void aRefusedUploadLeavesTheRunningUploads() throws Exception {
		UiFilemain ui = open(Session.signIn());
		JsonObject session = StubServer.store().get("Session", C.key);
		StubServer.store().delete("Session", C.key);
		try {
			upload(ui, "被拒绝.txt");
			Session.waitFor("上传出错", () -> "上传出错".equals(Session.toast()));
		} finally {
			StubServer.store().create("Session", session);
		}
		assertFalse(FileMap.uploadfilelist.get(0).stream().anyMatch(f -> f.getName().equals("被拒绝.txt")));
		assertFalse(FileMap.map.containsKey("被拒绝.txt"));
		assertNull(disk("被拒绝.txt"));
	}

	@Test
	public void aDownloadedFileLandsInTheDownloadFolderAndOpensFromTheList() throws Exception {
		UiFilemain ui = open(Session.signIn());
		new File(C.dirDownload, "周报.txt").delete();
		action(ui, "周报.txt", 0);
		File target = new File(C.dirDownload, "周报.txt");
		Session.waitFor("the download", () -> target.isFile());
		assertEquals("周报：本周完成三个项目的验收。\n", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		section(ui, 2);
		ExpandableListView down = (ExpandableListView) ui.findViewById(R.id.downloadlistview);
		Session.waitFor("下载完成", () -> children(down, 1).toString().contains("周报.txt"));
		// a finished download opens in a viewer
		int c = children(down, 1).indexOf(children(down, 1).stream().filter(s -> s.contains("周报.txt")).findFirst().get());
		down.expandGroup(1);
		down.performItemClick(null, down.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, c)), 0);
		Intent view = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath(), view.getData().getPath().endsWith("/workhub/download/周报.txt"));
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void aFolderCannotBeDownloaded() {
		UiFilemain ui = open(Session.signIn());
		action(ui, "归档", 0);
		assertEquals("不能下载文件夹", Session.toast());
	}

	@Test
	public void aFileIsMovedIntoTheFolderChosenInTheTree() {
		UiFilemain ui = open(Session.signIn());
		action(ui, "logo.png", 1);
		Session.waitFor("the folder tree", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TreeListView tree = Session.find(d.getWindow().getDecorView(), TreeListView.class);
		checkNode(tree, "归档");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.waitFor("移动成功", () -> "移动成功".equals(Session.toast()));
		assertFalse(shown(ui, R.id.myfilelist, "logo.png"));
		assertEquals("205", disk("logo.png").get("Parent").getAsString());
		tap(ui, R.id.myfilelist, "归档");
		Session.waitFor("the target folder", () -> shown(ui, R.id.myfilelist, "logo.png"));
	}

	static void checkNode(TreeListView tree, String title) {
		for (int p = 0; p < tree.getAdapter().getCount(); p++) {
			View v = tree.getAdapter().getView(p, null, tree);
			if (((TextView) v.findViewById(R.id.tree_item_name)).getText().toString().equals(title)) {
				v.findViewById(R.id.tree_item_check).performClick();
				return;
			}
		}
		throw new AssertionError("no node " + title);
	}

	@Test
	public void renamingChangesTheNameOnTheServerAndInTheList() {
		UiFilemain ui = open(Session.signIn());
		Session.click(ui, R.id.uifile_newfile);
		nameDialog("草稿");
		Session.waitFor("新建成功", () -> "新建成功".equals(Session.toast()));
		action(ui, "草稿", 2);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("重命名", ((TextView) d.findViewById(R.id.dialogtitle)).getText().toString());
		assertEquals("草稿", ((TextView) d.findViewById(R.id.newfilename)).getText().toString());
		nameDialog("定稿");
		Session.waitFor("重命名成功", () -> "重命名成功".equals(Session.toast()));
		assertTrue(shown(ui, R.id.myfilelist, "定稿"));
		assertNull(disk("草稿"));
		assertNotNull(disk("定稿"));
	}

	@Test
	public void deletingRemovesTheItemAndANonEmptyFolderShowsTheServersReason() {
		UiFilemain ui = open(Session.signIn());
		Session.click(ui, R.id.uifile_newfile);
		nameDialog("临时");
		Session.waitFor("新建成功", () -> "新建成功".equals(Session.toast()));
		action(ui, "临时", 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.waitFor("删除成功", () -> "删除成功".equals(Session.toast()));
		assertFalse(shown(ui, R.id.myfilelist, "临时"));
		assertNull(disk("临时"));
		action(ui, "项目资料", 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.waitFor("the server's reason", () -> "文件夹不为空，不能删除".equals(Session.toast()));
		assertTrue(shown(ui, R.id.myfilelist, "项目资料"));
	}

	@Test
	public void sharingAFileWithAColleagueShowsItInTheirSharedFiles() {
		UiFilemain ui = open(Session.signIn());
		action(ui, "周报.txt", 4);
		Intent in = shadowOf(ui).getNextStartedActivity();
		assertEquals("1", in.getStringExtra("type"));
		uiaddresstest pick = Session.open(in);
		TreeListView tree = Session.find(pick.getWindow().getDecorView(), TreeListView.class);
		Session.waitFor("contacts", () -> tree.getAdapter().getCount() > 0);
		expandAll(tree);
		// the colleague's head is loaded from the server
		android.widget.ImageView head = null;
		for (int p = 0; p < tree.getAdapter().getCount() && head == null; p++) {
			View v = tree.getAdapter().getView(p, null, tree);
			if (text(v).contains("李娜")) {
				head = (android.widget.ImageView) v.findViewById(R.id.tree_item_network_image_view);
			}
		}
		android.widget.ImageView icon = head;
		Session.waitFor("李娜's head", () -> icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() == 48);
		checkNode(tree, "李娜");
		assertEquals("已选择1人", ((TextView) pick.findViewById(R.id.selectnumtext)).getText().toString());
		Session.click(pick, R.id.showaddressbook_ok);
		Session.waitFor("分享成功", () -> "分享成功".equals(Session.toast()));
		assertTrue(pick.isFinishing());
		String id = disk("周报.txt").get("Id").getAsString();
		assertEquals(1, StubServer.store().list("DiskShare",
				s -> s.get("Item").getAsString().equals(id) && s.get("Viewer").getAsString().equals("102")).size());
	}

	/** Expands every folder node of a tree. */
	static void expandAll(TreeListView tree) {
		for (int p = 0; p < tree.getAdapter().getCount(); p++) {
			View v = tree.getAdapter().getView(p, null, tree);
			View icon = v.findViewById(R.id.tree_item_icon);
			if (icon.getVisibility() == View.VISIBLE && !text(v).contains("李娜")) {
				int before = tree.getAdapter().getCount();
				tree.performItemClick(v, p, p);
				if (tree.getAdapter().getCount() < before) {
					tree.performItemClick(v, p, p);
				}
			}
		}
	}

	@Test
	public void sharedFilesListFoldersSharedWithMeAndDownloadTheirFiles() throws Exception {
		UiFilemain ui = open(Session.signIn());
		section(ui, 1);
		Session.waitFor("shared files", () -> shown(ui, R.id.sharefilelist, "销售共享"));
		tap(ui, R.id.sharefilelist, "销售共享");
		Session.waitFor("the shared folder", () -> shown(ui, R.id.sharefilelist, "价格表.txt"));
		new File(C.dirDownload, "价格表.txt").delete();
		tap(ui, R.id.sharefilelist, "价格表.txt");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File target = new File(C.dirDownload, "价格表.txt");
		Session.waitFor("the download", () -> target.isFile());
		assertEquals("产品价格表 v1\n", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		tap(ui, R.id.sharefilelist, "返回上一级");
		Session.waitFor("the shared top", () -> shown(ui, R.id.sharefilelist, "销售共享"));
		assertFalse(shown(ui, R.id.sharefilelist, "价格表.txt"));
	}

	@Test
	public void aThumbnailOpensTheFullImage() throws Exception {
		UiFilemain ui = open(Session.signIn());
		ListView lv = (ListView) ui.findViewById(R.id.myfilelist);
		Session.waitFor("logo.png", () -> shown(ui, R.id.myfilelist, "logo.png") || disk("logo.png").get("Parent").getAsString().length() > 0);
		if (!shown(ui, R.id.myfilelist, "logo.png")) {
			tap(ui, R.id.myfilelist, "归档");
			Session.waitFor("logo.png", () -> shown(ui, R.id.myfilelist, "logo.png"));
		}
		View rowView = lv.getAdapter().getView(row(ui, R.id.myfilelist, "logo.png"), null, lv);
		rowView.findViewById(R.id.fileicon).performClick();
		Intent in = Session.nextStarted();
		assertEquals(ImageAcyivity.class.getName(), in.getComponent().getClassName());
		assertTrue(in.getStringExtra("url"), in.getStringExtra("url").startsWith("https://storage.example/blob/b204"));
		ImageAcyivity img = Session.open(in);
		Session.waitFor("the image", () -> img.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		assertEquals("", ((TextView) img.findViewById(R.id.test)).getText().toString());
		android.graphics.drawable.Drawable shown = ((android.widget.ImageView) img.findViewById(R.id.maximage)).getDrawable();
		assertEquals(16, shown.getIntrinsicWidth());
	}

	@Test
	public void aRejectedSessionShowsTheReloadViewAndReloadingListsTheFiles() {
		UiMain main = Session.signIn();
		JsonObject session = StubServer.store().get("Session", C.key);
		StubServer.store().delete("Session", C.key);
		AttendanceTest.tile(main, "文件");
		UiFilemain ui = Session.follow();
		Session.waitFor("数据异常", () -> "数据异常".equals(Session.toast()));
		View nomsg = ui.findViewById(R.id.nomsglayout);
		assertEquals(View.VISIBLE, nomsg.getVisibility());
		assertTrue(text(nomsg).contains("木有加载粗来，点击重新加载"));
		StubServer.store().create("Session", session);
		nomsg.findViewById(R.id.baseview_icon).performClick();
		Session.waitFor("my files", () -> shown(ui, R.id.myfilelist, "周报.txt"));
	}

	@Test
	public void finishedDownloadsAreListedAgainAfterARestart() throws Exception {
		// transfer lists of earlier tests in this JVM are not this process's
		FileMap.downloadfilelist.clear();
		FileMap.downadAdadtered = null;
		new File(C.dirDownload, "周报.txt").delete();
		UiFilemain ui = open(Session.signIn());
		action(ui, "周报.txt", 0);
		Session.waitFor("下载完成", () -> FileMap.downloadfilelist.get(1).stream().anyMatch(f -> f.getName().equals("周报.txt")));
		ui.finish();
		// a new process starts with empty transfer lists: the finished ones come from the local database
		FileMap.downloadfilelist.clear();
		FileMap.downadAdadtered = null;
		UiFilemain again = Session.open(new Intent(Session.app(), UiFilemain.class).putExtra("file", 10));
		section(again, 2);
		ExpandableListView down = (ExpandableListView) again.findViewById(R.id.downloadlistview);
		assertTrue(children(down, 1).toString(), children(down, 1).toString().contains("周报.txt"));
	}
}
