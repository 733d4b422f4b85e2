/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): delivery -
 * signing a delivery task, the report of a signing far from the task's position and the check of
 * a waybill's pickup code.
 */
package stubs.server;

import com.google.gson.JsonObject;

import static stubs.server.PumaServer.Reply.json;
import static stubs.server.PumaServer.result;
import static stubs.server.PumaServer.status;
import static stubs.server.PumaServer.str;

class DeliveryApi {

	static void register(PumaServer s) {
		// 签收: a sign record; the task becomes 已签收 with its sign state; a repeat changes nothing
		s.api("signinfo/mobile/sign", r -> {
			JsonObject task = s.find("tasks", "taskcode", r.field("TASKCODE"));
			if (s.find("users", "jobNum", r.field("JOBNUM")) == null)
				return json(status("BAD_REQUEST", "工号不存在"));
			if (task == null || !"3".equals(str(task, "tasktype")))
				return json(status("BAD_REQUEST", "送货任务不存在"));
			if (s.find("signs", "TASKCODE", r.field("TASKCODE")) != null) {
				JsonObject reply = status("OK");
				reply.addProperty("REPEAT", "已签收");
				return json(reply);
			}
			if ("任务取消".equals(str(task, "taskstate")))
				return json(status("BAD_REQUEST", "任务已取消"));
			JsonObject sign = r.content().getAsJsonObject().deepCopy();
			s.table("signs").add(sign);
			task.addProperty("taskstate", "已签收");
			task.addProperty("signState", r.field("SIGNSTATE"));
			task.addProperty("updator", r.field("JOBNUM"));
			task.addProperty("updatetime", r.field("UPDATETIME"));
			return json(status("OK"));
		});

		// 签收位置异常: recorded with the sign record of the task
		s.api("singposition/mobile/singPositionException", r -> {
			if (s.find("users", "jobNum", r.field("JOBNUM")) == null)
				return json(result("2001", "访问权限错误"));
			JsonObject exception = r.content().getAsJsonObject().deepCopy();
			exception.remove("id");
			if (!s.table("signpositions").contains(exception))
				s.table("signpositions").add(exception);
			return json(result("1000", "成功"));
		});

		// 提货密码: compared with the waybill's stored code; the answer's RESPONSEPARAMS is JSON text
		s.api("query/mobile/pickupIdentify", r -> {
			JsonObject code = s.find("pickupcodes", "WAYBILLID", r.field("WAYBILLID"));
			if (s.find("users", "jobNum", r.field("JOBNUM")) == null || code == null)
				return json(result("4001", code == null ? "运单不存在" : "工号不存在"));
			JsonObject identified = new JsonObject();
			identified.addProperty("RETURNRESULT", str(code, "IDENTIFYCODE").equals(r.field("IDENTIFYCODE")) ? "验证通过" : "提货密码错误");
			JsonObject reply = result("1000", "成功");
			reply.addProperty("RESPONSEPARAMS", identified.toString());
			return json(reply);
		});
	}
}
