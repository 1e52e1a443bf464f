/*
 * Wraps each server operation of the ringtone service in one blocking method that builds a
 * parameter map, sends it and turns the reply into a bean. Every method follows the same path: a
 * new GenApiHashUrl receives a "service" name and the arguments, and GetEncodeUrl() yields the
 * query that is appended to GetApiImpl.url. Caller.doGet (or doPost, once) fetches the reply text,
 * Caller.ConventStrToJson turns it into a JSONObject, and a static RingFunctions method maps that
 * object to the result type. Apart from the two cache-flag constants and GetApiImpl.url, calls
 * share no state, so the methods can be called in any order. Most failures are not thrown: an
 * empty reply, a null JSON object or a caught parse exception all end in the method's default
 * value, usually null.
 */
package com.torvira.api;

import android.text.TextUtils;
import android.util.Log;

import com.torvira.api.bean.ActivityInfo;
import com.torvira.api.bean.ActivityList;
import com.torvira.api.bean.BaseModel;
import com.torvira.api.bean.CheckVcodeInfo;
import com.torvira.api.bean.Checkin;
import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.GoodsInfo;
import com.torvira.api.bean.IndexContent;
import com.torvira.api.bean.Lines;
import com.torvira.api.bean.LinesClass;
import com.torvira.api.bean.LinesShow;
import com.torvira.api.bean.MarketInfo;
import com.torvira.api.bean.Message;
import com.torvira.api.bean.OpenCrbt;
import com.torvira.api.bean.Order;
import com.torvira.api.bean.OrderBranche;
import com.torvira.api.bean.OrderState;
import com.torvira.api.bean.Part;
import com.torvira.api.bean.PhoneRegular;
import com.torvira.api.bean.Phonebyimsi;
import com.torvira.api.bean.Recommend;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.IxviTro;
import com.torvira.api.bean.RingUpload;
import com.torvira.api.bean.RingUrl;
import com.torvira.api.bean.SearchEngine;
import com.torvira.api.bean.User;
import com.torvira.api.bean.UserLimitConfig;
import com.torvira.api.bean.VCode;
import com.ixvitro.util.Caller;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so one instance can serve any number of calls. The methods differ only
 * in the service name, the parameters they send, the parser they use and how they report failure.
 */
public class RingSetParseDao {

	/**
	 * Passed as the cache flag to both Caller.doGet and Caller.ConventStrToJson. Most methods
	 * hard-code this value, while a few take a needCache argument from their caller instead.
	 */
	private static final boolean NO_NEED_CACHE = false;
	private static final boolean NEED_CACHE = true;

