package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiAddCard;
import com.eltavik.emaster.ui.UiAddCardForResult;
import com.eltavik.emaster.ui.UiAddress;
import com.eltavik.emaster.ui.UiMECardShow;
import com.eltavik.emaster.ui.UiNewAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Business cards: scanning one into a new contact through the card scanner app, showing a scanned MECARD. */
@RunWith(RobolectricTestRunner.class)
public class CardScanTest {
	static final String RECOGNIZE = "com.intsig.openapilib.RECOGNIZE";

	static UiNewAddress newContact() {
		UiAddress list = ContactListTest.contacts();
		Session.click(list, R.id.client_plus);
		return ContactFormTest.built(Session.open(Crm.forResult(list, UiNewAddress.class).intent));
	}

	@Test
	public void aScannedCardFillsTheNewContact() {
		// the scanner app is installed: an activity answers its recognition request
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "scanner.example";
		ri.activityInfo.name = "scanner.example.Recognize";
		shadowOf(Session.app().getPackageManager()).addResolveInfoForIntent(new Intent(RECOGNIZE), ri);

		UiNewAddress f = newContact();
		Session.click(f, R.id.enterprises_card_add);
		IntentForResult toCard = Crm.forResult(f, UiAddCard.class);
		UiAddCard card = Session.open(toCard.intent);
		IntentForResult scan = Crm.forResult(card, in -> RECOGNIZE.equals(in.getAction()));
		// what the scanner app sends back
		String vcf = "BEGIN:VCARD\nVERSION:3.0\nFN;CHARSET=UTF-8:冯涛\nTEL;TYPE=CELL:13600000001\n"
				+ "ORG;CHARSET=UTF-8:星河科技;销售部\nEMAIL;TYPE=WORK:feng@xinghe.example\nEND:VCARD\n";
		shadowOf(card).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_vcf", vcf));
		IntentForResult toParse = Crm.forResult(card, UiAddCardForResult.class);
		assertEquals(2019, toParse.requestCode);
		UiAddCardForResult parsed = Session.open(toParse.intent);
		assertEquals(2019, shadowOf(parsed).getResultCode());
		assertEquals("星河科技", shadowOf(parsed).getResultIntent().getStringExtra("org"));
		shadowOf(card).receiveResult(toParse.intent, 2019, shadowOf(parsed).getResultIntent());
		assertTrue(card.isFinishing());
		shadowOf(f).receiveResult(toCard.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		assertEquals("冯涛", ContactFormTest.value(f, "姓名(必填)"));
		assertEquals("13600000001", ContactFormTest.value(f, "手机"));
		assertTrue(Crm.row(f, "手机").findViewById(R.id.edittext_item_edit).isFocusable());
	}

	@Test
	public void withoutTheScannerAppItsDownloadPageOpens() {
		UiNewAddress f = newContact();
		Session.click(f, R.id.enterprises_card_add);
		UiAddCard card = Session.open(Crm.forResult(f, UiAddCard.class).intent);
		assertEquals("需安装全能名片王才能开通此功能", Session.toast());
		Intent web = Session.started(in -> Intent.ACTION_VIEW.equals(in.getAction()));
		assertEquals("https://scanner.example/download", web.getDataString());
	}

	@Test
	public void aScannedMecardIsShownAndSavedToThePhone() {
		Intent in = new Intent(Session.app(), UiMECardShow.class);
		in.putExtra("scanTag", 10);
		in.putExtra("scan", "N:冯涛;TITLE:销售经理;EMAIL:feng@xinghe.example;ORG:星河科技;TEL:13600000001;NOTE:周三拜访;;");
		Session.serve();
		UiMECardShow show = Session.open(in);
		assertEquals("冯涛", ((TextView) show.findViewById(R.id.card_user_name)).getText().toString());
		assertEquals("星河科技", ((TextView) show.findViewById(R.id.card_user_org)).getText().toString());
		assertEquals("13600000001", ((TextView) show.findViewById(R.id.card_user_cellphone)).getText().toString());
		assertEquals("周三拜访", ((TextView) show.findViewById(R.id.card_user_tel)).getText().toString());
		Session.click(show, R.id.save_card);
		Intent save = Session.started(i -> Intent.ACTION_INSERT_OR_EDIT.equals(i.getAction()));
		assertEquals("冯涛", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("13600000001", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("周三拜访", save.getStringExtra(ContactsContract.Intents.Insert.NOTES));
	}
}
