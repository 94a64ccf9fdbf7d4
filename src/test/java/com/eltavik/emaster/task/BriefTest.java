package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.Briefreport;
import com.eltavik.emaster.ui.R;
import com.eltavik.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Today's briefing. */
@RunWith(RobolectricTestRunner.class)
public class BriefTest {

	@Test
	public void todaysBriefingCountsMyNewAndOpenTasks() {
		Work.task("今天新建的任务一", "101", "101", "").addProperty("CreateTime",
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		long made = StubServer.store().list("Task", t -> t.get("Executor").getAsString().equals("101")
				&& t.get("CreateTime").getAsString().startsWith(today)).size();
		Briefreport b = Work.tile(Work.start(), 4);
		TextView added = (TextView) b.findViewById(R.id.brief_num_1);
		Session.waitFor("the counts", () -> (made + "个").equals(added.getText().toString()));
		TextView customers = (TextView) b.findViewById(R.id.brief_num_5);
		Session.waitFor("the CRM counts", () -> "0个".equals(customers.getText().toString()));
	}
}
