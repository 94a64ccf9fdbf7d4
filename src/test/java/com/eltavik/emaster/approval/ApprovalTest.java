package com.eltavik.emaster.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.Session;
import com.eltavik.emaster.crm.MarketTest;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiExamination;
import com.eltavik.emaster.ui.UiExaminationdetail;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.Ui_ExaninationEdit;
import com.eltavik.stub.StubServer;
import com.eltavik.stub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Approvals: sending a form from a template, approving what waits for me. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aFormSentFromATemplateWaitsForTheChosenApprover() {
		UiMain main = Session.signIn();
		UiExamination hub = startApproval(main);
		ListView templates = (ListView) hub.findViewById(R.id.listView1);
		Session.waitFor("the templates", () -> templates.getAdapter() != null && templates.getAdapter().getCount() > 0);
		// the type column (left) picks which templates the list shows
		ListView types = (ListView) hub.findViewById(R.id.type_title);
		int at = -1;
		for (int t = 0; at < 0 && t < types.getAdapter().getCount(); t++) {
			types.performItemClick(null, t, t);
			for (int i = 0; i < templates.getAdapter().getCount(); i++) {
				if (text(templates.getAdapter().getView(i, null, templates), R.id.name).contains("请假申请")) {
					at = i;
				}
			}
		}
		templates.performItemClick(null, at, at);
		Intent open = Session.nextStarted();
		assertEquals("wt1", open.getStringExtra("id"));
		assertEquals("请假申请", open.getStringExtra("name"));
		Ui_ExaninationEdit edit = Session.open(open);
		ViewGroup form = (ViewGroup) edit.findViewById(R.id.examination_layout);
		Button approver = (Button) edit.findViewById(R.id.examinationdetail_bottonname);
		Session.waitFor("the form and its approvers", () -> form.getChildCount() == 2 && "李娜".equals(approver.getText().toString()));
		((EditText) form.getChildAt(0).findViewById(R.id.edittext_item_edit)).setText("2");
		((EditText) form.getChildAt(1).findViewById(R.id.edittext_item_edit)).setText("回老家");
		Session.click(edit, R.id.examination_send);
		Session.waitFor("the sent toast", () -> "提交成功".equals(Session.toast()));
		List<JsonObject> wfs = StubServer.store().list("Wf", w -> Store.str(w, "Workflow").equals("wt1") && Store.str(w, "Member").equals("101"));
		JsonObject wf = wfs.get(wfs.size() - 1);
		assertTrue(wf.get("WfForm").toString().contains("\"Value\":\"回老家\""));
		JsonObject step = wf.getAsJsonArray("WfProcess").get(0).getAsJsonObject();
		assertEquals("102", Store.str(step, "Approver"));
		assertEquals(0, step.get("ApprovalResult").getAsInt());
		assertEquals(7, Session.nextStarted().getIntExtra("exa", 0));
	}

	/** An application by 李娜 on template wt2 whose only step waits for the signed-in member. */
	static JsonObject waitingForMe() {
		JsonObject wf = JsonParser.parseString("{\"Workflow\":\"wt2\",\"Name\":\"费用报销\",\"Icon\":2,\"Member\":\"102\",\"MemberName\":\"李娜\","
				+ "\"WfNO\":\"SP0901\",\"DateTime\":\"2026-12-10T09:30:00\",\"InnerType\":\"system_inner_wfgeneral\","
				+ "\"WfForm\":[{\"Id\":\"f1\",\"Text\":\"金额\",\"Type\":1,\"Value\":\"350\"}],\"WfAttachment\":[],\"RelationWf\":[],"
				+ "\"WfProcess\":[]}").getAsJsonObject();
		StubServer.store().create("Wf", wf);
		JsonObject step = JsonParser.parseString("{\"Approver\":\"101\",\"ApproverName\":\"王明\",\"ApprovalResult\":0,"
				+ "\"ApproverSignatureCard\":null,\"Comment\":\"\",\"CreateDateTime\":\"2026-12-10T09:30:00\"}").getAsJsonObject();
		step.addProperty("Id", Store.str(wf, "Id") + "-1");
		JsonArray steps = wf.getAsJsonArray("WfProcess");
		steps.add(step);
		return wf;
	}

	@Test
	public void anApprovalWaitingForMeIsAgreedFromItsDetail() {
		Session.serve();
		JsonObject wf = waitingForMe();
		UiMain main = Session.signIn();
		com.eltavik.emaster.attendance.AttendanceTest.tile(main, 3); // 审批
		UiExamination hub = Session.follow();
		PullToRefreshListView pull = (PullToRefreshListView) hub.findViewById(R.id.examination_no_listview);
		ListView list = pull.getRefreshableView();
		Session.waitFor("the approvals waiting for me", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.examination_item_membername).endsWith("李娜"));
		list.performItemClick(row, 0, 0);
		UiExaminationdetail detail = Session.follow();
		Session.waitFor("the detail", () -> text(detail, R.id.examination_nober).endsWith("SP0901"));
		assertEquals("创建人：李娜", text(detail, R.id.examination_Name));
		EditText comment = (EditText) detail.findViewById(R.id.examinationdetail_editText);
		comment.setText("同意报销");
		Session.click(detail, R.id.examination_send);
		Session.waitFor("the sent toast", () -> "提交成功".equals(Session.toast()));
		JsonObject step = wf.getAsJsonArray("WfProcess").get(0).getAsJsonObject();
		assertEquals(1, step.get("ApprovalResult").getAsInt());
		assertEquals("同意报销", Store.str(step, "Comment"));
	}

	/** My own earlier application (its number given). */
	static JsonObject mine(String no) {
		JsonObject wf = JsonParser.parseString("{\"Workflow\":\"wt1\",\"Name\":\"请假申请\",\"Icon\":1,\"Member\":\"101\",\"MemberName\":\"王明\","
				+ "\"DateTime\":\"2026-11-02T10:00:00\",\"InnerType\":\"system_inner_wfgeneral\",\"WfForm\":[],\"WfAttachment\":[],"
				+ "\"RelationWf\":[],\"WfProcess\":[{\"Id\":\"x\",\"Approver\":\"102\",\"ApproverName\":\"李娜\",\"ApprovalResult\":1,"
				+ "\"ApproverSignatureCard\":null,\"Comment\":\"\",\"CreateDateTime\":\"2026-11-02T11:00:00\"}]}").getAsJsonObject();
		wf.addProperty("WfNO", no);
		return StubServer.store().create("Wf", wf);
	}

	static UiExaminationdetail openWaiting(UiMain main, String no) {
		com.eltavik.emaster.attendance.AttendanceTest.tile(main, 3); // 审批
		UiExamination hub = Session.follow();
		ListView list = ((PullToRefreshListView) hub.findViewById(R.id.examination_no_listview)).getRefreshableView();
		Session.waitFor("the approvals waiting for me", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.examination_item_wfno).endsWith(no)) {
				list.performItemClick(row, i, i);
				UiExaminationdetail detail = Session.follow();
				Session.waitFor("the detail", () -> text(detail, R.id.examination_nober).endsWith(no));
				return detail;
			}
		}
		throw new AssertionError("no row " + no);
	}

	@Test
	public void relatedWorkflowsAreUnlinkedAndLinkedFromTheDetail() {
		Session.serve();
		JsonObject old = mine("SP0701");
		JsonObject other = mine("SP0702");
		other.getAsJsonArray("WfProcess").get(0).getAsJsonObject().addProperty("ApprovalResult", 0);
		JsonObject wf = waitingForMe();
		wf.addProperty("WfNO", "SP0902");
		JsonObject rel = new JsonObject();
		rel.addProperty("Id", Store.str(old, "Id"));
		rel.addProperty("Name", "请假申请");
		rel.addProperty("WfNO", "SP0701");
		rel.addProperty("Comment", "上次的假");
		wf.getAsJsonArray("RelationWf").add(rel);
		UiMain main = Session.signIn();
		UiExaminationdetail detail = openWaiting(main, "SP0902");
		// 取消关联 on the related row, confirmed
		ListView related = (ListView) detail.findViewById(R.id.relevance_exam_list);
		View row = related.getAdapter().getView(0, null, related);
		assertEquals("备注: 上次的假", text(row, R.id.relevance_remarks));
		row.findViewById(R.id.cancle_relevance).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Session.waitFor("the unlink toast", () -> "操作成功".equals(Session.toast()));
		assertEquals(0, wf.getAsJsonArray("RelationWf").size());
		// 相关流程: pick one of my applications and give a remark
		Session.click(detail, R.id.relevance_layout);
		Intent pickIntent = Session.nextStarted();
		assertEquals(Store.str(wf, "Id"), pickIntent.getStringExtra("Id"));
		com.eltavik.emaster.ui.UiRelevance pick = Session.open(pickIntent);
		ListView mineList = ((PullToRefreshListView) pick.findViewById(R.id.relevance_list)).getRefreshableView();
		Session.waitFor("my applications", () -> mineList.getAdapter() != null && mineList.getAdapter().getCount() > 0);
		// 我的审批 lists what waits for me, 我的申请 my own in any state
		Session.click(pick, R.id.filter_exam);
		MarketTest.pick(0);
		Session.waitFor("my approvals", () -> rows(mineList, R.id.relevance_wfno).contains("SP0902")
				&& !rows(mineList, R.id.relevance_wfno).contains("SP0702"));
		Session.click(pick, R.id.filter_exam);
		MarketTest.pick(1);
		Session.waitFor("my applications again", () -> rows(mineList, R.id.relevance_wfno).contains("SP0702"));
		int at = -1;
		for (int i = 0; i < mineList.getAdapter().getCount(); i++) {
			View r = mineList.getAdapter().getView(i, null, mineList); // the last may be the loading footer
			if (r.findViewById(R.id.relevance_wfno) != null && text(r, R.id.relevance_wfno).contains("SP0702")) {
				at = i;
			}
		}
		mineList.performItemClick(null, at, at);
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.relevance_alert_remarks)).setText("同一次出差");
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Session.waitFor("the link toast", () -> "关联成功".equals(Session.toast()));
		JsonObject linked = wf.getAsJsonArray("RelationWf").get(0).getAsJsonObject();
		assertEquals(Store.str(other, "Id"), Store.str(linked, "Id"));
		assertEquals("同一次出差", Store.str(linked, "Comment"));
		// back on the detail the new row is listed
		shadowOf(detail).receiveResult(pickIntent, android.app.Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		Session.waitFor("the new related row", () -> related.getAdapter().getCount() == 1);
		row = related.getAdapter().getView(0, null, related);
		assertTrue(text(row, R.id.relevance_title).endsWith("SP0702"));
		// and it can be unlinked at once
		row.findViewById(R.id.cancle_relevance).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Session.waitFor("the second unlink toast", () -> "操作成功".equals(Session.toast()));
		assertEquals(0, wf.getAsJsonArray("RelationWf").size());
	}

	@Test
	public void theDiscussionOpensTheApprovalsChat() {
		Session.serve();
		waitingForMe().addProperty("WfNO", "SP0903");
		UiMain main = Session.signIn();
		UiExaminationdetail detail = openWaiting(main, "SP0903");
		Session.click(detail, R.id.talk);
		Intent chat = Session.nextStarted();
		assertEquals(com.eltavik.emaster.addressbook.ui.UiMessage.class.getName(), chat.getComponent().getClassName());
		assertEquals(com.eltavik.emaster.base.C.CHAT_WF, chat.getStringExtra("url"));
		assertTrue(chat.getStringExtra("name").startsWith("李娜"));
	}

	static UiExamination startApproval(UiMain main) {
		Session.click(main, R.id.menu_more);
		PopupWindow menu = shadowOf(Session.app()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView().findViewById(R.id.main_root_popup)).getChildAt(3).performClick(); // 发审批
		return Session.follow();
	}

	@Test
	public void aTemplateSearchNarrowsTheListOrSaysItFoundNothing() {
		UiMain main = Session.signIn();
		UiExamination hub = startApproval(main);
		ListView templates = (ListView) hub.findViewById(R.id.listView1);
		Session.waitFor("the templates", () -> templates.getAdapter() != null && templates.getAdapter().getCount() > 0);
		EditText box = (EditText) hub.findViewById(R.id.client_search_editText);
		box.setText("报销");
		Session.click(hub, R.id.client_search);
		Session.waitFor("the search result", () -> hub.findViewById(R.id.layout_listtype).getVisibility() == View.GONE);
		assertEquals(1, templates.getAdapter().getCount());
		assertEquals("费用报销", text(templates.getAdapter().getView(0, null, templates), R.id.name));
		box.setText("加班");
		Session.click(hub, R.id.client_search);
		Session.waitFor("the empty result", () -> "搜索结果为空".equals(Session.toast()));
	}

	@Test
	public void myApplicationsAreSortedIntoPendingAndRejected() {
		Session.serve();
		JsonObject pending = mine("SP0801");
		pending.getAsJsonArray("WfProcess").get(0).getAsJsonObject().addProperty("ApprovalResult", 0);
		JsonObject rejected = mine("SP0802");
		rejected.getAsJsonArray("WfProcess").get(0).getAsJsonObject().addProperty("ApprovalResult", 2);
		UiMain main = Session.signIn();
		UiExamination hub = startApproval(main);
		Session.click(hub, R.id.ui_examination_title);
		PopupWindow titles = shadowOf(Session.app()).getLatestPopupWindow();
		titles.getContentView().findViewById(R.id.poplinear2).performClick(); // 我的申请
		Session.waitFor("my applications", () -> hub.findViewById(R.id.examination_no_listview) != null);
		ListView waiting = ((PullToRefreshListView) hub.findViewById(R.id.examination_no_listview)).getRefreshableView();
		Session.waitFor("my pending applications", () -> rows(waiting).contains("SP0801"));
		assertTrue(!rows(waiting).contains("SP0802"));
		Session.click(hub, R.id.myexamination_refuse_button);
		ListView refused = ((PullToRefreshListView) hub.findViewById(R.id.examination_refuse_listview)).getRefreshableView();
		Session.waitFor("my rejected applications", () -> rows(refused).contains("SP0802"));
		assertTrue(!rows(refused).contains("SP0801"));
	}

	/** The numbers shown in a list's rows. */
	static String rows(ListView list) {
		return rows(list, R.id.examination_item_wfno);
	}

	static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View r = list.getAdapter().getView(i, null, list);
			if (r.findViewById(id) != null) {
				sb.append(text(r, id)).append(';');
			}
		}
		return sb.toString();
	}
}
