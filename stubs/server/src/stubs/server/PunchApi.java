/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): vehicle punch - a punch is
 * stored in table "punches"; the search gives the car's latest punch, or its punches in a range.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static stubs.server.PumaServer.Reply.json;
import static stubs.server.PumaServer.status;
import static stubs.server.PumaServer.str;

class PunchApi {

	static void register(PumaServer s) {
		// 车辆打卡
		s.api("punch/mobile/car_punch", r -> {
			String carState = r.field("CARSTATE"), punchState = r.field("PUNCHSTATE"), time = r.field("PUNCHTIME");
			if (s.find("users", "jobNum", r.field("JOBNUM")) == null)
				return json(status("BAD_REQUEST", "工号不存在"));
			if (!String.valueOf(carState).matches("[1-5]") || !String.valueOf(punchState).matches("[12]")
					|| parse(time) == null)
				return json(status("BAD_REQUEST", "打卡代号或时间错误"));
			JsonObject row = new JsonObject();
			row.addProperty("id", s.nextId("punches", "id"));
			if (r.field("CARNO") != null)
				row.addProperty("carno", r.field("CARNO"));
			row.addProperty("servicename", r.field("SERVICENAME"));
			row.addProperty("servicecode", r.field("SERVICECODE"));
			row.addProperty("carstate", carState);
			row.addProperty("punchstate", punchState);
			row.addProperty("punchtime", time);
			s.table("punches").add(row);
			return json(status("OK", "打卡成功"));
		});

		// 打卡查询: the car's punches (the driver's when no car is given) in time order; without a
		// range the latest one flat at the top level, with a range the list in CONTENT
		s.api("punch/mobile/car_punch_search", r -> {
			if (s.find("users", "jobNum", r.param("jobnum")) == null)
				return json(status("BAD_REQUEST", "工号不存在"));
			List<JsonObject> rows = r.param("carnum") != null ? s.all("punches", "carno", r.param("carnum"))
					: s.all("punches", "servicecode", r.param("jobnum"));
			rows.sort(Comparator.comparing(row -> parse(str(row, "punchtime"))));
			if (r.param("starttime") == null || r.param("endtime") == null) {
				JsonObject latest = rows.isEmpty() ? new JsonObject() : rows.get(rows.size() - 1).deepCopy();
				latest.addProperty("STATUS", "OK");
				return json(latest);
			}
			Date start = parse(r.param("starttime")), end = parse(r.param("endtime"));
			if (start == null || end == null)
				return json(status("BAD_REQUEST", "时间格式错误"));
			JsonArray list = new JsonArray();
			for (JsonObject row : rows) {
				Date time = parse(str(row, "punchtime"));
				if (!time.before(start) && !time.after(end))
					list.add(row);
			}
			return json(PumaServer.content(list));
		});
	}

	/** yyyy-MM-dd HH:mm:ss, also without leading zeros (the app's date picker); null if not a time */
	static Date parse(String time) {
		try {
			return time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
