/*
 * Tests the pickup and delivery history screens. Both must first pass the date-range checks in
 * refusesLongAndReversedRanges before they filter the car's tasks by state. Each test first
 * changes task states in the server's task table, and the delivery test also adds a sign row, so
 * that one task matches the chosen state. The delivery test then queries again with another state
 * and sees the two remaining tasks listed.
 */
package com.obdarex.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.obdarex.puma.R;
import com.obdarex.util.TimeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 接货扫货查询 and 送货转货查询: the car's tasks of a few days, in the chosen state. */
public class QReceiveTaskActivityTest extends QueryTestCase {

	/** From 3 days ago to today is too long; from today to yesterday is reversed: no query runs. */
	private void refusesLongAndReversedRanges(Activity query) {
		// Three days back, with the end left at today, spans more than the 3-day limit.
		pick(query, R.id.startdate, 3);
		click(query, R.id.query);
		assertEquals("查询范围不允许超过3天,请分次查询。", ShadowToast.getTextOfLatestToast());
		// Resetting the start to today first keeps the next case from also being too long, so only
		// the reversed order is tested.
		pick(query, R.id.startdate, 0);
		// With the start at today, an end 1 day back lies before the start.
		pick(query, R.id.enddate, 1);
		click(query, R.id.query);
		assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
		// Neither refused click may have started a result screen.
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void thePickupHistoryListsTheCarsTasksOfTheDaysInTheChosenState() {
		server.find("tasks", "taskcode", "JH20260101").addProperty("taskstate", "已完成");
		server.find("tasks", "taskcode", "JH20260102").addProperty("taskstate", "任务取消");
		QReceiveTaskActivity query = fromQueryMenu(R.id.q_receive_task, QReceiveTaskActivity.class);
		assertEquals(TimeUtil.getYesterday(), text(query, R.id.startdate));
		assertEquals(TimeUtil.getNowTime(), text(query, R.id.enddate));
		refusesLongAndReversedRanges(query);

		// Two days back to today stays within the limit, so this query goes through.
		pick(query, R.id.startdate, 2);
		pick(query, R.id.enddate, 0);
		choose(query, R.id.sign, "取消");
		click(query, R.id.query);
		QReceiveTaskdeilActivity list = next(query, QReceiveTaskdeilActivity.class);
		assertEquals(1, rows(list, R.id.qd_list));
		assertEquals("01 JH20260102 任务取消 DD20260102 1", texts(row(list, R.id.qd_list, 0), R.id.number, R.id.taskcode,
				R.id.post, R.id.ddnum, R.id.num));
	}

	@Test
	public void theDeliveryHistoryListsTheCarsTasksOfTheDaysWithTheChosenSignState() {
		server.find("tasks", "taskcode", "PS20260201").addProperty("taskstate", "已签收");
		JsonObject sign = new JsonObject();
		sign.addProperty("TASKCODE", "PS20260201");
		sign.addProperty("SIGNSTATE", "异常签收");
		server.table("signs").add(sign);
		QDeliveryTaskActivity query = fromQueryMenu(R.id.q_delivery_task, QDeliveryTaskActivity.class);
		refusesLongAndReversedRanges(query);

		// Only the end is reset to today, and the start keeps the value the shared check left in
		// it, which is today.
		pick(query, R.id.enddate, 0);
		choose(query, R.id.sign, "异常签收");
		click(query, R.id.query);
		QDeliveryTaskdeilActivity list = next(query, QDeliveryTaskdeilActivity.class);
		assertEquals(1, rows(list, R.id.qd_list));
		assertEquals("01 W20260201 异常签收 2 150.00", texts(row(list, R.id.qd_list, 0), R.id.number, R.id.ddnum, R.id.post,
				R.id.num, R.id.money));
		choose(query, R.id.sign, "未签收");
		click(query, R.id.query);
		assertEquals(2, rows(next(query, QDeliveryTaskdeilActivity.class), R.id.qd_list));
	}
}
