/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): tasks and pickups - the car's
 * task list, task state changes, cancel reasons, exception types and feedback, the transfer bills
 * of a department and scan-loading them. Times in the data may hold {today}, filled in with the
 * date of the answer.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubs.server.PumaServer.Reply.json;
import static stubs.server.PumaServer.result;
import static stubs.server.PumaServer.status;
import static stubs.server.PumaServer.str;

class PickupApi {

	static void register(PumaServer s) {
		// 任务列表: the car's tasks of the group, "6" pickup (types 1, 2) or "5" delivery (3, 4);
		// a signed or completed delivery has left the list
		s.api("taskinfo/mobile/taskinfo", r -> {
			boolean send = "5".equals(r.param("tasktype"));
			List<String> types = send ? Arrays.asList("3", "4") : "6".equals(r.param("tasktype")) ? Arrays.asList("1", "2") : List.of();
			if (s.find("users", "jobNum", r.param("jobnum")) == null)
				return json(status("BAD_REQUEST", "工号不存在"));
			List<JsonObject> tasks = new ArrayList<JsonObject>();
			for (JsonObject task : s.all("tasks", "carnum", r.param("carnum") == null ? "" : r.param("carnum")))
				if (types.contains(str(task, "tasktype")) && !(send && Arrays.asList("已签收", "已完成").contains(str(task, "taskstate"))))
					tasks.add(today(task));
			// 接货按类型和预约时间，送货按顺序
			tasks.sort(send ? Comparator.comparing((JsonObject t) -> String.valueOf(str(t, "orderby")))
					: Comparator.comparing((JsonObject t) -> str(t, "tasktype")).thenComparing(t -> str(t, "bookstarttime")));
			JsonArray list = new JsonArray();
			tasks.forEach(list::add);
			return json(PumaServer.content(list));
		});

		// 任务状态: the verb the app sends moves the task to its state
		s.api("taskinfo/mobile/taskstate", r -> {
			JsonObject task = s.find("tasks", "taskcode", r.field("TASKCODE"));
			if (s.find("users", "jobNum", r.field("JOBNUM")) == null)
				return json(status("BAD_REQUEST", "工号不存在"));
			if (task == null)
				return json(status("BAD_REQUEST", "任务不存在"));
			String verb = r.field("TASKSTATE"), state = str(task, "taskstate");
			boolean send = "3".equals(str(task, "tasktype")) || "4".equals(str(task, "tasktype"));
			String next = verb == null ? null : Map.of("受理", "待开始", "开始", send ? "待到达" : "已开始",
					"到达", send ? "待签收" : "已到达", "已完成", "已完成", "暂停", "暂停", "取消", "任务取消", "已签收", "已签收").get(verb);
			if ("恢复".equals(verb))
				next = !"暂停".equals(state) ? state : str(task, "statetmp") != null ? str(task, "statetmp") : send ? "待开始" : "待回复";
			if (next == null)
				return json(status("BAD_REQUEST", "未知的任务状态"));
			if ("暂停".equals(next) && !"暂停".equals(state))
				task.addProperty("statetmp", state);
			if ("任务取消".equals(next))
				task.addProperty("remark", r.field("REMARK"));
			if ("已完成".equals(next) && !"已完成".equals(state) && !send)
				storage(s, task, null, r.field("JOBNUM"));
			task.addProperty("taskstate", next);
			task.addProperty("updator", r.field("JOBNUM"));
			task.addProperty("updatetime", r.field("OPERATETIME"));
			return json(status("OK"));
		});

		// 取消原因
		s.api("cancelreason/mobile/list", r -> s.find("users", "jobNum", r.param("jobnum")) == null
				? json(status("BAD_REQUEST", "工号不存在")) : json(PumaServer.content(s.table("cancelreasons"))));

		// 异常类型: a bare array
		s.api("exceptiontype/list", r -> json(s.table("exceptiontypes")));

		// 异常反馈: recorded once; a cancellation makes sure the task is cancelled
		s.api("feedback/mobile/feedbackException", r -> {
			if (s.find("users", "jobNum", r.field("JOBNUM")) == null)
				return json(result("2001", "访问权限错误"));
			if (r.field("EXCETYPE") == null || r.field("EXCENAME") == null)
				return json(result("4001", "参数错误"));
			JsonObject feedback = r.content().getAsJsonObject().deepCopy();
			feedback.remove("id");
			if (!s.table("feedbacks").contains(feedback))
				s.table("feedbacks").add(feedback);
			JsonObject task = s.find("tasks", "taskcode", r.field("TASKNO"));
			if ("任务取消".equals(r.field("EXCETYPE")) && task != null) {
				task.addProperty("taskstate", "任务取消");
				task.addProperty("remark", r.field("REMARK"));
			}
			return json(result("1000", "成功"));
		});

		// 交接单: the department's transfer bills not loaded yet
		s.api("query/mobile/transferno", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject bill : s.all("transfers", "DEPT", r.field("CREATORDEPT")))
				if (r.field("CREATORDEPT") != null && str(bill, "CARNUM") == null)
					list.add(today(bill));
			JsonObject reply = status("OK");
			reply.add("RESPONSEPARAMS", list);
			return json(reply);
		});

		// 扫货装车: the bills go onto the car, repeats are reported, the task completes
		s.api("taskinfo/mobile/scan_load", r -> {
			JsonObject task = s.find("tasks", "taskcode", r.field("TASKID"));
			if (task == null || r.field("RELAYBILLID") == null)
				return json(status("BAD_REQUEST", "任务不存在"));
			List<String> repeats = new ArrayList<String>();
			List<JsonObject> loaded = new ArrayList<JsonObject>();
			for (String id : r.field("RELAYBILLID").split("\\^")) {
				JsonObject bill = s.find("transfers", "RELAYBILLID", id);
				if (bill == null)
					return json(status("BAD_REQUEST", "交接单" + id + "不存在"));
				if (str(bill, "CARNUM") != null)
					repeats.add("交接单" + id + "已装车");
				else
					loaded.add(bill);
			}
			JsonObject reply = status(loaded.isEmpty() ? "BAD_REQUEST" : "OK");
			if (!repeats.isEmpty())
				reply.addProperty("REPEAT", String.join("，", repeats));
			for (JsonObject bill : loaded) {
				bill.addProperty("CARNUM", r.field("CARNUM"));
				bill.addProperty("TASKID", r.field("TASKID"));
				storage(s, task, bill, r.field("JOBNUM"));
			}
			if (!loaded.isEmpty())
				task.addProperty("taskstate", "已完成");
			return json(reply);
		});
	}

	/** 入库单: the row a completed pickup (or one bill of it) leaves for the warehouse */
	static void storage(PumaServer s, JsonObject task, JsonObject bill, String jobnum) {
		JsonObject row = new JsonObject();
		row.addProperty("id", s.nextId("storage", "id"));
		row.addProperty("ddmun", bill != null ? str(bill, "RELAYBILLID") : str(task, "orderid"));
		row.addProperty("targetDeptId", str(task, "deptid"));
		row.addProperty("carno", str(task, "carnum"));
		row.addProperty("serviceName", str(task, "servicename"));
		row.addProperty("taskType", str(task, "tasktype"));
		row.addProperty("operateState", "已完成");
		row.addProperty("cargoCount", bill != null ? str(bill, "PKGCOUNTSUM") : str(task, "cargocount"));
		row.addProperty("cargoWeight", bill != null ? str(bill, "WEIGHTSUM") : str(task, "cargoweight"));
		row.addProperty("cargoVolume", bill != null ? str(bill, "VOLUMESUM") : str(task, "cargovolume"));
		row.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		row.addProperty("deptId", str(task, "deptid"));
		row.addProperty("isStorage", "0");
		row.addProperty("relaybillid", bill != null ? str(bill, "RELAYBILLID") : "");
		row.addProperty("payAmount", bill != null ? "0" : str(task, "totalprice"));
		row.addProperty("updaTor", jobnum);
		row.addProperty("taskCode", str(task, "taskcode"));
		row.addProperty("signbilltype", str(task, "billtype") != null ? str(task, "billtype") : "");
		s.table("storage").add(row);
	}

	/** A copy of the row with {today} replaced by today's date. */
	static JsonObject today(JsonObject row) {
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> e : row.entrySet())
			copy.add(e.getKey(), e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()
					? new JsonPrimitive(e.getValue().getAsString().replace("{today}", date)) : e.getValue());
		return copy;
	}
}
