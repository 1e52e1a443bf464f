/*
 * Fetches text over HTTP, with a per-key response cache in front of the network and behind it, and
 * turns JSON replies into objects that can be checked for a success code. Every request follows
 * the same path: read the network-permission flags from mconfig, return a fresh cached copy if one
 * exists, send the request only when the allowed 3G or Wi-Fi network is up, store a successful
 * body in the cache, and on failure read the cache again with its fallback flag set. GET requests
 * go through HttpURLConnection built by getConnection, while POST requests use an Apache
 * DefaultHttpClient that routes through the APN proxy when Wi-Fi is off. All state is static and
 * is set through setRequestCache and setAppConfig, which should run before any request.
 */
package com.ixvitro.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torvira.comm.APNMgr;
import com.torvira.comm.bean.APNInfo;
import com.torvira.comm.cache.CacheInterface;
import com.torvira.comm.config.ConfigInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Caller {

	/**
	 * Cache shared by every request method and by ConventStrToJson; while it is null, all reads,
	 * writes and deletions are skipped.
	 */
	private static CacheInterface requestCache = null;
	/**
	 * Context passed to APNMgr for the network and APN checks; it is set together with the cache
	 * in setRequestCache.
	 */
	private static Context mcontext = null;
	private final String TAG = "Caller";
	/**
	 * Source of the isUse3G and isUseWifi flags; when it or its config is null, both networks
	 * count as allowed.
	 */
	private static ConfigInterface mconfig = null;

	/**
	 * Parses result and, when isCheckResult is set, accepts it only if "code" (checked first) or
	 * else "result" trims to "1". For example, {"code":" 1 "} is returned, while {"result":"0"}
	 * deletes the cacheKey entry and gives null. A reply with neither field, a null result or
	 * unparsable text also gives null, but leaves the cache untouched.
	 */
	public static JSONObject ConventStrToJson(String result, String cacheKey, boolean isCheckResult) {
		try {
			if (null != result) {
				JSONObject json = new JSONObject(result);

				if (!isCheckResult) {
					return json;
				}

				if (!json.isNull("code")) {
					String code = json.getString("code");
					if (code.trim().equals("1")) {
						return json;
					} else {
						clearCache(cacheKey);
						return null;
					}
				} else if (!json.isNull("result")) {
					String code = json.getString("result");
					if (!code.trim().equals("1")) {
						clearCache(cacheKey);
						return null;
					}

					return json;
				}
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Drops the cached reply for cacheKey so a rejected response is not served again from the
	 * cache.
	 */
	private static void clearCache(String cacheKey) {
		if (null != requestCache) {
			requestCache.deleteCahce(cacheKey);
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and joins lines with "\n", so line breaks are normalised and
	 * there is no trailing newline. A read error is logged and the text read so far is returned;
	 * the input stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream input) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		boolean haveData = true;
		try {
			br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			try {
				while ((line = br.readLine()) != null) {
					if (haveData) {
						sb.append(line);
						haveData = false;
					} else {
						sb.append("\n" + line);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		return sb.toString();
	}

	/**
	 * Returns the entity body, wrapped in a GZIPInputStream when the Content-Encoding value
	 * contains "gzip". If the content cannot be obtained it returns null, and if the gzip header
	 * cannot be read it falls back to the raw stream.
	 */
	private static InputStream getUngzippedContent(HttpEntity entity) {
		InputStream response = null;
		try {
			response = entity.getContent();
			if (response == null) {
				return response;
			}
		} catch (IllegalStateException e) {
			return response;
		} catch (IOException e) {
			return response;
		}

		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding != null) {
			String characterSet = contentEncoding.getValue();
			if (characterSet != null) {
				Log.i("Caller", "contentEncoding=" + characterSet);
				if (characterSet.contains("gzip")) {
					try {
						return new GZIPInputStream(response);
					} catch (IOException e) {
						return response;
					}
				} else {
					return response;
				}
			} else {
				return response;
			}
		} else {
			return response;
		}
	}

	/**
	 * do Get action
	 * 
	 * @param url
	 * @return data type is String
	 */
	public static String doGet(String url) {

		// Fetches url with a 5-second timeout, keying the cache by the URL itself. The first cache
		// read passes false and only a non-empty hit is returned; the fallback read after a failed
		// request passes true.
		Log.d("Caller", "Caller.doGet start :" + url);

		String data = null;

		boolean isUse3G = true;
		boolean isUseWIFI = true;
		if (null != mconfig)
			if (null != mconfig.getConfig()) {
				isUse3G = mconfig.getConfig().isUse3G();
				isUseWIFI = mconfig.getConfig().isUseWifi();
			}

		Log.d("Caller", "Caller.doGet start1 :" + url);
		if (null != requestCache) { // 在去请求url之前，先判断缓存中是否存在这样的url请求地址
			data = requestCache.getRequestCache(url, false);
			if ((null != data) && !data.equals("")) {
				return data;
			}
		}

		Log.d("Caller", "Caller.doGet start2 :" + url);

		// With maxRetry at 1 the loop makes a single attempt; the sleep of sleepTime ms runs only
		// when that attempt did not reach the break, because no connection was made or an
		// exception was caught.
		int maxRetry = 1;
		int sleepTime = 2500;
		// 判断网络状态
		if ((APNMgr.INSTANCE.is3GNetwork(mcontext) && isUse3G) || (APNMgr.INSTANCE.isWifiAvailable(mcontext) && isUseWIFI)) {
			for (int i = 0; i < maxRetry; i++) {
				HttpURLConnection con = getConnection(url, 5);
				if (con != null) {
					int status = 0;
					try {
						con.setRequestMethod("GET");
						try {
							con.connect();
							status = con.getResponseCode();
							Log.d("Caller", "con.getResponseCode=" + String.valueOf(status));

							// For a non-error response getErrorStream returns null and the body
							// comes from getInputStream. An error body (status 400 and up) is not
							// read as data.
							InputStream inputStream = con.getErrorStream();
							if (null == inputStream) {// 服务器没有错误时，errorStream为空;
								inputStream = con.getInputStream();
							}

							if (inputStream != null) {
								// Only an exact "gzip" Content-Encoding is unwrapped; any other
								// encoding is read as plain text.
								if ("gzip".equals(con.getContentEncoding())) {
									inputStream = new GZIPInputStream(inputStream);
								}
							}
							// On an error status (404, 500, ...) the body is not read and data stays
							// null, so the cached copy is used below.
							if (status < 400) { // 服务器错误（如404、500）时不读
								data = convertStreamToString(inputStream);
								// Only non-empty bodies are cached, matching the cache reads,
								// which treat an empty string as a miss.
								if ((null != requestCache) && (null != data) && !data.equals("")) {
									Log.d("Caller", "Caller.doGet start3 :" + url);
									requestCache.setRequestCahce(url, data);
								}

								Log.d("Caller", "Caller data downloaded:" + data);
							}
							if (null != inputStream) {
								inputStream.close();
							}
							con.disconnect();

							break;

						} catch (IOException e1) {
							Log.d("Caller", "IOException:" + e1.toString());
							// The loop counter is 0 on the first attempt, so this sets a read
							// timeout of 20000 ms on the connection.
							con.setReadTimeout((i + 2) * 10000);
						}
					} catch (ProtocolException e) {
						Log.d("Caller", "ProtocolException:" + e.toString());
					}
					con.disconnect();
				}
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					Log.d("InterruptedException", e.getMessage() + e.getCause());
					e.printStackTrace();
				}
			}
		}

		// 请求失败时取缓存
		if ((null == data) || data.equals("")) {
			if (null != requestCache) {
				data = requestCache.getRequestCache(url, true);
			}
		}
		Log.d("Caller", "Caller.doGet end:" + url);

		return data;
	}

	/**
	 * do Get action
	 * 
	 * @param mUrl
	 * @return data type is String
	 */
	public static String doGet(String mUrl, String cacheUrl, HashMap<String, String> indexParam, boolean isEnableCache) {
		// Same as the full overload with a 10-second timeout and no error slot.
		return doGet(mUrl, cacheUrl, indexParam, isEnableCache, 10);
	}

	/**
	 * do Get action
	 * 
	 * @param mUrl
	 * @return data type is String
	 */
	public static String doGet(String mUrl, String cacheUrl, HashMap<String, String> indexParam, boolean isEnableCache,
			int timeoutSeconds) {
		// Same as the full overload with no error slot, so exception text is not reported back.
		return doGet(mUrl, cacheUrl, indexParam, isEnableCache, timeoutSeconds, null);
	}

	/**
	 * do Get action
	 * 
	 * @param mUrl
	 * @return data type is String
	 */
	public static String doGet(String mUrl, String cacheUrl, HashMap<String, String> indexParam, boolean isEnableCache,
			int timeoutSeconds, String[] error) {
		// The request goes to mUrl, but the cache is read and written under cacheUrl, so the two
		// may differ. isEnableCache turns off both cache reads; a successful body is still stored
		// whenever the cache is set.
		Log.d("Caller", "Caller.doGet start :" + mUrl);

		String data = null;

		boolean isUse3G = true;
		boolean isUseWIFI = true;
		if (null != mconfig)
			if (null != mconfig.getConfig()) {
				isUse3G = mconfig.getConfig().isUse3G();
				isUseWIFI = mconfig.getConfig().isUseWifi();
			}
		// error[0] is written before the request and replaced only when an exception is caught, so
		// a successful call leaves it holding this text.
		if (null != error) {
			error[0] = "network disconnect";
		}

		Log.d("Caller", "Caller.doGet start1 :" + mUrl);
		if (null != requestCache && isEnableCache) { // 在去请求url之前，先判断缓存中是否存在这样的url请求地址
			data = requestCache.getRequestCache(cacheUrl, false);
			if ((null != data) && !data.equals("")) {
				return data;
			}
		}

		Log.d("Caller", "Caller.doGet start2 :" + mUrl);

		int maxRetry = 1;
		int sleepTime = 1500;
		// 判断网络状态
		if ((APNMgr.INSTANCE.is3GNetwork(mcontext) && isUse3G) || (APNMgr.INSTANCE.isWifiAvailable(mcontext) && isUseWIFI)) {
			for (int i = 0; i < maxRetry; i++) {
				HttpURLConnection con = getConnection(mUrl, timeoutSeconds);
				if (con != null) {
					int status = 0;

					// indexParam entries become request headers, added only on the first attempt
					// (i == 0).
					if (null != indexParam) {
						if ((indexParam.size() > 0) && (i == 0)) {
							Iterator iter = indexParam.keySet().iterator();
							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = indexParam.get(key);

								con.addRequestProperty(key, value);
							}

						}
					}
					try {
						con.setRequestMethod("GET");
						try {
							con.connect();
							status = con.getResponseCode();
							Log.d("Caller", "con.getResponseCode=" + String.valueOf(status));

							// For a non-error response getErrorStream returns null and the body
							// comes from getInputStream. An error body (status 400 and up) is not
							// read as data.
							InputStream inputStream = con.getErrorStream();
							if (null == inputStream) {// 服务器没有错误时，errorStream为空;
								inputStream = con.getInputStream();
							}

							if (inputStream != null) {
								if ("gzip".equals(con.getContentEncoding())) {
									inputStream = new GZIPInputStream(inputStream);
								}
							}
							if (status < 400) { // 服务器错误（如404、500）时不读
								data = convertStreamToString(inputStream);
								if ((null != requestCache) && (null != data) && !data.equals("")) {
									Log.d("Caller", "Caller.doGet start3 :" + mUrl);
									requestCache.setRequestCahce(cacheUrl, data);
								}

								Log.d("Caller", "Caller data downloaded:" + data);
							}
							if (null != inputStream) {
								inputStream.close();
							}
							con.disconnect();
							break;
						} catch (IOException e1) {
							if ((null != error) && (error.length > 0)) {
								error[0] = e1.toString();
							}
							Log.d("Caller", "IOException:" + e1.toString());
						}
					} catch (ProtocolException e) {
						if ((null != error) && (error.length > 0)) {
							error[0] = e.toString();
						}
						Log.d("Caller", "ProtocolException:" + e.toString());
					}
					// Here the sleep follows a failed attempt on an open connection only; a null
					// connection moves straight on to the next loop step.
					con.disconnect();
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						Log.d("InterruptedException", e.getMessage() + e.getCause());
						e.printStackTrace();
					}
				}

			}
		}

		// 请求失败时取缓存
		if ((null == data) || data.equals("")) {
			if (isEnableCache) {
				if (null != requestCache) {
					data = requestCache.getRequestCache(cacheUrl, true);
				}
			}
		}

		Log.d("Caller", "Caller.doGet end:" + mUrl);
		return data;
	}

	/**
	 * do Post action
	 * 
	 * @param url
	 * @param params
	 *            传进来的参数列表
	 * @return data type is String
	 */
	public static String doPost(String url, HashMap<String, String> params, String cacheKey,
			HashMap<String, String> indexParam, boolean isEnableCache) {
		// Unlike doGet, any non-null cached value, including an empty string, is returned at once,
		// and a received body is cached even when empty.
		Log.d("Caller", "Caller.doPost start :" + url);

		String data = null;
		boolean isUse3G = true;
		boolean isUseWIFI = true;
		if (null != mconfig)
			if (null != mconfig.getConfig()) {
				isUse3G = mconfig.getConfig().isUse3G();
				isUseWIFI = mconfig.getConfig().isUseWifi();
			}
		if (null != requestCache && isEnableCache) {
			Log.d("Caller", "Caller.doPost getRequestCache start");
			data = requestCache.getRequestCache(cacheKey, false);
			Log.d("Caller", "Caller.doPost getRequestCache end");
			if (null != data) {
				Log.d("Caller", "Caller.doPost [cached] " + url);
				return data;
			}
		}

		DefaultHttpClient dhc = getHttpClient();
		Log.d("Caller", "Caller.doPost GetDefaultAPN start");
		APNInfo info = APNMgr.INSTANCE.GetDefaultAPN(mcontext);
		if (info != null) {
			// As in getHttpClient, the APN proxy is set only when Wi-Fi is off.
			if (!info.GetProxyA().equals("") && !APNMgr.INSTANCE.isWifiAvailable(mcontext)) {
				HttpHost hh = new HttpHost(info.GetProxyA(), info.GetPort());
				dhc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, hh);
			}
		}
		Log.d("Caller", "Caller.doPost GetDefaultAPN end");

		HttpPost post = new HttpPost(url);

		// params are sent as a UTF-8 form body; when params is null or empty, the post carries no
		// entity.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (params != null) {

			if (params.size() > 0) {

				Iterator iter = params.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String value = params.get(key);
					nameValuePairs.add(new BasicNameValuePair(key, value));
				}

				try {
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// indexParam entries are sent as HTTP headers, the same role they play as request
		// properties in doGet.
		if (null != indexParam) {
			if (indexParam.size() > 0) {

				Iterator iter = indexParam.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String value = indexParam.get(key);
					post.addHeader(key, value);
				}

			}
		}
		HttpResponse response = null;
		try {
			try {
				// When neither an allowed 3G network nor allowed Wi-Fi is up, nothing is sent,
				// response stays null, and only the cache fallback below can supply data.
				if ((APNMgr.INSTANCE.is3GNetwork(mcontext) && isUse3G)
						|| (APNMgr.INSTANCE.isWifiAvailable(mcontext) && isUseWIFI)) {
					response = dhc.execute(post);
				}

			} catch (UnknownHostException e) {
				response = null;
			} catch (SocketException e) {
				response = null;
			}

			if (null != response) {
				HttpEntity entity = response.getEntity();

				// As in doGet, an error body (status 400 and up) is neither returned nor cached.
				if (null != entity && response.getStatusLine().getStatusCode() < 400) {
					InputStream instream = entity.getContent();

					data = convertStreamToString(instream);
					// Unlike doGet, the body is not gunzipped.
					if (null != requestCache && isEnableCache) {
						requestCache.setRequestCahce(cacheKey, data);
					}
				}

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
		}
		// Fallback uses the cache read with its flag set to true, and only when caching is enabled
		// for this call.
		if (null == data) {
			if (isEnableCache && null != requestCache) {
				data = requestCache.getRequestCache(cacheKey, true);
			}
		}

		Log.d("Caller", "Caller.doGet " + url);

		return data;
	}

	private static HttpURLConnection getConnection(String mUrl) {
		// Uses the default 10-second timeout.
		return getConnection(mUrl, 10);
	}

	/**
	 * Opens a GET-ready connection whose connect and read timeouts are both timeoutSeconds × 1000
	 * ms, for example 5 → 5000 ms. It asks for gzip or deflate, follows redirects and bypasses the
	 * platform HTTP cache. A malformed URL or an open failure returns null, and callers then skip
	 * the attempt.
	 */
	private static HttpURLConnection getConnection(String mUrl, int timeoutSeconds) {
		URL url;
		HttpURLConnection con = null;
		try {
			url = new URL(mUrl);

			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(false);
			con.setConnectTimeout(timeoutSeconds * 1000);
			con.setReadTimeout(timeoutSeconds * 1000);
			con.setInstanceFollowRedirects(true);
			con.setUseCaches(false);
			con.setRequestProperty("Accept-Encoding", "gzip,deflate");
			con.addRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.1.4) Gecko/20091111 Gentoo Firefox/3.5.4");
			disableConnectionReuseIfNecessary();
		} catch (MalformedURLException e) {
			con = null;
			e.printStackTrace();
		} catch (IOException e) {
			con = null;
			e.printStackTrace();
		}

		return con;
	}

	/**
	 * Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison with
	 * FROYO (8). The system property affects every later HttpURLConnection in the process, not
	 * only this one.
	 */
	private static void disableConnectionReuseIfNecessary() {
		// keep-alive off below API level 8
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Multiplied by 1000 in createHttpClient to give 10000 ms timeouts.
	 */
	private static final int TIMEOUT = 10;
	private static final int READ_TIMEOUT = 10;

	/**
	 * Builds a fresh client and, only when Wi-Fi is off and the default APN names a non-empty
	 * proxy host, routes it through that host and port.
	 */
	private static DefaultHttpClient getHttpClient() {
		DefaultHttpClient dhc = createHttpClient();
		APNInfo info = APNMgr.INSTANCE.GetDefaultAPN(mcontext);
		if (!APNMgr.INSTANCE.isWifiAvailable(mcontext) && info != null) {
			if (!info.GetProxyA().equals("")) {
				HttpHost hh = new HttpHost(info.GetProxyA(), info.GetPort());
				dhc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, hh);
			}
		}
		return dhc;
	}

	/**
	 * set the request cache and context
	 * 
	 * @param rCache
	 * @param con
	 */
	public static void setRequestCache(CacheInterface rCache, Context con) {
		// Until this runs, requestCache and mcontext stay null: every cache step is skipped, and
		// the APNMgr network checks receive a null context.
		requestCache = rCache;
		mcontext = con;
	}

	/**
	 * Replacing the config changes the network flags read at the start of each later request; null
	 * restores the default of allowing both networks.
	 */
	public static void setAppConfig(ConfigInterface rConfig) {
		mconfig = rConfig;
	}

	/**
	 * Returns a new client on each call, with connect and socket timeouts of TIMEOUT seconds
	 * (10000 ms) and no proxy set.
	 */
	public final static DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
		return new DefaultHttpClient(params);
	}

}
