/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): waybills - checking that a
 * number is free, the on-site waybill with its photo and the waybill form (table "waybills", one
 * row per waybill number "waybill"), the photo re-take, the lists the form offers (transport and
 * payment types, the area tree, the destination branches), and the photo service: the SOAP
 * uploadFile call at the address of the switch 图片上传接口地址, which checks the signature with
 * the key of the switch 图片上传密钥 and keeps the photo in a temporary folder served under /photos/.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import static stubs.server.PumaServer.Reply.json;
import static stubs.server.PumaServer.result;
import static stubs.server.PumaServer.status;
import static stubs.server.PumaServer.str;

class WaybillApi {
	/** The waybill row's fields and the keys the form (makeOrder) sends them under. */
	private static final String[][] ORDER = { { "waybill", "DDNUM" }, { "orderId", "ORDERID" },
			{ "taskcode", "TASKCODE" }, { "pkgcount", "CARGOCOUNT" }, { "weight", "CARGOWEIGHT" },
			{ "volume", "CARGOVOLUME" }, { "conveyance", "CONVEYANCE" }, { "deliverymode", "DELIVERYMODE" },
			{ "billtype", "SIGNBILLTYPE" }, { "desprovince", "DESPROVINCE" }, { "descity", "DESCITY" },
			{ "desarea", "DESAREA" }, { "consignaddr", "CONSIGNADDR" }, { "consigntel", "CONSIGNTEL" },
			{ "payment", "PAYMENT" }, { "totalprice", "TOTALPRICE" }, { "freightcost", "FREIGHTCOST" },
			{ "deliveryprice", "DELIVERYPRICE" }, { "insuredamount", "INSUREDAMOUNT" },
			{ "othercost", "OTHERCOST" }, { "servicefee", "SERVICEFEE" }, { "operdeptid", "DEPARTID" },
			{ "aimdeptid", "AIMDEPTID" }, { "carnum", "CARNO" }, { "jobnum", "JOBNUM" }, { "operator", "DOCCLERK" } };
	/** The same for the on-site waybill with its photo (makeOrderPicture). */
	private static final String[][] PICTURE = { { "waybill", "WAYBILL" }, { "orderId", "ORDER" },
			{ "taskcode", "TASKID" }, { "pkgcount", "PKGCOUNT" }, { "printPkgcount", "PRINTPKGCOUNT" },
			{ "picAddList", "PICADDLIST" }, { "carnum", "CARNUM" }, { "jobnum", "JOBNUM" },
			{ "operator", "OPERATOR" }, { "operdeptid", "OPERDEPTID" } };
	/** What searchByWaybill answers of a waybill. */
	private static final String[] PHOTO = { "orderId", "waybill", "pkgcount", "picAddList", "operator",
			"operdeptid", "printPkgcount", "carnum", "jobnum", "patch" };

	private static File photos;

