/*
 * Wraps one Apache Commons Net FTPClient for single-file transfers. openConnect connects, logs in,
 * picks a listing parser from the server's system type, then sets passive mode, binary type and
 * stream mode. uploading reopens the connection itself, while download expects one already open.
 * Both change to the given remote directory and transfer under the local file's name, and
 * closeConnect logs out and disconnects.
 */
package com.obdarex.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/*
 * ftp 工具类
 */
public class FtpUtil {
	
	private List<FTPFile> list ;// FTP返回的文件列表
	private String currentPath = "" ; // 当前操作目录
	
	public String hostName;
	public String userName;
	public String password;
	public int port;

	public FTPClient ftpClient;
	
	public static final String REMOTE_PATH = "\\" ; // 远程目录
	 
	public FtpUtil(String hostName, String username, String password, String port) {
		
		super();
		this.hostName = hostName;
		this.userName = username;
		this.password = password;
		// The port arrives as text, so a non-numeric value throws NumberFormatException from the
		// constructor.
		this.port = Integer.parseInt(port);
		this.ftpClient = new FTPClient();
	}
	public Boolean isConnection(){
		
		return (ftpClient!=null)?ftpClient.isConnected():false;
	}

	/**
	 * 连接并登录FTP服务器
	 * 
	 * @return 是否连接成功
	 */
	public boolean openConnect() {
		boolean opened  = false;
		try {
			// Set before connect, because the control channel's reader and writer are built with
			// this encoding when the connection opens.
			ftpClient.setControlEncoding("gb2312");
			ftpClient.connect(hostName, port); // 连接FTP服务器
			ftpClient.login(userName, password); // 登陆FTP服务器
			// Success is decided by the reply code after login, not by login's return value. A
			// rejected login leaves a non-2xx code, so the client disconnects and the method
			// returns false through the caught IOException.
			int replyCode = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(replyCode)) {
				ftpClient.disconnect();
				throw new IOException("connect fail: " + replyCode);
			} else {
				FTPClientConfig conf = new FTPClientConfig(ftpClient
						.getSystemType().split(" ")[0]);
				conf.setServerLanguageCode("zh");
				ftpClient.configure(conf);
				// In passive mode the client opens the data connections, so the server never has
				// to connect back to the device.
				ftpClient.enterLocalPassiveMode();
				
				// 文件是二进制格式的
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);  
				
				ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);  
				opened = true;
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return opened;
	}

	public void closeConnect() {
		try {
			Log.v("关闭链接", "");
			if (ftpClient != null) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 作用：根据 remotePath目录下文件下载
	 * 参数：filename,remoepath,localPath
	 *      localPath：本地路径
	 *      remoepath:远程目录
	 *      filename下载的文件名字
	 */
	public boolean download(String remotePath, String filename, String localPath) throws IOException {
		
		boolean flag = false ;
		try {
			
			currentPath = remotePath;
			// A missing remote directory returns false here, whereas uploading creates it.
			if (!ftpClient.changeWorkingDirectory(currentPath)) {
				return false;
			}
	
			// 如果文件夹不存在自动创建
			File tempdir = new File(localPath);
			if (!tempdir.exists()) {
				tempdir.mkdirs();
			}
	
				File localFile = new File(localPath + "/" + filename );
				flag = downloadSingle(localFile);
		
			}catch (Exception e){
				
			}
		return flag;
	}

	private boolean downloadSingle(File localFile) {
		
		boolean flag;
		
		try (OutputStream outputStream = new FileOutputStream(localFile)) {
			// Opening the FileOutputStream creates or truncates the local file, so that file
			// exists even when the retrieve fails.
			flag = ftpClient.retrieveFile(localFile.getName(), outputStream);
			
		} catch (IOException e) {
		
			flag = false;
		}
		
		return flag;
	}

	/**
	 * 作用：上传文件到指定
	 * 参数：
	 * localFile ：file  
	 * remotePath:"/" 当前路径
	 */
	public Boolean uploading(File localFile, String remotePath) {
		
		
		boolean ftpupload = false;
		
		// A dropped connection is reopened before the directory change.
		if(!ftpClient.isConnected()){
			openConnect();
		}
		
		currentPath = remotePath;
		
		try {
			
			ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
			
			// 如果当前路径不同，切换到指定路径
			if (!ftpClient.changeWorkingDirectory(currentPath)) {
				// A path that can't be entered is created, then entered. A failed creation ends
				// the upload with false.
				if (!ftpClient.makeDirectory(currentPath)) {
					Log.v("=============", "创建目录"+currentPath+"fail");
					return false;
				} else {
					Log.v("=============", "创建目录"+currentPath+"OK");
					ftpClient.changeWorkingDirectory(currentPath); // 切换到刚创建好的目录
				}
			}
            
			ftpupload = uploadingSingle(localFile);
		} catch (IOException e) {
			ftpupload = false;
			e.printStackTrace();
		}
		
		return ftpupload;
	}
	
	private boolean uploadingSingle(File localFile) {
		boolean flag;
		// 创建输入流
		try (InputStream inputStream = new FileInputStream(localFile)) {
			flag = ftpClient.storeFile(localFile.getName(), inputStream);
			
		} catch (IOException e) {
			flag = false;
		}
		return flag;
	}
}
