/*
 * Part of the stand-in for the carrier's HTTP server (stubs/server): the photo FTP server and what
 * goes with it. The program runs an embedded Apache FtpServer for the entry of table "ftpservers"
 * named FTP图片上传, on this machine's host with the port, user, password and root folder of that
 * entry; ftpinfo/mobile/list names it, and uploadimage/mobile/uploadimage records a photo that
 * stands in its root.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static stubs.server.PumaServer.Reply.json;
import static stubs.server.PumaServer.status;
import static stubs.server.PumaServer.str;

class FtpApi {
	static final String NAME = "FTP图片上传";
	private static FtpServer ftp;

	static void register(PumaServer s) throws IOException {
		// FTP服务器信息: every entry, its address this machine's host
		s.api("ftpinfo/mobile/list", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject row : s.all("ftpservers", null, null)) {
				JsonObject entry = row.deepCopy();
				entry.remove("root");
				entry.addProperty("ipAddr", s.local(str(row, "ipAddr")));
				list.add(entry);
			}
			return json(PumaServer.content(list));
		});

		// 图片记录: a photo that the FTP upload put under the root
		s.api("uploadimage/mobile/uploadimage", r -> {
			if (s.find("users", "jobNum", r.field("JOBNUM")) == null)
				return json(status("BAD_REQUEST", "工号不存在"));
			String path = r.field("IMAGEPATH");
			if (path == null || !new File(root(s), path).isFile())
				return json(status("BAD_REQUEST", "图片不存在"));
			JsonObject image = r.content().getAsJsonObject().deepCopy();
			image.addProperty("id", s.nextId("images", "id"));
			s.table("images").add(image);
			return json(status("OK"));
		});

		JsonObject entry = s.find("ftpservers", "serverName", NAME);
		if (entry == null)
			return;
		File root = root(s);
		root.mkdirs();
		BaseUser user = new BaseUser();
		user.setName(str(entry, "userName"));
		user.setPassword(str(entry, "passWord"));
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(s.host);
		listener.setPort(Integer.parseInt(str(entry, "port")));
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		try {
			factory.getUserManager().save(user);
			ftp = factory.createServer();
			ftp.start();
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	/** The FTP root folder of the photo server. */
	static File root(PumaServer s) {
		return new File(str(s.find("ftpservers", "serverName", NAME), "root"));
	}

	static void stop() {
		if (ftp != null)
			ftp.stop();
		ftp = null;
	}
}
