/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): queries - the task history of
 * a car, the branches, truck and air prices, contraband, a driver's commission, and the two pages
 * on the page port (commission, assessment) of a department or one of its staff.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.PumaServer.Reply.json;
import static stubs.server.PumaServer.status;
import static stubs.server.PumaServer.str;

class QueryApi {

	static void register(PumaServer s) {
		// 任务查询: the car's (or without a car the driver's) tasks of the group applied for in the
		// range, in every state, with the sign state of their sign record
		s.api("taskinfo/mobile/getTaskinfoByTime", r -> {
			if (s.find("users", "jobNum", r.param("jobnum")) == null)
				return json(status("BAD_REQUEST", "工号不存在"));
			if (day(r.param("starttime")) == null || day(r.param("endtime")) == null)
				return json(status("BAD_REQUEST", "日期错误"));
			List<String> types = "5".equals(r.param("tasktype")) ? List.of("3", "4")
					: "6".equals(r.param("tasktype")) ? List.of("1", "2") : List.of();
			boolean byCar = r.param("carnum") != null;
			JsonArray list = new JsonArray();
			for (JsonObject task : tasks(s, byCar ? "carnum" : "servicecode", byCar ? r.param("carnum") : r.param("jobnum"),
					r.param("starttime"), r.param("endtime")))
				if (types.contains(str(task, "tasktype"))) {
					JsonObject sign = s.find("signs", "TASKCODE", str(task, "taskcode"));
					task.addProperty("signState", sign == null ? "未签收" : str(sign, "SIGNSTATE"));
					list.add(task);
				}
			return json(PumaServer.content(list));
		});

		// 网点
		s.api("deptinfo/mobile/list", r -> json(PumaServer.content(s.table("depts"))));

		// 违禁品
		s.api("query/mobile/contraband", r -> answer(s.table("contrabands"), "没有违禁品信息"));

		// 汽运价格: the lines between the two cities, compared without 市
		s.api("query/mobile/carprice", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject price : s.all("carprices", null, null))
				if (city(str(price, "INITSTAT")).equals(city(r.field("INITSTAT"))) && city(str(price, "TARGET")).equals(city(r.field("TARGET"))))
					list.add(price);
			return answer(list, "无此线路价格");
		});

		// 空运价格: of the product between the two cities, the price in effect on the flight date
		s.api("query/mobile/airprice", r -> {
			Date date = day(r.field("EFFECTIVEDATE"));
			JsonObject latest = null;
			for (JsonObject price : s.all("airprices", "PRODUCTTYPE", r.field("PRODUCTTYPE"))) {
				Date effective = day(str(price, "EFFECTIVEDATE"));
				if (date != null && !effective.after(date) && city(str(price, "INITSTAT")).equals(city(r.field("INITSTAT")))
						&& city(str(price, "TARGET")).equals(city(r.field("TARGET")))
						&& (latest == null || effective.after(day(str(latest, "EFFECTIVEDATE")))))
					latest = price;
			}
			JsonArray list = new JsonArray();
			if (latest != null)
				list.add(latest);
			return answer(list, "无此线路价格");
		});

		// 提成: the driver's completed tasks by day and task type, at the rates of the task type
		s.api("query/mobile/deriver_percent", r -> {
			Map<String, JsonObject> days = new LinkedHashMap<String, JsonObject>();
			for (JsonObject task : done(s, r.field("SERVICECODE"), r.field("STARTTIME"), r.field("ENDTIME"))) {
				String date = str(task, "applydate").substring(0, 10), type = str(task, "tasktype");
				JsonObject sum = days.get(date + type);
				if (sum == null) {
					days.put(date + type, sum = new JsonObject());
					sum.addProperty("taskdate", date);
					sum.addProperty("tasktype", type);
					sum.addProperty("carno", str(task, "carnum"));
					sum.addProperty("servicename", str(task, "servicename"));
					sum.addProperty("servicecode", str(task, "servicecode"));
				}
				add(sum, "ddnumcount", 1, "%.0f");
				add(sum, "cargocount", number(task, "cargocount"), "%.0f");
				add(sum, "cargoweight", number(task, "cargoweight"), "%.2f");
				add(sum, "cargovolume", number(task, "cargovolume"), "%.2f");
				add(sum, "commision", commission(s, task), "%.2f");
			}
			JsonArray list = new JsonArray();
			days.values().forEach(list::add);
			return answer(list, "没有提成数据");
		});

		// 提成收入 (page): per staff member of the department (or the one job number), the tasks
		// completed in the range and their commission
		s.route("/pnp/ServiceCommissionServlet.do", r -> page(s, r, "提成收入",
				new String[] { "工号", "姓名", "完成票数", "件数", "重量", "提成(元)" }, (done, all) -> {
					double count = 0, weight = 0, money = 0;
					for (JsonObject task : done) {
						count += number(task, "cargocount");
						weight += number(task, "cargoweight");
						money += commission(s, task);
					}
					return new Object[] { done.size(), (int) count, String.format("%.2f", weight), String.format("%.2f", money) };
				}));

		// 考核指标 (page): per staff member, the tasks of the range, those completed, those done by
		// their booked end, abnormal signs and cancellations
		s.route("/pnp/ServiceAssessServlet.do", r -> page(s, r, "考核指标",
				new String[] { "工号", "姓名", "任务数", "完成数", "准时率", "异常签收", "取消数" }, (done, all) -> {
					int onTime = 0, abnormal = 0, cancelled = 0;
					for (JsonObject task : done)
						if (str(task, "updatetime") != null && str(task, "updatetime").compareTo(str(task, "bookendtime")) <= 0)
							onTime++;
					for (JsonObject task : all) {
						JsonObject sign = s.find("signs", "TASKCODE", str(task, "taskcode"));
						abnormal += sign != null && "异常签收".equals(str(sign, "SIGNSTATE")) ? 1 : 0;
						cancelled += "任务取消".equals(str(task, "taskstate")) ? 1 : 0;
					}
					return new Object[] { all.size(), done.size(), done.isEmpty() ? "-" : onTime * 100 / done.size() + "%", abnormal, cancelled };
				}));
	}

	/** The figures of a staff member's row, from their completed tasks and all their tasks. */
	interface Figures {
		Object[] of(List<JsonObject> done, List<JsonObject> all);
	}

	/**
	 * A page for the dates, department and job number in the request's query (the app encodes the
	 * whole query): a table with one row per staff member.
	 */
	static PumaServer.Reply page(PumaServer s, PumaServer.Request r, String title, String[] heads, Figures figures) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : URLDecoder.decode(r.rawQuery == null ? "" : r.rawQuery, StandardCharsets.UTF_8).split("&"))
			if (pair.indexOf('=') > 0)
				query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>");
		JsonObject params = null;
		try {
			params = JsonParser.parseString(query.get("content")).getAsJsonObject().getAsJsonObject("PARAMS");
		} catch (RuntimeException e) {
			// 参数错误, below
		}
		JsonObject dept = params == null ? null : s.find("depts", "deptId", str(params, "DEPTID"));
		String start = params == null ? null : str(params, "STARTDATE"), end = params == null ? null : str(params, "ENDDATE");
		if (dept == null || day(start) == null || day(end) == null)
			return PumaServer.Reply.html(html.append("<p>参数错误</p></body></html>").toString());
		html.append("<h3>").append(title).append(" ").append(start, 0, 10).append(" 至 ").append(end, 0, 10)
				.append("</h3><p>").append(str(dept, "deptName")).append("</p><table border=\"1\"><tr>");
		for (String head : heads)
			html.append("<th>").append(head).append("</th>");
		html.append("</tr>");
		String jobnum = str(params, "JONNUM") == null || str(params, "JONNUM").isEmpty() ? null : str(params, "JONNUM");
		int rows = 0;
		for (JsonObject user : s.all("users", "deptId", str(dept, "deptId"))) {
			if (jobnum != null && !jobnum.equals(str(user, "jobNum")))
				continue;
			List<JsonObject> all = tasks(s, "servicecode", str(user, "jobNum"), start, end);
			html.append("<tr><td>").append(str(user, "jobNum")).append("</td><td>").append(str(user, "psnName")).append("</td>");
			for (Object figure : figures.of(done(s, str(user, "jobNum"), start, end), all))
				html.append("<td>").append(figure).append("</td>");
			html.append("</tr>");
			rows++;
		}
		if (rows == 0)
			html.append("<tr><td colspan=\"").append(heads.length).append("\">没有数据</td></tr>");
		return PumaServer.Reply.html(html.append("</table></body></html>").toString());
	}

	/** The tasks whose field is value (a car's, a driver's) applied for between the two days. */
	static List<JsonObject> tasks(PumaServer s, String field, String value, String start, String end) {
		List<JsonObject> tasks = new ArrayList<JsonObject>();
		Date from = day(start), to = day(end);
		for (JsonObject row : s.all("tasks", field, value == null ? "" : value)) {
			JsonObject task = PickupApi.today(row);
			Date applied = day(str(task, "applydate"));
			if (from != null && to != null && applied != null && !applied.before(from) && !applied.after(to))
				tasks.add(task);
		}
		return tasks;
	}

	/** The driver's tasks of the days that are completed (a pickup completed, a delivery signed). */
	static List<JsonObject> done(PumaServer s, String jobnum, String start, String end) {
		List<JsonObject> done = new ArrayList<JsonObject>();
		for (JsonObject task : tasks(s, "servicecode", jobnum, start, end))
			if (List.of("已完成", "已签收").contains(str(task, "taskstate")))
				done.add(task);
		return done;
	}

	/** The commission of a completed task: the rate per task and per kilogram of its task type. */
	static double commission(PumaServer s, JsonObject task) {
		JsonObject rate = s.find("rates", "tasktype", str(task, "tasktype"));
		return rate == null ? 0 : number(rate, "perticket") + number(rate, "perkg") * number(task, "cargoweight");
	}

	/** {"REASON":"成功","RESPONSEPARAMS":list}, or the reason when the list is empty. */
	static PumaServer.Reply answer(JsonArray list, String none) {
		JsonObject reply = new JsonObject();
		reply.addProperty("REASON", list.isEmpty() ? none : "成功");
		if (!list.isEmpty())
			reply.add("RESPONSEPARAMS", list);
		return json(reply);
	}

	static void add(JsonObject sum, String field, double value, String format) {
		sum.addProperty(field, String.format(format, number(sum, field) + value));
	}

	static double number(JsonObject row, String field) {
		try {
			return Double.parseDouble(str(row, field));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A city's name without 市, as the app sends the start. */
	static String city(String name) {
		return name == null ? "" : name.replace("市", "").trim();
	}

	/** The day of a date or time (yyyy-MM-dd, yyyy-M-d, with or without a time), or null. */
	static Date day(String text) {
		try {
			return text == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
