/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): the other menu and the
 * messages - the password change (table "users"), the freight of a line (table "carprices", one
 * row per line: the cities INITSTAT and TARGET, the transport type LINETYPE, the rates WEIGHTRATE
 * and VOLUMERATE and the least charge MINAPACK), and each user's messages (table "messages", one
 * row per message and recipient jobNum, state "0" unread and "1" read), paged newest first.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubs.server.PumaServer.Reply.json;
import static stubs.server.PumaServer.result;
import static stubs.server.PumaServer.status;
import static stubs.server.PumaServer.str;

class OtherApi {
	/** Messages on a page. */
	static final int PAGE = 4;

	static void register(PumaServer s) {
		// 修改密码: the old password checked, the new one stored (a failure must not say OK)
		s.api("loginuser/mobile/resetpassword", r -> {
			JsonObject user = s.find("users", "jobNum", r.field("JOBNUM"));
			if (user == null || !str(user, "passWord").equals(r.field("OLDPASSWORD")) || r.field("NEWPASSWORD") == null)
				return json(status("FAIL", "原密码错误"));
			user.addProperty("passWord", r.field("NEWPASSWORD"));
			return json(status("OK", "修改成功"));
		});

		// 运费计算: the line of the two cities (市 left out) and the transport type, its rates applied
		s.api("query/mobile/carpriceCount", r -> {
			JsonObject line = null;
			for (JsonObject row : s.all("carprices", "LINETYPE", r.field("LINETYPE")))
				if (city(str(row, "INITSTAT")).equals(city(r.field("INITSTAT")))
						&& city(str(row, "TARGET")).equals(city(r.field("TARGET"))))
					line = row;
			JsonObject reply = new JsonObject();
			if (line == null || s.find("users", "jobNum", r.field("JOBNUM")) == null) {
				reply.addProperty("REASON", "无此线路价格");
				return json(reply);
			}
			reply = line.deepCopy();
			double freight = Math.max(Math.max(number(r.field("WEIGHT")) * number(str(line, "WEIGHTRATE")),
					number(r.field("VOLUME")) * number(str(line, "VOLUMERATE"))), number(str(line, "MINAPACK")));
			reply.addProperty("RESULT", String.format(Locale.ROOT, "%.2f", freight));
			reply.addProperty("REASON", "成功");
			return json(reply);
		});

		// 消息: page n (the path's end) of the user's messages in the state asked for, newest first
		s.api("messagestate/mobile/", r -> {
			int page = Integer.parseInt(r.rest);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject row : s.all("messages", "jobNum", r.param("jobnum")))
				if (r.param("jobnum") != null && (r.param("state") == null || r.param("state").equals(str(row, "state"))))
					rows.add(row);
			rows.sort(Comparator.comparing((JsonObject row) -> str(row, "sendTime")).reversed());
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(rows.size(), page * PAGE); i++)
				list.add(rows.get(i));
			JsonObject reply = new JsonObject();
			reply.addProperty("total", rows.size());
			reply.addProperty("hasNext", page * PAGE < rows.size());
			reply.addProperty("pageNumber", page);
			reply.add("list", list);
			return json(reply);
		});

		// 消息处理: the state of the user's message ID
		s.api("messagestate/mobile/messageStateUpdate", r -> {
			JsonObject message = null;
			for (JsonObject row : s.all("messages", "msgId", r.field("ID")))
				if (str(row, "jobNum").equals(r.field("JOBNUM")))
					message = row;
			String state = r.field("STATE");
			boolean done = message != null && ("0".equals(state) || "1".equals(state));
			if (done)
				message.addProperty("state", state);
			return json(done ? result("1000", "成功") : result("4001", "没有该消息"));
		});
	}

	/** A city's name without 市. */
	private static String city(String name) {
		return name == null ? "" : name.replace("市", "");
	}

	private static double number(String text) {
		return text == null ? 0 : Double.parseDouble(text);
	}
}