	static void register(PumaServer s) {
		s.api("transtype/mobile/list", r -> json(PumaServer.content(s.table("transtypes"))));
		s.api("paymentinfo/mobile/list", r -> json(PumaServer.content(s.table("payments"))));
		s.api("areainfo/mobile/list", r -> json(PumaServer.content(s.table("areas"))));

		// 运单查询: a waybill by its number (or order number), with what its task and branches tell
		s.api("barcode/mobile/query_waybill", r -> {
			String number = r.field("WAYBILLID");
			JsonObject waybill = s.find("waybills", "waybill", number);
			if (waybill == null)
				waybill = s.find("waybills", "orderId", number);
			if (waybill == null || s.find("users", "jobNum", r.field("JOBNUM")) == null)
				return json(status("NOT_FOUND", "没有该运单信息"));
			JsonObject task = s.find("tasks", "taskcode", str(waybill, "taskcode"));
			JsonObject from = s.find("depts", "deptId", str(waybill, "operdeptid"));
			JsonObject to = s.find("depts", "deptId", str(waybill, "aimdeptid"));
			boolean signed = false;
			for (JsonObject delivery : s.all("tasks", "ddnum", str(waybill, "waybill")))
				signed |= "已签收".equals(str(delivery, "taskstate"));
			String[][] fields = { { "WAYBILLID", str(waybill, "waybill") },
					{ "PKGCOUNT", or(waybill, "pkgcount", task, "cargocount") },
					{ "ACCOUNTWEIGHT", or(waybill, "weight", task, "cargoweight") },
					{ "VOLUME", or(waybill, "volume", task, "cargovolume") },
					{ "PAYMENTWAY", or(waybill, "payment", task, "payment") },
					{ "SUMMONEY", or(waybill, "totalprice", task, "totalprice") },
					{ "TSPTWAY", or(waybill, "conveyance", task, "conveyance") },
					{ "PICKUPWAY", or(waybill, "deliverymode", task, "deliverymode") },
					{ "DESTINATION", or(waybill, "descity", task, "descity") },
					{ "INITSTAT", str(from, "cityName") }, { "GETGNET", str(to, "deptName") },
					{ "LABELNAME", str(to, "deptName") }, { "RECEIVER", str(task, "consignee") },
					{ "RECEIVETEL", str(task, "consigneetel") }, { "RECEIVEMOBILE", str(task, "consigneephone") },
					{ "REQUIREMENT", str(task, "otherreq") }, { "GOODSTATE", signed ? "已签收" : "已开单" } };
			JsonObject info = new JsonObject();
			for (String[] field : fields)
				if (field[1] != null)
					info.addProperty(field[0], field[1]);
			JsonArray list = new JsonArray();
			list.add(info);
			JsonObject reply = status("OK");
			reply.add("RESPONSEPARAMS", list);
			return json(reply);
		});

		// 运单号检查: OK when no waybill has the number yet
		s.api("barcode/mobile/manufact_waybill", r -> {
			if (s.find("users", "jobNum", r.field("JOBNUM")) == null)
				return json(status("BAD_REQUEST", "工号不存在"));
			if (r.field("WAYBILLID") == null)
				return json(status("BAD_REQUEST", "运单号不能为空"));
			return json(s.find("waybills", "waybill", r.field("WAYBILLID")) == null ? status("OK")
					: status("USED", "运单号已使用"));
		});

		// 现场制单: the form (a Prompt) or, with action PHONE_SITE_WAYBILL_ACTION, the waybill with its photo
		s.api("waybillphoto/mobile/siteWaybill", r -> {
			boolean picture = "PHONE_SITE_WAYBILL_ACTION".equals(r.param("action"));
			String number = r.field(picture ? "WAYBILL" : "DDNUM");
			JsonObject task = s.find("tasks", "taskcode", r.field(picture ? "TASKID" : "TASKCODE"));
			String fault = s.find("users", "jobNum", r.field("JOBNUM")) == null ? "工号不存在"
					: number == null ? "运单号不能为空" : !picture && task == null ? "任务不存在"
					: !picture && s.find("waybills", "waybill", number) != null ? "运单号已存在" : null;
			if (!picture) {
				if (fault != null)
					return json(status("BAD_REQUEST", fault));
				s.table("waybills").add(fill(new JsonObject(), r, ORDER));
				task.addProperty("ddnum", number);
				return json(status("OK", "制单成功"));
			}
			if (fault != null)
				return json(result("4001", fault));
			JsonObject reply = result("1000", "成功");
			JsonObject waybill = s.find("waybills", "waybill", number);
			if (waybill == null)
				s.table("waybills").add(waybill = new JsonObject());
			fill(waybill, r, PICTURE);
			if (task != null && !"已完成".equals(str(task, "taskstate"))) {
				PickupApi.storage(s, task, null, r.field("JOBNUM"));
				task.addProperty("taskstate", "已完成");
				task.addProperty("ddnum", number);
			}
			reply.addProperty("TASKUPDATE", task != null ? "状态更新成功" : "任务不存在");
			return json(reply);
		});

		// 运单补拍: the new photo of a waybill
		s.api("waybillphoto/mobile/waybillReshoot", r -> {
			JsonObject waybill = s.find("waybills", "waybill", r.field("WAYBILL"));
			String fault = s.find("users", "jobNum", r.field("JOBNUM")) == null ? "工号不存在"
					: waybill == null ? "运单不存在" : r.field("PICADDLIST") == null ? "没有图片地址" : null;
			if (fault != null)
				return json(result("4001", fault));
			waybill.addProperty("patch", r.field("PICADDLIST"));
			return json(result("1000", "成功"));
		});

		// 运单拍照信息
		s.api("waybillphoto/mobile/searchByWaybill", r -> {
			JsonObject waybill = s.find("waybills", "waybill", r.param("waybill"));
			if (waybill == null || s.find("users", "jobNum", r.param("jobnum")) == null)
				return json(status("NOT_FOUND", "运单不存在"));
			JsonObject info = new JsonObject();
			info.addProperty("id", s.table("waybills").asList().indexOf(waybill) + 1);
			for (String key : PHOTO)
				if (str(waybill, key) != null)
					info.addProperty(key, str(waybill, key));
			JsonObject reply = status("OK");
			reply.add("CONTENT", info);
			return json(reply);
		});

		// 目的网点: the branches of the district (else of the city, else of the province), nearest first
		s.api("query/mobile/manufact_bill", r -> {
			String[] place = { r.field("PROVINCE"), r.field("CITY"), r.field("AREA") };
			String[] columns = { "provName", "cityName", "localName" };
			List<JsonObject> depts = new ArrayList<JsonObject>();
			for (int level = 3; level > 0 && depts.isEmpty(); level--) {
				for (JsonObject dept : s.all("depts", null, null)) {
					boolean match = true;
					for (int i = 0; i < level; i++)
						match &= place[i] != null && place[i].equals(str(dept, columns[i]));
					if (match)
						depts.add(dept);
				}
			}
			JsonObject centre = null;
			for (int i = 2; i >= 0 && centre == null; i--)
				centre = s.find("areas", "placeName", place[i]);
			List<JsonObject> shops = new ArrayList<JsonObject>();
			for (JsonObject dept : depts) {
				JsonObject shop = new JsonObject();
				shop.addProperty("DEPTNAME", str(dept, "deptName"));
				shop.addProperty("DISTANCE", centre == null ? 0 : metres(centre, dept));
				shop.addProperty("LATITUDE", str(dept, "latiTude"));
				shop.addProperty("LONGITUDE", str(dept, "longiTude"));
				shop.addProperty("DEPTID", str(dept, "deptId"));
				shops.add(shop);
			}
			shops.sort(Comparator.comparingInt(shop -> shop.get("DISTANCE").getAsInt()));
			JsonArray list = new JsonArray();
			shops.forEach(list::add);
			JsonObject reply = status("OK");
			reply.add("RESPONSEPARAMS", list);
			return json(reply);
		});

		// 图片上传 (SOAP): the answer is "1,<url>" or "0,<reason>"
		s.route("/services/TransmissionService", r -> {
			Document call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(r.body));
			String clearText = text(call, "clearText"), secret = text(call, "secret"), fileName = text(call, "fileName");
			JsonObject key = s.find("switches", "switchName", "图片上传密钥");
			String answer;
			byte[] photo = null;
			try {
				photo = Base64.getDecoder().decode(text(call, "fileByteBuf").replaceAll("\\s", ""));
			} catch (RuntimeException e) {
				// 不是一个完整的Base64串
			}
			if (clearText == null || key == null || !md5(clearText + str(key, "switchValue")).equals(secret))
				answer = "0,签名错误";
			else if (fileName == null || fileName.contains("/") || photo == null || photo.length < 2
					|| (photo[0] & 0xff) != 0xff || (photo[1] & 0xff) != 0xd8)
				answer = "0,图片数据错误";
			else {
				String path = text(call, "fileType") + "/" + text(call, "depNo") + "/"
						+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + fileName;
				File file = new File(photos(), path);
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), photo);
				answer = "1," + s.base() + "/photos/" + path;
			}
			String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<ns:uploadFileResponse xmlns:ns=\"http://serverint.transmission.nisds.xbwl\"><return>" + answer
					+ "</return></ns:uploadFileResponse></soapenv:Body></soapenv:Envelope>";
			return new PumaServer.Reply(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		});

		// 上传的图片
		s.route("/photos/", r -> {
			File file = new File(photos(), r.rest);
			if (r.rest.contains("..") || !file.isFile())
				return new PumaServer.Reply(404, "text/plain", new byte[0]);
			return new PumaServer.Reply(200, "image/jpeg", Files.readAllBytes(file.toPath()));
		});
	}

	/** The folder of uploaded photos (a temporary one, made on first use). */
	static synchronized File photos() throws Exception {
		if (photos == null)
			photos = Files.createTempDirectory("puma-photos").toFile();
		return photos;
	}

	/** The waybill's own field, else the task's. */
	private static String or(JsonObject waybill, String field, JsonObject task, String taskField) {
		return str(waybill, field) != null ? str(waybill, field) : str(task, taskField);
	}

	/** Copies the request's content fields into the row under the row's names. */
	private static JsonObject fill(JsonObject row, PumaServer.Request r, String[][] fields) {
		for (String[] field : fields)
			if (r.field(field[1]) != null)
				row.addProperty(field[0], r.field(field[1]));
		row.addProperty("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return row;
	}

	/** Metres between a place (its latitude and longitude fields) and a department. */
	private static int metres(JsonObject place, JsonObject dept) {
		double lat1 = Math.toRadians(Double.parseDouble(str(place, "latitude")));
		double lat2 = Math.toRadians(Double.parseDouble(str(dept, "latiTude")));
		double a = Math.sin((lat2 - lat1) / 2), b = Math.sin(Math.toRadians(Double.parseDouble(str(dept, "longiTude"))
				- Double.parseDouble(str(place, "longitude"))) / 2);
		return (int) (2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1) * Math.cos(lat2) * b * b)));
	}

	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).getLength() == 0 ? null
				: doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
