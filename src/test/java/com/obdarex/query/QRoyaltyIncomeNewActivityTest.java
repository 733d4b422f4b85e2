/*
 * Covers two report screens that show an HTML page in a WebView, and an older screen that lists
 * commission rows in a ListView. The page helper clicks query and reads the URL last loaded into
 * the screen's mQueryResultWebView. It then downloads that HTML itself and calls onPageFinished,
 * so the screen can place the WebView in its content view. Tests first mark tasks done or signed
 * in the server's tables, so the staff rows carry non-zero counts.
 */
package com.obdarex.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.obdarex.puma.R;
import com.obdarex.util.DateUtil;
import com.obdarex.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** 提成收入 and 考核指标: the pages for a department's staff, and the older royalty list. */
public class QRoyaltyIncomeNewActivityTest extends QueryTestCase {

	/** 张三's pickup, scan and delivery of today are done. */
	private void completeTasks() {
		server.find("tasks", "taskcode", "JH20260101").addProperty("taskstate", "已完成");
		server.find("tasks", "taskcode", "SH20260103").addProperty("taskstate", "已完成");
		server.find("tasks", "taskcode", "PS20260201").addProperty("taskstate", "已签收");
	}

	/** Queries, fetches from the stand-in the page the screen's WebView was given, and finishes loading it. */
	private String page(Activity screen) throws Exception {
		click(screen, R.id.query);
		WebView view = (WebView) get(screen, "mQueryResultWebView");
		String url = shadowOf(view).getLastLoadedUrl();
		String html;
		// The page is fetched from the server over the URL, so the assertions see the HTML the
		// screen asked for, not what a WebView rendered.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The shadow WebView does not fire its client's callbacks by itself, so the test calls
		// onPageFinished to let the screen finish its load handling.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		// After the load finishes, the WebView must be the first child of the activity's content
		// view.
		assertSame(view, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
		return html;
	}

	@Test
	public void theRoyaltyPageShowsTheCommissionOfTheDepartmentsStaffForAPreset() throws Exception {
		completeTasks();
		QRoyaltyIncomeNewActivity query = fromQueryMenu(R.id.q_royalty_income, QRoyaltyIncomeNewActivity.class);
		click(query, R.id.month_radio);
		// The month preset puts the current month's first day in the start field, and substring(0,
		// 10) compares only its first ten characters.
		assertEquals(DateUtil.getMonthFirstdayDateStr().substring(0, 10), text(query, R.id.start_time));
		choose(query, R.id.deptment_spinner, "广州天河营业部");
		// With the user id emptied, the page lists the whole department's staff, so 李四 appears
		// with a zero count next to 张三's totals.
		type(query, R.id.userid_edit, "");
		String html = page(query);
		assertTrue(html, html.contains("<td>10001</td><td>张三</td><td>3</td><td>13</td><td>235.50</td><td>23.55</td>"));
		assertTrue(html, html.contains("<td>10003</td><td>李四</td><td>0</td>"));
	}

	@Test
	public void theAssessmentPageShowsTheChosenDepartmentsStaffForTheDates() throws Exception {
		JsonObject delivery = server.find("tasks", "taskcode", "PS20260204");
		delivery.addProperty("taskstate", "已签收");
		delivery.addProperty("updatetime", TimeUtil.getNowTime() + " 15:30:00"); // before 16:00
		JsonObject sign = new JsonObject();
		sign.addProperty("TASKCODE", "PS20260204");
		sign.addProperty("SIGNSTATE", "异常签收");
		server.table("signs").add(sign);
		QAssessmentIndicatorsActivity query = fromQueryMenu(R.id.q_assess_query, QAssessmentIndicatorsActivity.class);
		pick(query, R.id.start_time, 1);
		pick(query, R.id.end_time, 0);
		choose(query, R.id.deptment_spinner, "深圳南山营业部");
		type(query, R.id.userid_edit, "");
		String html = page(query);
		assertTrue(html, html.contains("深圳南山营业部"));
		// 王五's row is for the chosen department; 张三 is in another department and must not appear.
		assertTrue(html, html.contains("<td>10002</td><td>王五</td><td>2</td><td>1</td><td>100%</td><td>1</td><td>0</td>"));
		assertFalse(html, html.contains("张三"));
	}

	@Test
	public void theOlderRoyaltyListStartedDirectlyTotalsTheDriversCommission() {
		completeTasks();
		loginToMenu();
		// This screen is built directly after loginToMenu, not reached from the query sub-menu.
		QRoyaltyIncomeActivity query = Robolectric.buildActivity(QRoyaltyIncomeActivity.class).setup().get();
		pick(query, R.id.enddate, 0);
		click(query, R.id.query);
		QRoyaltyIncomeDetailActivity list = next(query, QRoyaltyIncomeDetailActivity.class);
		assertEquals(3, rows(list, R.id.airlv));
		assertEquals("01 任务类型:1 件数:1 重量:45.50斤 收入:7.55元", texts(row(list, R.id.airlv, 0), R.id.serialnum,
				R.id.goodstype, R.id.number, R.id.weight, R.id.money));
		// The totals agree with 张三's row on the royalty page, 13, 235.5 and 23.55, but the weight
		// is shown here without a trailing zero.
		assertEquals("13 235.5 23.55", texts(list.getWindow().getDecorView(), R.id.q_totalnum, R.id.q_weight, R.id.q_money));
	}
}
