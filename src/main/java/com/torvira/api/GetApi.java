/*
 * Declares the client's remote operations for rings, ringback settings, orders, accounts, lines
 * and activities. Each one takes plain parameters. Apart from ApiInitialization and
 * recordPointUpload, each returns a bean model or a simple value directly, not through a callback.
 * ApiInitialization has to run first: GetApiImpl stores the endpoint, credentials and codes in
 * static fields there and creates the object that every other method forwards to, so any other
 * call made before it fails.
 */
package com.torvira.api;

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

public interface GetApi {
	/**
	 * appId is the only boxed parameter here. GetApiImpl unboxes it into an int field, so passing
	 * null throws NullPointerException after only url has been stored.
	 */
	public void ApiInitialization(String url, Integer appId, String key, String userCode, String uId, int spinfoCode, int netType, int version);
	/**
	 * Paging is given as curPage with pageSize here, in getPartList and in getLinesShowList. The
	 * other list calls, such as getRingList, search and activityGetlist, take start with records
	 * instead.
	 */
	public Lines getLinesList(int linesClassId,int curPage,int pageSize);
	/**
	 * GetApiImpl passes needCache through unchanged and holds no cache of its own.
	 */
	public Part getPartList(int partId,int pichigh,int picwide,int curPage,int pageSize,boolean needCache);
	public Ring getPartListRing(String superiorid,int level,int type,int childobjtype,String language,int sptype,int purview,int start,int records,boolean needCache);
	public Ring getRingList(String pid,int pichigh,int picwide,int start,int records,boolean needCache);
	public Ring getUserRingList(int start,int records);
	public Recommend getRecommend(String position,int logoHigh,int logoWide,boolean needCache);
	public Phonebyimsi getPhoneByImsi(String imsi,String unikey,int type,int isbind,int sptype);
	public BaseModel setUserCrbt(int ringId,int type,String caller,int isdefault);
	public IxviTro setUserCrbtNew(String caller,String callername,int mode,int idtype,String ringid,int isdel,int issyn,boolean sendSms);
	public IxviTro delCrbt(String crbt_id,String caller,int issyn);
	public BaseModel feedback(String sysType,String content,String sourceId,String ver,String uid);
	public BaseModel noticeOther(String orderID,String goodsid,String outgoodisID,String paytype,String buynum,String total_fee,String time1);
	public Ring search(String key,int start,int records);
	public SearchEngine getSearchEngineList();
	public IndexContent getIndexContent();
	public MarketInfo getAdlist(String wide,String high);
	public User Login(int loginType,String userinfo,int autoregister);
	public User setUserInfo(String nickname,String email,String mobile,int istruemobile,int headtype,String headpic,String picformat);
	public Ring getCrbtList(String type,String caller,int isdebug);
	public CrbtSpinfo getCrbtSpinfo();
	public RingUrl getFileUrlList(String ringId,int source);
	public CrbtState getUserCrbtState();
	/**
	 * Returns a bare boolean, while the other changing calls return a bean such as BaseModel,
	 * IxviTro or OrderState.
	 */
	public boolean delUserring(int ringId);
	public RingUpload uploadUserring(String url,int backring,String title,int usetype,String objid,String introduction,int playtime,int filesize,int type,int ispublic,String recording);
	public OpenCrbt openCrbt(int type,String pwd,String userphone);
	public BaseModel userBinding(String info,String type,int operating,int appId);
	public OrderState userPrepaid(String phone,int isdebug);
	public OrderState getUserOrderState();
	public OrderState unsubscribeRingsetOrder(int debug);
	public OrderState openRingsetOrder(int type,int num,String key,int debug,String userphone);
	public Order createOrder(int goodsid,int objType,int objID,int payType,String subject,String body,String total_fee);
	/**
	 * updateOrder and getInformation return a String instead of a bean model, so callers get no
	 * parsed fields from them.
	 */
	public String updateOrder(String orderNum,String serialNum,String state,String userPhone);
	public OrderBranche getOrder();
	public GoodsInfo getGoodsinfo(int goodsid);
	/**
	 * Besides ApiInitialization, this is the only operation with no return value, so the caller
	 * gets nothing back from it.
	 */
	public void recordPointUpload(String machine,String ver,String user_state,String point);
	public BaseModel orderRing(String ringId,int isDefault,String caller,String callerName,int is_sms,String key,String uphone);
	public Message getMessage(String type,String objtype,String objid,String datetime);
	public Checkin checkin(String ver,String type,String time1,String time2,String imsi,int checktype);
	public VCode sendVCode(String mobile,int type);
	public CheckVcodeInfo checkVcode(String mobile,String pwd);
	public LinesClass getLinesClassList(int start,int records);
	public String getInformation(String id);
	public ActivityList activityGetlist(int logoHigh,int logoWide,int start,int records);
	public ActivityInfo getActivityInfo(String actid);
	public Ring activityWorksGetlist(int order,String search_relation,String search_phone,String search_name,String search_actid,String search_actname,int search_status,int start,int records,boolean needCache);
	public Ring searchTopRing(int start,int records);
	/**
	 * Returns a boxed Integer, so a null result can reach the caller where an int could not.
	 */
	public Integer applauLines(int lsid);
	public LinesShow getLinesShowList(String lid,int curPage,int pageSize);
	public LinesShow creatLinesShow(String content,String voice);
	public UserLimitConfig getUserLimitConfig();
	public PhoneRegular getPhoneRegular();
}