	/**
	 * Sends start and records to page the activity list and sends logoHigh/logoWide under the keys
	 * logohigh/logowide. Returns null when the reply is empty or does not convert to JSON. The
	 * parser is called outside any try block, so it declares no checked exception, and a runtime
	 * exception from it reaches the caller.
	 */
	public ActivityList activityGetlist(int logoHigh, int logoWide, int start,
			int records) {
		ActivityList activityList = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "act_getlist");
		urlHash.put("logohigh", logoHigh);
		urlHash.put("logowide", logoWide);
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("活动-获取列表：", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				activityList = RingFunctions.activityGetlist(json);
			}
		}
		return activityList;
	}

	/**
	 * Sends every search_* filter exactly as given. Unlike methods that test TextUtils.isEmpty
	 * before adding a key, no filter is left out here. The result is a Ring, or null when the
	 * reply is empty or yields no JSON.
	 */
	public Ring activityWorksGetlist(int order, String search_relation,
			String search_phone, String search_name, String search_actid,
			String search_actname, int search_status, int start, int records,
			boolean needCache) {
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "act_getworkslist");
		urlHash.put("order", order);
		urlHash.put("search_relation", search_relation);
		urlHash.put("search_phone", search_phone);
		urlHash.put("search_name", search_name);
		urlHash.put("search_actid", search_actid);
		urlHash.put("search_actname", search_actname);
		urlHash.put("search_status", search_status);
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("活动-获取作品列表：", GetApiImpl.url + encodeUrl);
		Ring ring = null;
		if (!TextUtils.isEmpty(jsonString)) {
			// needCache affects only this conversion step; the GET above always passes
			// NO_NEED_CACHE.
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), needCache);
			if (json != null) {
				ring = RingFunctions.activityWorksGetlist(json);
			}
		}
		return ring;
	}

	/**
	 * Sends the id under the key sid and returns the count that RingFunctions.applauLines parses.
	 * The method returns 0 when the reply is empty, when the JSON is null or when a JSONException
	 * is thrown, so a real count of 0 looks the same as a failure.
	 */
	public Integer applauLines(int lsid) {
		int applau = 0;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "applau_lines");
		urlHash.put("sid", lsid);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					applau = RingFunctions.applauLines(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return applau;
	}

	/**
	 * 校验验证码
	 * 
	 * @param mobile
	 * @param pwd
	 * @return CheckVcodeInfo
	 */
	public CheckVcodeInfo checkVcode(String mobile, String pwd) {
		// Unlike most methods, this one hands the raw reply text to RingFunctions.checkVcodeinfo
		// without calling ConventStrToJson. It returns null only when the reply is empty.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "check_vcode");
		urlHash.put("mobile", mobile);
		urlHash.put("pwd", pwd);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			return RingFunctions.checkVcodeinfo(jsonString);
		}
		return null;
	}

	/**
	 * 签到
	 * 
	 * @param ver
	 * @param type
	 *            未使用
	 * @param time1
	 * @param time2
	 * @param imsi
	 * @param checktype
	 * @return
	 */
	public Checkin checkin(String ver, String type, String time1,
			String time2, String imsi, int checktype) {
		// Sends ver, the two time strings, imsi and checktype. Returns null on an empty reply, a
		// null JSON object or a JSONException. The converted JSON is logged at error level before
		// it is parsed.
		Checkin check = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "check_in");
		urlHash.put("ver", ver);
		urlHash.put("time1", time1);
		urlHash.put("time2", time2);
		urlHash.put("imsi", imsi);
		urlHash.put("checktype", checktype);
		String encodeUrl = urlHash.GetEncodeUrl();
		Log.i("签到", GetApiImpl.url + encodeUrl);
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				Log.e("json===>", json.toString());
				try {
					check = RingFunctions.check(json);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return check;
	}

	/**
	 * 生成台词秀
	 * 
	 * @param content
	 * @param voice
	 * @return
	 */
	public LinesShow creatLinesShow(String content, String voice) {
		// Sends the content text and voice as query parameters. Because the catch takes any
		// Exception, a runtime error inside RingFunctions.creatLinesShow also ends in null rather
		// than propagating.
		LinesShow linesShow = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "creat_linesshow");
		urlHash.put("content", content);
		urlHash.put("voice", voice);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("生成台词秀", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					linesShow = RingFunctions.creatLinesShow(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return linesShow;
	}

	/**
	 * 生成订单
	 * 
	 * @param goodsid
	 * @param objType
	 * @param objID
	 * @param payType
	 * @param subject
	 * @param body
	 * @param total_fee
	 * @return
	 */
	public Order createOrder(int goodsid, int objType, int objID, int payType,
			String subject, String body, String total_fee) {
		// total_fee travels unchanged as a string, so any formatting of the amount is up to the
		// caller. Only JSONException is caught, so other runtime exceptions from
		// RingFunctions.createOrder reach the caller.
		Order order = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "order");
		urlHash.put("goodsid", goodsid);
		urlHash.put("objtype", objType);
		urlHash.put("objID", objID);
		urlHash.put("paytype", payType);
		urlHash.put("subject", subject);
		urlHash.put("body", body);
		urlHash.put("total_fee", total_fee);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("order", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					order = RingFunctions.createOrder(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return order;
	}

	/**
	 * 删除彩铃设置
	 * 
	 * @param crbt_id
	 * @param caller
	 * @param issyn
	 * @return
	 */
	public IxviTro delCrbt(String crbt_id, String caller, int issyn) {

		// crbt_id is sent under the key ringid. The reply is parsed by the same
		// RingFunctions.setUserCrbtNew that setUserCrbtNew uses, which is why both methods return
		// an IxviTro.
		IxviTro ixviTro = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "del_crbt_setting");
		urlHash.put("ringid", crbt_id);
		urlHash.put("caller", caller);
		urlHash.put("issyn", issyn);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("删除彩铃设置", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					ixviTro = RingFunctions.setUserCrbtNew(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ixviTro;
	}

	/**
	 * Returns true only when the reply JSON carries code equal to 1. A missing code, any other
	 * value, an empty reply or a JSONException all give false.
	 */
	public boolean delUserring(int objid) {
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "del_userring");
		urlHash.put("objid", objid);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("删除用户铃音：", GetApiImpl.url + encodeUrl);
		boolean deleted = false;
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			// The isNull check guards getInt, which would otherwise throw for an absent or
			// JSON-null code.
			if (json != null && !json.isNull("code")) {
				try {
					int code = json.getInt("code");
					if (code == 1) {
						deleted = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return deleted;

	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 * @param ver
	 * @return
	 */
	public BaseModel feedBack(String content, String ver) {
		// Sends the feedback text with the app version and returns the generic BaseModel that
		// RingFunctions.BaseModel builds. Any exception during parsing ends in null.
		BaseModel baseModel = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "feedback");
		urlHash.put("content", content);
		urlHash.put("ver", ver);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					baseModel = RingFunctions.BaseModel(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return baseModel;
	}

	/**
	 * 查询活动详情
	 * 
	 * @param actid
	 *            活动id
	 * @return
	 */
	public ActivityInfo getActivityInfo(String actid) {
		// The reply is logged under the same tag as the activity list. No try block is present, so
		// RingFunctions.getActivityInfo throws no checked exception, and a runtime exception from
		// it reaches the caller.
		ActivityInfo info = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "act_info");
		urlHash.put("actid", actid);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("活动-获取列表：", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				info = RingFunctions.getActivityInfo(json);
			}
		}
		return info;
	}

	/**
	 * 根据尺寸，显示不同的图片
	 * 
	 * @param wide
	 * @param high
	 * @return
	 */
	public MarketInfo getAdlist(String wide, String high) {
		// Sends wide and high as strings, exactly as given. Any parsing exception is caught, so
		// the result is null on every failure path.
		MarketInfo marketInfo = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_adlist");
		urlHash.put("wide", wide);
		urlHash.put("high", high);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("get_adlist", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					marketInfo = RingFunctions.getAdlist(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return marketInfo;
	}

	/**
	 * 获取用户彩铃列表
	 * 
	 * @param caller
	 *            主叫
	 * @return
	 */
	public Ring getCrbtList(String type, String caller, int isdebug) {
		// The request always carries type "2", start 0 and records -1, whatever the arguments
		// hold. caller is added only when it is non-empty, so a null or empty caller leaves the
		// key out. This call uses the five-argument doGet with 30 as the extra argument.
		Ring ring = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_crbt_list");
		urlHash.put("type", "2");
		if (!TextUtils.isEmpty(caller)) {
			urlHash.put("caller", caller);
		}
		urlHash.put("start", 0);
		urlHash.put("records", -1);
		urlHash.put("isdebug", isdebug);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE, 30);
		Log.i("用户彩铃列表", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					ring = RingFunctions.getCrbtList(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ring;
	}

	/**
	 * Sends only the service name. Only JSONException is caught around
	 * RingFunctions.getCrbtSpinfo.
	 */
	public CrbtSpinfo getCrbtSpinfo() {

		CrbtSpinfo crbtSpinfo = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_crbt_spinfo");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("get_crbt_spinfo", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					crbtSpinfo = RingFunctions.getCrbtSpinfo(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return crbtSpinfo;
	}

	/**
	 * Chooses the type key from source: source 2 sends type=5, and any other source sends type=1.
	 * For example, (id, 2) sends source=2&type=5, and (id, 1) sends source=1&type=1. The whole
	 * reply text is logged after it is parsed.
	 */
	public RingUrl getFileUrlList(String ringId, int source) {
		RingUrl ringurl = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_fileurllist");
		urlHash.put("ringid", ringId);
		urlHash.put("source", source);
		if (source == 2) {
			urlHash.put("type", 5);
		} else {
			urlHash.put("type", 1);
		}
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			ringurl = RingFunctions.getFileUrlList(json);
			Log.e("gbf", "jsonString==>" + jsonString);
		}
		return ringurl;
	}

	/**
	 * 根据商品id，查询商品详情
	 * 
	 * @param goodsid
	 * @return
	 */
	public GoodsInfo getGoodsinfo(int goodsid) {
		// Looks up one product by goodsid. The result is null on an empty reply, a null JSON
		// object or a JSONException.
		GoodsInfo goodsInfo = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_goodsinfo");
		urlHash.put("goodsid", goodsid);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("get_goodsinfo", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					goodsInfo = RingFunctions.getGoodsInfo(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return goodsInfo;
	}

	/**
	 * Sends only the service name. The full reply text is logged under the tag aaa before it is
	 * parsed.
	 */
	public IndexContent getIndexContent() {
		IndexContent indexContent = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "index_content");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("首页内容", GetApiImpl.url + encodeUrl);
		Log.i("aaa", "首页内容=" + jsonString);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					indexContent = RingFunctions.getIndexContent(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return indexContent;
	}

	/**
	 * 获取话术
	 * 
	 * @param code
	 *            get_information
	 * @return
	 */
	public String getInformation(String code) {
		// Returns the raw reply text rather than a parsed bean, and only when its code is 1. Every
		// other outcome returns "", so callers should test for emptiness, not null.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_information");
		urlHash.put("code", code);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("获取话术:", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null && !json.isNull("code")) {
				try {
					int replyCode = json.getInt("code");
					if (replyCode == 1) {
						return jsonString;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	public LinesClass getLinesClassList(int start, int records) {
		// 台词分类列表
		LinesClass linesClass = null;
		// Only JSONException is caught; the converted object goes to
		// RingFunctions.getLinesClassList as is.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_linesclass_list");
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("台词分类列表", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				linesClass = RingFunctions.getLinesClassList(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return linesClass;
	}

	/**
	 * 台词列表
	 * 
	 * @param lcid
	 * @param start
	 * @param records
	 * @return
	 */
	public Lines getLinesList(int lcid, int start, int records) {
		// Pages through the lines of one category, lcid. Only JSONException is caught, so other
		// exceptions from the parser propagate.
		Lines lines = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_lines_list");
		urlHash.put("lcid", lcid);
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("台词列表", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				lines = RingFunctions.getLinesList(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lines;
	}

	/**
	 * 台词秀列表
	 * 
	 * @param lid
	 * @param start
	 * @param records
	 * @return
	 */
	public LinesShow getLinesShowList(String lid, int start, int records) {
		// lid is sent as a string, together with start and records. Only JSONException is caught
		// around RingFunctions.getLinesShowList.
		LinesShow linesShow = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_linesshow_list");
		urlHash.put("lid", lid);
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("台词秀列表", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				linesShow = RingFunctions.getLinesShowList(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return linesShow;
	}

	public Message getMessage(String type, String objtype, String objid,
			String datetime) {
		// All four arguments are strings sent as given. Both the request URL and the reply text
		// are logged at error level before parsing.
		Message message = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_message");
		urlHash.put("type", type);
		urlHash.put("objtype", objtype);
		urlHash.put("objid", objid);
		urlHash.put("datetime", datetime);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.e("msg==================>", GetApiImpl.url + encodeUrl);
		Log.e("jsonString==================>", jsonString);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					message = RingFunctions.getMessage(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return message;
	}

	public OrderBranche getOrder() {
		// Sends only the service name. RingFunctions.OrderBranche is called outside any try, so a
		// runtime exception from it reaches the caller.
		OrderBranche orderBranche = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_order");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);

		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				orderBranche = RingFunctions.OrderBranche(json);
			}
		}
		return orderBranche;
	}

	/**
	 * 获取榜单专题列表
	 * 
	 * @param type
	 * @param pichigh
	 * @param picwide
	 * @param start
	 * @param records
	 * @return
	 */
	public Part getPartList(int type, int pichigh, int picwide, int start,
			int records, boolean needCache) {
		// pichigh and picwide are always sent as empty strings and pictype as 0, whatever the int
		// arguments hold. needCache is applied to both the GET and the JSON conversion.
		Part part = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_part_list");
		urlHash.put("type", type);
		urlHash.put("pichigh", "");
		urlHash.put("picwide", "");
		urlHash.put("start", start);
		urlHash.put("records", records);
		urlHash.put("pictype", 0);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, needCache);
		Log.i("aaa", "榜单/专题列表" + GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), needCache);
			if (json != null) {
				try {
					part = RingFunctions.getPartList(json);
					Log.e("aaa", "榜单/专题列表 json=" + json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return part;
	}

	public Ring getPartList4Ring(String superiorid, int level, int type,
			int childobjtype, String language, int sptype, int purview,
			int start, int records, boolean needCache) {
		// superiorid is added only when it is non-empty. childobjtype is sent and also passed to
		// RingFunctions.getRing as a string, so 3 becomes "3". An empty reply produces a new empty
		// Ring, so this path never returns null for that case.
		Ring ring = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_partlist");
		if (!TextUtils.isEmpty(superiorid)) {
			urlHash.put("superiorid", superiorid);
		}
		urlHash.put("level", level);
		urlHash.put("type", type);
		urlHash.put("childobjtype", childobjtype);
		urlHash.put("language", language);
		urlHash.put("sptype", sptype);
		urlHash.put("purview", purview);
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		// Removal happens after GetEncodeUrl has run, so encodeUrl is already fixed. Only the
		// later GetUrl() calls see the map without uid.
		urlHash.remove("uid");
		String tmps[] = new String[1];
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, needCache);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), needCache);
			try {
				ring = RingFunctions.getRing(json, childobjtype + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ring = new Ring();
		}
		if (null != ring) {
			ring.setMsg(tmps[0]);
		}
		return ring;
	}

	public Phonebyimsi getPhoneByImsi(String imsi, String unikey, int type,
			int isbind, int sptype) {
		// Sends imsi, unikey, type, isbind and sptype. Returns null unless the reply converts to
		// JSON; the parser call sits outside any try.
		Phonebyimsi phonebyimsi = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "getphonebyimsi");
		urlHash.put("imsi", imsi);
		urlHash.put("unikey", unikey);
		urlHash.put("type", type);
		urlHash.put("isbind", isbind);
		urlHash.put("sptype", sptype);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				phonebyimsi = RingFunctions.getPhoneByImsi(json);
			}
		}
		return phonebyimsi;
	}

	public PhoneRegular getPhoneRegular() {
		// Like checkVcode, this method passes the raw reply text straight to
		// RingFunctions.getRegular. It returns null only when the reply is empty.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_phoneregular");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			return RingFunctions.getRegular(jsonString);
		}
		return null;
	}

	/**
	 * 获取推荐位
	 * 
	 * @param position
	 * @param logoHigh
	 * @param logoWide
	 * @return
	 */
	public Recommend getRecommend(String position, int logoHigh, int logoWide,
			boolean needCache) {
		// logohigh and logowidth are added only when their value is greater than 0. For example,
		// (pos, 0, 120) sends only logowidth=120. uid is removed after the URL is encoded, in the
		// same order as getPartList4Ring.
		Recommend recommend = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_recommend");
		urlHash.put("position", position);
		if (logoHigh > 0) {
			urlHash.put("logohigh", logoHigh);
		}
		if (logoWide > 0) {
			urlHash.put("logowidth", logoWide);
		}
		String encodeUrl = urlHash.GetEncodeUrl();
		urlHash.remove("uid");
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, needCache);
		Log.e("gbf", "jsonString===>" + GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), needCache);
			try {
				recommend = RingFunctions.getRecommend(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return recommend;
	}

	/**
	 * 获取铃音和专辑列表
	 * 
	 * @param pid
	 * @param pichigh
	 * @param picwide
	 * @param start
	 * @param records
	 * @return
	 */
	public Ring getRingList(String pid, int pichigh, int picwide, int start,
			int records, boolean needCache) {
		// ring starts as an empty Ring, so this method returns a non-null Ring when the reply is
		// empty, when the JSON is null or when the parser throws, because the assignment never
		// happens in those cases.
		Ring ring = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_ring_list");
		urlHash.put("pid", pid);
		urlHash.put("pichigh", pichigh);
		urlHash.put("picwide", picwide);
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, needCache);
		Log.i("铃音列表", "铃音列表" + GetApiImpl.url + encodeUrl);
		ring = new Ring();
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), needCache);
			if (json != null) {
				try {
					// pid must be non-null because equals is called on it. A pid of "-3" selects
					// the two-argument parser with 10; every other pid uses the one-argument
					// parser.
					if (pid.equals("-3")) {
						ring = RingFunctions.getRingList(json, 10);
					} else {
						ring = RingFunctions.getRingList(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ring;
	}

	/**
	 * 试听铃音
	 * 
	 * @param ringId
	 * @param fileType
	 * @return
	 */
	public String getRingListen(String ringId, int fileType, int type,
			int source) {
		// Sends no request and only builds the full URL for the caller to use. A value of -1 for
		// fileType, type or source leaves that key out. For example, (id, -1, 2, -1) carries only
		// service, ringid and type=2.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_listen");
		urlHash.put("ringid", ringId);
		if (fileType != -1) {
			urlHash.put("filetype", fileType);
		}
		if (type != -1) {
			urlHash.put("type", type);
		}
		if (source != -1) {
			urlHash.put("source", source);
		}
		return GetApiImpl.url + urlHash.GetEncodeUrl();
	}

	/**
	 * 播放铃音
	 * 
	 * @param ringId
	 * @param fileType
	 * @return
	 */
	public String getRingPlay(String ringId, int fileType, int type, int source) {
		// Applies the same -1 rules as getRingListen but uses the service get_play; it also only
		// returns the URL.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_play");
		urlHash.put("ringid", ringId);
		if (fileType != -1) {
			urlHash.put("filetype", fileType);
		}
		if (type != -1) {
			urlHash.put("type", type);
		}
		if (source != -1) {
			urlHash.put("source", source);
		}
		return GetApiImpl.url + urlHash.GetEncodeUrl();
	}

	/**
	 * 搜索引擎列表
	 * 
	 * @return
	 */
	public SearchEngine getSearchEngineList() {
		// Sends only the service name. The null check sits inside the try, and only JSONException
		// is caught.
		SearchEngine searchEngine = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_searchengine_list");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				if (json != null) {
					searchEngine = RingFunctions.getSearchEngineList(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return searchEngine;
	}

	/**
	 * 查询用户彩铃设置
	 * 
	 * @param caller
	 * @return
	 */
	public Ring getUserCrbt(String caller) {
		// Unlike getCrbtList, this method sends caller even when it is empty. Only JSONException
		// is caught around RingFunctions.getUserCrbt.
		Ring ring = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_user_crbt");
		urlHash.put("caller", caller);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				ring = RingFunctions.getUserCrbt(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ring;
	}

	public CrbtState getUserCrbtState() {
		// Uses the five-argument doGet with 60. It logs the URL, the reply and, at the end,
		// whether the parsed state is null, all under the tag aaa.
		CrbtState crbtState = null;
		Log.e("aaa", "get_user_crbt_state");
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_user_crbt_state");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE, 60);
		Log.e("aaa", "get_user_crbt_state" + GetApiImpl.url + encodeUrl);
		Log.e("aaa", "get_user_crbt_state jsonString=" + jsonString);

		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					crbtState = RingFunctions.getUserCrbtState(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("aaa", "get_user_crbt_state crbtState=" + (crbtState == null));
		return crbtState;
	}

	public UserLimitConfig getUserLimitConfig() {
		// Attaches the raw reply to the parsed object through setJson, so the caller gets both the
		// fields and the original text. Any Exception in this block, including one thrown by
		// setJson, leaves the result null.
		UserLimitConfig userlimitconfig = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_userlimitconfig");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("获取用户限制配置", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					userlimitconfig = RingFunctions
							.getUserLimitConfig(json);
					userlimitconfig.setJson(jsonString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return userlimitconfig;
	}

	public User getUserLogin(int type, String userinfo, int autoregister) {
		// Sends type, userinfo and autoregister. The reply is mapped by RingFunctions.userLogin,
		// which setUserInfo also uses.
		User user = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "login");
		urlHash.put("type", type);
		urlHash.put("userinfo", userinfo);
		urlHash.put("autoregister", autoregister);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("用户登录/注册", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					user = RingFunctions.userLogin(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return user;
	}

	// 查询铃声设置盒子的购买状态
	public OrderState getUserOrderState() {
		// Parsed by RingFunctions.getUserOrderstate, the same parser used by openRingsetOrder,
		// unsubscribeRingsetOrder and userPrepaid, so all four return OrderState.
		OrderState orderState = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_user_orderstate");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("查询用户运营商彩铃状态", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					orderState = RingFunctions.getUserOrderstate(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return orderState;
	}

	// 获取个人铃音社区列表
	public Ring getUserRingList(int start, int records) {
		// Always sends start and records, and uses the five-argument doGet with 30. The String
		// overload below can leave out any of its keys.
		Ring ring = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_userring_list");
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE, 30);
		Log.i("用户铃音列表", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					ring = RingFunctions.getUserRingList(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ring;
	}

	/**
	 * 获取我的彩铃
	 * 
	 * @param state
	 *            【state】 审核状态，0或空不做限制，1待审核，2审核不通过，3审核通过】
	 * @param start
	 *            【 Start】记录开始行索引【类型：INT】
	 * @param records
	 *            【Records】记录列表数
	 * @return
	 */
	public Ring getUserRingList(String state, int start, int records) {
		// state is left out when it is empty, and start or records is left out when it is -1. For
		// example, (null, -1, 20) sends only records=20. Only JSONException is caught.
		Ring ring = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "get_userring_list");
		if (!TextUtils.isEmpty(state)) {
			urlHash.put("state", state);
		}
		if (start != -1) {
			urlHash.put("start", start);
		}
		if (records != -1) {
			urlHash.put("records", records);
		}
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				ring = RingFunctions.getUserRingList(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ring;
	}

	/**
	 * 上传订单信息，sign 为各字段以 # 连接后的 md5
	 * 
	 * @param orderID
	 *            订单号
	 * @param goodsid
	 *            商品ID
	 * @param outgoodisID
	 *            渠道指定 商品ID
	 * @param paytype
	 *            支付方式
	 * @param buynum
	 *            购买数
	 * @param total_fee
	 *            订单实际支付的金额
	 * @param time1
	 *            未使用
	 * @return
	 */
	public BaseModel noticeOther(String orderID, String goodsid,
			String outgoodisID, String paytype, String buynum,
			String total_fee, String time1) {
		BaseModel baseModel = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		String sign = "";
		// time is read once and used both in the hash input and as the time parameter, so the
		// hashed fields match the fields that are sent.
		String time = GenApiPath.getNowDate();
		// Example: orderID "A1", goodsid "7", outgoodisID "X", paytype "2", buynum "1" and
		// total_fee "6.00" give "A1#7#X#2#1#6.00#" followed by the time, "#" and the fixed literal
		// suffix. time1 takes no part in the hash.
		String order = orderID + "#" + goodsid + "#" + outgoodisID + "#"
				+ paytype + "#" + buynum + "#" + total_fee + "#" + time + "#"
				+ "SIGN_SALT";
		try {
			// If the encoding lookup throws, sign stays "" and the request is still sent with that
			// empty sign.
			sign = GenApiPath.toMd5(order.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		urlHash.put("service", "noticeOther");
		urlHash.put("orderID", orderID);
		urlHash.put("goodsid", goodsid);
		urlHash.put("outgoodisID", outgoodisID);
		urlHash.put("paytype", paytype);
		urlHash.put("buynum", buynum);
		urlHash.put("total_fee", total_fee);
		urlHash.put("time", time);
		urlHash.put("sign", sign);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("noticeOther", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					// The reply is mapped with the setUserCrbt parser into a plain BaseModel.
					baseModel = RingFunctions.setUserCrbt(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return baseModel;
	}

	/**
	 * 开通彩铃
	 * 
	 * @param type
	 * @param pwd
	 * @param userphone
	 * @return
	 */
	public OpenCrbt openCrbt(int type, String pwd, String userphone) {
		// The request is sent for any type, but the URL is logged only for types 1 and 2. The
		// result is null on an empty reply, a null JSON object or any parsing exception.
		OpenCrbt openCrbt = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "open_crbt");
		urlHash.put("type", type);
		urlHash.put("pwd", pwd);
		urlHash.put("userphone", userphone);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		switch (type) {
		case 1:
			Log.i("open_crbt", GetApiImpl.url + encodeUrl);
			break;
		case 2:
			Log.i("open_crbt", GetApiImpl.url + encodeUrl);
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					openCrbt = RingFunctions.openCrbt(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return openCrbt;
	}

	// 订购铃声设置盒子
	public OrderState openRingsetOrder(int type, int num, String key,
			int debug, String userphone) {
		// The map carries an empty key, a fixed ordertype "8" and a fixed returnurl, alongside
		// type, num, debug and userphone. The reply is parsed into OrderState.
		OrderState orderState = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "open_ringset_order");
		urlHash.put("type", type);
		urlHash.put("num", num);
		urlHash.put("key", "");
		urlHash.put("debug", debug);
		urlHash.put("userphone", userphone);
		urlHash.put("ordertype", "8");
		urlHash.put("returnurl", "http://portal.example/m/index.html");
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("铃音设置功能付费", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					orderState = RingFunctions.getUserOrderstate(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return orderState;
	}

	/**
	 * 开通、定制、赠送彩铃
	 * 
	 * @param ringId
	 *            【ringid】铃音ID
	 * @param isDefault
	 *            【isdefault】是否设为默认彩铃 0否 1是，类型：INT
	 * @param caller
	 *            【caller】主叫号码
	 * @param callerName
	 *            【callername】主叫名称
	 * @param is_sms
	 *            【issms】是否开启短信通知
	 * @param key
	 *            【key】惟一码
	 * @param uphone
	 * @return
	 */
	public BaseModel orderRing(String ringId, int isDefault, String caller,
			String callerName, int is_sms, String key, String uphone) {
		// Sends a fixed reUrl along with the arguments and uses the five-argument doGet with 60.
		BaseModel baseModel = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "order_ring");
		urlHash.put("ringid", ringId);
		urlHash.put("isdefault", isDefault);
		urlHash.put("caller", caller);
		urlHash.put("callername", callerName);
		urlHash.put("issms", is_sms);
		urlHash.put("key", key);
		urlHash.put("uphone", uphone);
		urlHash.put("reUrl", "https://www.baidu.com/");
		String encodeUrl = urlHash.GetEncodeUrl();
		Log.e("gbf===>", GetApiImpl.url + encodeUrl);
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE, 60);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			// The BaseModel is created as soon as the reply is non-empty, so the result is null
			// only for an empty reply. A null JSON object or a missing code gives a BaseModel with
			// its default fields. If msg is missing, getString throws after code has been set, so
			// code is kept.
			baseModel = new BaseModel();
			if (json != null && !json.isNull("code")) {
				try {
					baseModel.setCode(json.getInt("code"));
					baseModel.setMsg(json.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("aaa", "result=");

		return baseModel;
	}
	
	/**
	 * 记录盒子落地数据
	 * 
	 * @param machine
	 * @param ver
	 * @param user_state
	 */
	public void recordLeadOrder(String machine, String ver, String user_state) {
		// Sends the request and discards the reply, so the caller learns nothing about success.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "record_lead_order");
		urlHash.put("machine", machine);
		urlHash.put("ver", ver);
		urlHash.put("user_state", user_state);
		String encodeUrl = urlHash.GetEncodeUrl();
		Caller.doGet(GetApiImpl.url + encodeUrl, urlHash.GetUrl(), null,
				NO_NEED_CACHE);
	}

	/**
	 * 统计用户数据上传
	 * 
	 * @param machine
	 * @param ver
	 * @param user_state
	 */
	public void recordPointUpload(String machine, String ver,
			String user_state, String point) {
		// Discards the reply just as recordLeadOrder does, and logs the URL after the request
		// returns.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "record_point_upload");
		urlHash.put("machine", machine);
		urlHash.put("ver", ver);
		urlHash.put("user_state", user_state);
		urlHash.put("point", point);
		String encodeUrl = urlHash.GetEncodeUrl();
		Caller.doGet(GetApiImpl.url + encodeUrl, urlHash.GetUrl(), null,
				NO_NEED_CACHE);
		Log.i("统计点用户数据上传", GetApiImpl.url + encodeUrl);
	}

	public Ring search(String key, int start, int records) {
		// Sends the search key with paging values. The key is also written to the log, and only
		// JSONException is caught.
		Ring ring = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "search_ring");
		urlHash.put("key", key);
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("搜索列表", "key = " + key + " " + GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				ring = RingFunctions.search(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ring;
	}

	public Ring searchTopRing(int start, int records) {
		// Reuses RingFunctions.getRingList, the parser that getRingList uses for ordinary pids,
		// and uses the five-argument doGet with 30.
		Ring ring = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "search_topring");
		urlHash.put("start", start);
		urlHash.put("records", records);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE, 30);
		Log.i("热门搜索铃音列表", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					ring = RingFunctions.getRingList(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ring;
	}

	public VCode sendVCode(String mobile, int type) {
		// Sends the mobile number and the type. The result is null on an empty reply, a null JSON
		// object or a JSONException.
		VCode vCode = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "send_vcode");
		urlHash.put("mobile", mobile);
		urlHash.put("type", type);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					vCode = RingFunctions.vcode(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return vCode;
	}

	/**
	 * 用户设置彩铃
	 * 
	 * @param objid
	 * @param type
	 * @param caller
	 * @param isdefault
	 * @return
	 */
	public BaseModel setUserCrbt(int objid, int type, String caller,
			int isdefault) {
		// objid is sent under the key ringid. Only JSONException is caught around
		// RingFunctions.setUserCrbt.
		BaseModel baseModel = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "set_user_crbt");
		urlHash.put("ringid", objid);
		urlHash.put("type", type);
		urlHash.put("caller", caller);
		urlHash.put("isdefault", isdefault);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				baseModel = RingFunctions.setUserCrbt(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseModel;
	}

	/**
	 * @param caller
	 * @param callername
	 * @param mode
	 * @param idtype
	 * @param ringid
	 * @param isdel
	 * @param issyn
	 * @param sendSms
	 */
	public IxviTro setUserCrbtNew(String caller, String callername,
			int mode, int idtype, String ringid, int isdel, int issyn,
			boolean sendSms) {
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "set_user_crbt");
		// A null caller or callername is replaced by "", so both keys are always present in the
		// request.
		urlHash.put("caller", (null == caller ? "" : caller));
		callername = null == callername ? "" : callername;
		urlHash.put("callername", callername);
		Log.e("aaa", "callername=" + callername);
		// A mode of 0 is sent as 1, while other values pass through unchanged. For example, 0
		// becomes mode=1, and 2 stays mode=2.
		if (0 == mode) {
			mode = 1;
		}
		urlHash.put("mode", mode);
		urlHash.put("idtype", idtype);
		urlHash.put("ringid", ringid);
		urlHash.put("isdel", isdel);
		urlHash.put("issyn", issyn);
		// The boolean is sent as an int: true gives issms=1 and false gives issms=0.
		urlHash.put("issms", sendSms ? 1 : 0);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE, 60);
		Log.i("aaa", "setUserCrbtNew" + GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			try {
				// Returns directly from inside the try. The trailing null covers an empty reply
				// and a JSONException.
				return RingFunctions.setUserCrbtNew(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 设置用户信息
	 * 
	 * @param nickname
	 *            昵称
	 * @param email
	 * @param mobile
	 * @param istruemobile
	 * @param headtype
	 * @param headpic
	 * @param picformat
	 * @return
	 */
	public User setUserInfo(String nickname, String email, String mobile,
			int istruemobile, int headtype, String headpic, String picformat) {
		// This is the only method that uses doPost. headpic goes in the form map passed to
		// Caller.doPost, while every other field travels in the query string.
		User user = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "set_userinfo");
		urlHash.put("nickname", nickname);
		urlHash.put("email", email);
		urlHash.put("mobile", mobile);
		urlHash.put("istruemobile", istruemobile);
		urlHash.put("headtype", headtype);
		urlHash.put("picformat", picformat);
		String encodeUrl = urlHash.GetEncodeUrl();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("headpic", headpic);
		String jsonString = Caller.doPost(GetApiImpl.url + encodeUrl, map,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					user = RingFunctions.userLogin(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return user;
	}

	// 退订铃声设置盒子
	public OrderState unsubscribeRingsetOrder(int debug) {
		// Sends only debug with the service name, and maps the reply into OrderState like
		// openRingsetOrder does.
		OrderState orderState = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "unsubscribe_ringset_order");
		urlHash.put("debug", debug);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("铃音设置功能费退订", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					orderState = RingFunctions.getUserOrderstate(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return orderState;
	}

	/**
	 * 订单的二次确认
	 * 
	 * @param orderNum
	 * @param serialNum
	 * @param state
	 * @param userPhone
	 *            未使用
	 * @return
	 */
	public String updateOrder(String orderNum, String serialNum,
			String state, String userPhone) {
		// Parses the reply with new JSONObject directly instead of ConventStrToJson, and returns
		// code as a string. The result is null when the reply is empty, is not valid JSON or has
		// no code, because getString throws and the exception is caught.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "update_secondConfirmOrder");
		urlHash.put("ordernum", orderNum);
		urlHash.put("serialnum", serialNum);
		urlHash.put("state", state);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		String code = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject object = new JSONObject(jsonString);
				code = object.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return code;

	}

	public RingUpload uploadUserring(String url, int backring, String title,
			int usetype, String objid, String introduction, int playtime,
			int filesize, int type, int ispublic, String recording) {
		// Sends the uploaded file's url and its metadata (title, playtime, filesize, type,
		// ispublic and others) as query parameters. Returns null on an empty reply, a null JSON
		// object or a JSONException.
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "upload_userring");
		urlHash.put("url", url);
		urlHash.put("backring", backring);
		urlHash.put("title", title);
		urlHash.put("usetype", usetype);
		urlHash.put("objid", objid);
		urlHash.put("introduction", introduction);
		urlHash.put("playtime", playtime);
		urlHash.put("filesize", filesize);
		urlHash.put("type", type);
		urlHash.put("ispublic", ispublic);
		urlHash.put("recording", recording);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("用户铃音上传成功报告", GetApiImpl.url + encodeUrl);
		RingUpload ringupload = null;
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					ringupload = RingFunctions.uploadUserring(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ringupload;
	}

	/**
	 * 用户绑定手机号或者邮箱
	 * 
	 * @param info
	 *            手机号或者邮箱
	 * @param type
	 * @param operating
	 * @return
	 */
	public BaseModel userBinding(String info, String type, int operating) {
		// Sends info, type and operating, and maps the reply with the setUserCrbt parser into a
		// BaseModel. The URL is logged twice under different tags.
		BaseModel baseModel = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "user_binding");
		urlHash.put("info", info);
		urlHash.put("type", type);
		urlHash.put("operating", operating);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("user_binding", GetApiImpl.url + encodeUrl);
		Log.i("aaa", "user_binding " + GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					baseModel = RingFunctions.setUserCrbt(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return baseModel;
	}

	/**
	 * 预订
	 * 
	 * @param phone
	 * @param isdebug
	 * @return
	 */
	public OrderState userPrepaid(String phone, int isdebug) {
		// Sends phone and isdebug. The reply is parsed into OrderState, and any exception during
		// parsing ends in null.
		OrderState orderState = null;
		GenApiHashUrl urlHash = new GenApiHashUrl();
		urlHash.put("service", "user_prepaid");
		urlHash.put("phone", phone);
		urlHash.put("isdebug", isdebug);
		String encodeUrl = urlHash.GetEncodeUrl();
		String jsonString = Caller.doGet(GetApiImpl.url + encodeUrl,
				urlHash.GetUrl(), null, NO_NEED_CACHE);
		Log.i("aaa", GetApiImpl.url + encodeUrl);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString,
					urlHash.GetUrl(), NO_NEED_CACHE);
			if (json != null) {
				try {
					orderState = RingFunctions.getUserOrderstate(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return orderState;
	}

}
