/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): warehouse storage - the goods
 * on a car that are not yet stored (table "storage", isStorage "0"), and storing them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

import static stubs.server.PumaServer.Reply.json;
import static stubs.server.PumaServer.status;
import static stubs.server.PumaServer.str;

class WarehouseApi {

	static void register(PumaServer s) {
		// 待入库货物: COUNT (number of rows) and AMOUNT (sum of payAmount) come before STATUS
		s.api("warehousing/mobile/getstorage", r -> {
			boolean known = s.find("users", "jobNum", r.param("jobnum")) != null && r.param("carnum") != null;
			JsonArray rows = new JsonArray();
			double amount = 0;
			for (JsonObject row : known ? s.all("storage", "carno", r.param("carnum"))
					: Collections.<JsonObject>emptyList()) {
				if ("0".equals(str(row, "isStorage"))) {
					rows.add(row);
					String pay = str(row, "payAmount");
					amount += pay == null || pay.isEmpty() ? 0 : Double.parseDouble(pay);
				}
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("COUNT", String.valueOf(rows.size()));
			reply.addProperty("AMOUNT", String.format("%.2f", amount));
			reply.addProperty("STATUS", known ? "OK" : "BAD_REQUEST");
			if (!known)
				reply.addProperty("REASON", "工号或车牌号错误");
			reply.add("CONTENT", rows);
			return json(reply);
		});

		// 入库: content is [{"ID":".."},..]; marks those rows stored (again on a replay)
		s.api("warehousing/mobile/storage", r -> {
			JsonElement content = r.content();
			int stored = 0;
			for (JsonElement e : content.isJsonArray() ? content.getAsJsonArray() : new JsonArray()) {
				JsonObject row = s.find("storage", "id", str(e.getAsJsonObject(), "ID"));
				if (row != null) {
					row.addProperty("isStorage", "1");
					stored++;
				}
			}
			if (stored == 0)
				return json(status("BAD_REQUEST", "没有可入库的运单"));
			return json(status("OK", "入库成功" + stored + "票"));
		});
	}
}
