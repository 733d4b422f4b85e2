/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): the start path -
 * control switches, update check with its release file, and login.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import static stubs.server.PumaServer.str;

class StartApi {

	static void register(PumaServer s) {
		// 基础数据开关: a bare array of every switch
		s.api("controlswitch/list", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.table("switches")) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				row.addProperty("switchValue", s.local(str(row, "switchValue")));
				list.add(row);
			}
			return PumaServer.Reply.json(list);
		});

		// 版本检查: the release of the app with the highest versionCode
		s.api("update/mobile/check", r -> {
			JsonObject latest = null;
			for (JsonObject row : s.all("releases", "name", r.param("name"))) {
				if (latest == null || row.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt())
					latest = row;
			}
			if (latest == null)
				return PumaServer.Reply.json(PumaServer.status("NOT_FOUND", "没有可用的版本"));
			JsonObject update = new JsonObject();
			update.addProperty("version", str(latest, "version"));
			update.addProperty("versionCode", str(latest, "versionCode"));
			update.addProperty("name", str(latest, "file"));
			update.addProperty("address", s.base() + "/files/" + str(latest, "file"));
			JsonObject reply = PumaServer.status("OK");
			reply.add("UPDATE", update);
			return PumaServer.Reply.json(reply);
		});

		// 版本文件
		s.route("/files/", r -> {
			File file = new File(s.dataFile.getParentFile(), "files/" + new File(r.rest).getName());
			if (!file.isFile())
				return new PumaServer.Reply(404, "text/plain", new byte[0]);
			return new PumaServer.Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
		});

		// 登录: job number and password, the profile with its department's name
		s.api("loginuser/mobile/login", r -> {
			JsonObject user = s.find("users", "jobNum", r.param("jobnum"));
			if (user == null || !str(user, "passWord").equals(r.param("password")))
				return PumaServer.Reply.json(PumaServer.status("BAD_REQUEST", "工号或密码错误"));
			JsonObject reply = user.deepCopy();
			reply.remove("passWord");
			reply.addProperty("STATUS", "OK");
			reply.addProperty("REASON", "成功");
			JsonObject dept = s.find("depts", "deptId", str(user, "deptId"));
			if (dept != null)
				reply.addProperty("DEPTNAME", str(dept, "deptName"));
			return PumaServer.Reply.json(reply);
		});
	}
}
