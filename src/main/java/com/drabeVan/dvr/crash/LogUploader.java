/*
 * Posts one file as a multipart/form-data request on a new background thread and deletes the file
 * only when the server answers HTTP 200. upload returns at once. Any exception is printed and the
 * file is kept.
 */
package com.drabeVan.dvr.crash;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogUploader {
	/**
	 * 上传文件到服务器
	 * 
	 * @param url
	 *            上传路径地址
	 * @param filePath
	 *            上传文件的路劲
	 */
	public static void upload(final String url, final String filePath) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpURLConnection con = null;
				try {

					URL uploadUrl = new URL(url);
					// This sets a system property, so it applies to every HttpURLConnection in the
					// process, not just this one.
					System.setProperty("http.keepAlive", "false");
					con = (HttpURLConnection) uploadUrl.openConnection();

					con.setDoInput(true); // 允许输入流
					con.setDoOutput(true); // 允许输出流
					con.setConnectTimeout(10000);
					con.setUseCaches(false); // 不允许使用缓存
					con.setRequestMethod("POST"); // 请求方式
					con.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
					con.setRequestProperty("Charset", "UTF-8");
					// The same boundary string must open the part and, with a trailing "--", close
					// the body below.
					String BOUNDARY = "******"; // multipart 分隔符
					con.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + BOUNDARY);

					con.connect();
					BufferedOutputStream out = new BufferedOutputStream(
							con.getOutputStream(), 8092);

					// Takes the text after the last "/": "/dir/crash_x.debug.cr" gives
					// "crash_x.debug.cr", and a path without "/" gives the whole path, since -1 +
					// 1 is 0.
					String fileName = filePath.substring(filePath
							.lastIndexOf("/") + 1);

					StringBuffer sb = new StringBuffer();
					// 文件上传的开头
					sb.append("--" + BOUNDARY + "\r\n");
				
					// The server receives the file in the form field named "zip" under its bare
					// file name.
					sb.append("Content-Disposition: form-data; name=\"zip\"; filename=\""
							+ fileName + "\"\r\n");
					sb.append("Content-Type: application/octet-stream" + "\r\n");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					FileInputStream input = new FileInputStream(filePath);
					try {
						input.available();

						int bufferSize = 512;
						byte[] buffer = new byte[bufferSize];

						// 流读取
						for (int length = 0; (length = input.read(buffer)) != -1;) {
							out.write(buffer, 0, length);
						}
					} finally {
						input.close();
					}
					// The CRLF ends the file content before the closing boundary line.
					out.write("\r\n".getBytes());
					// 文件上传完毕，以结束符作结束标志
					out.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
					out.flush();
					out.close();

					// getResponseCode waits for the server's reply; any other status leaves the
					// file in place for a later retry.
					if(con.getResponseCode()==200){
						File f=new File(filePath);
						if(f.exists()){
							f.delete();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}

			}
		}).start();

	}

}
