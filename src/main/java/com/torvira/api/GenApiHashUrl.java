package com.torvira.api;

import android.text.TextUtils;
import android.util.Log;

import com.torvira.comm.BaseCommon;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

/**
 * <p>接口连接的组装类</p>
 *
 */
public class GenApiHashUrl {
	//存放需要进行hash的key集合
	ArrayList<String> mList = new ArrayList<String>();
	//存放需要进行hash的value集合
	private Hashtable<String, String> mCache = new Hashtable<String, String>();
	
	/**
	 * Sorts mList in place, then builds key=value pairs with names and values URL-encoded, and
	 * appends hash last. The hash covers only the raw values, joined in sorted order with no
	 * separator and followed by GetApiImpl.key. Example: put("b","2") then put("A","1") gives
	 * "A=1&b=2&hash=" plus the digest of "12" + key.
	 */
	private String GetEncodeUrl2() {
		//对hash的key集合进行排序
		Collections.sort(mList, new ParamNameComparator());
		String hashUrl = null;
		String valHashCombine = null;
		int matchSize = mList.size();
		for (int i = 0; i < matchSize; i++) {
			String val = mCache.get(mList.get(i));
			String key = mList.get(i);
			// A key put twice is listed once, with its last value.
			valHashCombine = TextUtils.isEmpty(valHashCombine)?val:(valHashCombine + val);
			val = URLEncoder.encode(val );
			key = URLEncoder.encode(key);
			hashUrl = TextUtils.isEmpty(hashUrl)?(key + "=" + val):(hashUrl + "&" + key + "=" + val);
		}
		String hashSource = valHashCombine + GetApiImpl.key;
		String hash = BaseCommon.toMd5(hashSource.getBytes());
		hashUrl = hashUrl + "&" + "hash=" + hash;
		return hashUrl;
	}
	
	/**
	 * <p>公共接口连接</p>
	 * @return 返回生成好的公共连接
	 */
	public String GetEncodeUrl() {
		put("appid", GetApiImpl.appId);
		put("usercode", GetApiImpl.userCode);
		put("uid", GetApiImpl.uId);
		// Milliseconds since the epoch, so repeated calls normally give different hashes.
		put("timespan", String.valueOf(new Date().getTime()));
		// A code outside 2 to 7 adds no spinfocode parameter.
		switch (GetApiImpl.spinfoCode) {
		case 2:
			put("spinfocode", "020000" );
			break;
		case 3:
			put("spinfocode", "03000470341" );
			break;
		case 4:
			put("spinfocode", "030001" );
			break;
		case 5:
			put("spinfocode", "020002" );
			break;
		case 6:
			put("spinfocode", "024500" );
			break;
		case 7:
			put("spinfocode", "030007" );
			break;
		}
		put("nettype", String.valueOf(GetApiImpl.netType));
		put("version", GetApiImpl.version);
		// Every call adds to the same collections. Call clearCache between requests or the keys
		// of the earlier request stay.
		return GetEncodeUrl2();
	}

	/**
	 * <p>公共接口连接</p>
	 * @param appid 
	 * @param src  客户端渠道号
	 * @param usercode  业务代码
	 * @param uid  用户UID
	 * @param mobile  手机号码，可为空
	 * @param params  连接的参数数组，每项格式为 name=value
	 * @return 返回生成好的公共连接
	 */
	public String GetEncodeUrl(int appid, String src, String usercode, String uid, String mobile, String[]params) {
		put("appid", appid);
		put("src", src);
		put("usercode", usercode);
		put("uid", uid);
		if(!TextUtils.isEmpty(mobile))
			put("mobile", mobile);
		put("timespan", String.valueOf(new Date().getTime()));
		if (params != null) {
			for(String param : params) {
				// Entries without "=" are skipped. Only the first two pieces count: "a=b=c" gives
				// a=b, and "a=" gives a with an empty value.
				if (param.contains("=")) {
					String[] p = param.split("=");
					String name = p[0];
					String val = "";
					if(p.length > 1) {
						val = p[1];
					}
					put(name, val);
				}
			}
		}
		return GetEncodeUrl2();
	}

	/**
	 * Unencoded and unsigned, and timespan is left out. The order follows mList, which is sorted
	 * only once GetEncodeUrl2 has run.
	 */
	public String GetUrl() {
		String url = "";
		int matchSize = mList.size();
		for (int i = 0; i < matchSize; i++) {
			String val = mCache.get(mList.get(i));
			String key = mList.get(i);
			url = !key.equals("timespan")?	(url.equals("")?(key + "=" + val):(url + "&" + key + "=" + val)):url;
		}
		return url;
	}
	
	/**
	 * <p>清除所有</p>
	 */
	public void clearCache() {
		if (mList != null) {
			mList.clear();
		}
		if (mCache != null) {
			mCache.clear();
		}
	}
	
	/**
	 * <p>添加hash的key到集合</p>
	 * @param key 
	 * @param val int类型的value
	 */
	public void put(String key,int val ) {
		put(key,String.valueOf(val));
	}
	
	public void put(String key, long val) {
		put(key,String.valueOf(val));
	}

	/**
	 * <p>添加hash的key到集合</p>
	 * @param key  
	 * @param val String类型的value
	 */
	public void put(String key, String val) {
		try {
			// Hashtable throws on a null key or value before mList.add runs, so a rejected pair
			// leaves both collections unchanged. A key already put keeps its place in mList.
			if (mCache.put(key, val) == null)
				mList.add(key);
		} catch (NullPointerException e) {
			Log.e("GenApiHashUrl", "val is not null");
		}
	}

	/**
	 * <p>移除key到集合中</p>
	 */
	public void remove(String key) {
		mList.remove(key);
		mCache.remove(key);
	}

	/**
	 * <p>参数名比较器</p>
	 */
	@SuppressWarnings("rawtypes")
	private class ParamNameComparator implements Comparator {
		/**
		 * Names equal apart from case compare as equal, and the stable sort keeps their insertion
		 * order.
		 */
		public int compare(Object param1, Object param2) {
			return ((String) param1).compareToIgnoreCase(((String) param2));
		}
	}
}
