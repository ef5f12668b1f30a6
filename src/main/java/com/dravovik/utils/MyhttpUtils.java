/*
 * Builds an xUtils HttpUtils client for one URL with a 10-second connection timeout, a cache
 * expiry of 0 and HTTP credentials from USER_NAME and USER_PASSWORD, bound to that URL's host and
 * port.
 */
package com.dravovik.utils;

import com.lidroid.xutils.HttpUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 访问服务器网址用到的用户名密码
 */
public class MyhttpUtils {

	// 访问服务器的用户名和密码
	public final static String USER_NAME = "YOUR_USER_NAME";
	public final static String USER_PASSWORD = "YOUR_USER_PASSWORD";
	
	public static HttpUtils getmyHttpUtils(final String webUrl) {
		int connectionTimeout = 10 * 1000;
		HttpUtils utils = new HttpUtils(connectionTimeout);
		
		// With an expiry of 0, repeated GETs such as the order list reach the server and are not
		// answered from cache.
		utils.configDefaultHttpCacheExpiry(0);
		//获取HTTPCLient
		HttpClient mHttpClient = utils.getHttpClient();
		// 需要验证的，设置用户名和密码
		try {
			URL url = new URL(webUrl);
			
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(
					USER_NAME, USER_PASSWORD);
			String strHost = url.getHost();
			// getPort returns -1 when the URL names no port, and AuthScope treats -1 as any port,
			// so the credentials then apply to the host on every port.
			int iPort = url.getPort();
			AuthScope as = new AuthScope(strHost, iPort);
			BasicCredentialsProvider bcp = new BasicCredentialsProvider();
			bcp.setCredentials(as, upc);
			((DefaultHttpClient) mHttpClient).setCredentialsProvider(bcp);

		} catch (MalformedURLException e) {
			// For a malformed URL the stack trace is printed and the client is still returned,
			// without credentials.
			e.printStackTrace();
		}
		return utils;

	}

}
