/*
 * Implements GetApi as a thin forwarding layer. ApiInitialization copies the server settings into
 * static fields and creates a RingSetParseDao. Every other method calls one RingSetParseDao method
 * and returns its result unchanged. The static fields are the shared configuration that
 * GenApiHashUrl reads when it builds a signed query string, so their values are process-wide and
 * seen by every instance. Calls have to follow ApiInitialization on the same instance, because
 * ringSetParseDao stays null until then and each forwarding method dereferences it.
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

/**
 * Several instances share one configuration through the statics, but each instance needs its own
 * ApiInitialization call to get a RingSetParseDao.
 */
public class GetApiImpl implements GetApi {
	
    /**
     * Base address given to ApiInitialization. Unlike the other statics, GenApiHashUrl does not
     * read it.
     */
    public static String url;
    /**
     * appId, userCode and uId become the appid, usercode and uid parameters of GenApiHashUrl's
     * no-argument GetEncodeUrl. appId goes through put(String,int) and is turned into its decimal
     * string.
     */
    public static int appId;
    /**
     * GenApiHashUrl appends this to the concatenated values of the sorted parameters before taking
     * the MD5 digest. Changing it changes every hash, yet it is not itself added as a query
     * parameter.
     */
    public static String key;
    /**
     * A null userCode or uId is simply left out of the signed query, because GenApiHashUrl.put
     * catches the Hashtable NullPointerException and logs it.
     */
    public static String userCode;
    public static String uId;
	/**
	 * netType and version are written as decimal strings into the nettype and version parameters.
	 */
	public static int netType;
	public static int version;
	/**
	 * Selects which fixed spinfocode value GenApiHashUrl adds. Only 2 through 7 are mapped; any
	 * other number, including the default 0 before initialization, leaves the parameter out.
	 */
	public static int spinfoCode;
	/**
	 * Unlike the configuration, this is an instance field. It is null until ApiInitialization runs
	 * on this object, and every forwarding method below throws NullPointerException if called
	 * before that.
	 */
	private RingSetParseDao ringSetParseDao;
	
	@Override
	public void ApiInitialization(String url, Integer appId, String key,
			String userCode, String uId,int spinfoCode,int netType,int version) {
		GetApiImpl.url = url;
		// If appId is null, unboxing here throws after url has already been replaced but before
		// the other fields and the RingSetParseDao are set.
		GetApiImpl.appId = appId;
		GetApiImpl.key = key;
		GetApiImpl.userCode = userCode;
		GetApiImpl.uId = uId;
		GetApiImpl.spinfoCode = spinfoCode;
		GetApiImpl.netType = netType;
		GetApiImpl.version = version;
		// A new RingSetParseDao is created on each call, so calling ApiInitialization again
		// replaces the earlier one and rewrites all the shared statics.
		ringSetParseDao = new RingSetParseDao();
	}
	
	@Override
	public User Login(int loginType,String userinfo,int autoregister) {
		return ringSetParseDao.getUserLogin(loginType,userinfo,autoregister);
	}
	
	@Override
	public Lines getLinesList(int linesClassId,int curPage,int pageSize) {
		return ringSetParseDao.getLinesList(linesClassId,curPage,pageSize);
	}
	
	@Override
	public Part getPartList(int partId,int pichigh,int picwide,int curPage,int pageSize,boolean needCache) {
		// needCache is passed straight through; this layer keeps no cache of its own.
		return ringSetParseDao.getPartList(partId,pichigh,picwide,curPage,pageSize,needCache);
	}
	
	@Override
	public Ring getPartListRing(String superiorid,int level,int type,int childobjtype,String language,int sptype,int purview,int start,int records,boolean needCache) {
		// On the DAO side the method is named getPartList4Ring; the arguments keep the same order.
		return ringSetParseDao.getPartList4Ring(superiorid,level,type,childobjtype,language,sptype,purview,start,records,needCache);
	}
	
	@Override
	public Recommend getRecommend(String position,int logoHigh,int logoWide,boolean needCache) {
		return ringSetParseDao.getRecommend(position,logoHigh,logoWide,needCache);
	}
	
	@Override
	public Ring getRingList(String pid, int pichigh,int picwide,int start,int records,boolean needCache) {
		return ringSetParseDao.getRingList(pid,pichigh,picwide,start,records,needCache);
	}
	
	@Override
	public Ring getUserRingList(int start,int records) {
		return ringSetParseDao.getUserRingList(start,records);
	}
	
	@Override
	public Phonebyimsi getPhoneByImsi(String imsi,String unikey,int type,int isbind,int sptype) {
		return ringSetParseDao.getPhoneByImsi(imsi,unikey,type,isbind,sptype);
	}
	
	@Override
	public BaseModel feedback(String sysType, String content,
			String sourceId, String ver, String uid) {
		return ringSetParseDao.feedBack(content,ver);
	}
	
	@Override
	public BaseModel noticeOther(String orderID, String goodsid,
			String outgoodisID, String paytype, String buynum,String total_fee,String time1) {
		return ringSetParseDao.noticeOther(orderID,goodsid,outgoodisID,paytype,buynum,total_fee,time1);
	}
	
	@Override
	public CrbtSpinfo getCrbtSpinfo() {
		return ringSetParseDao.getCrbtSpinfo();
	}
	
	@Override
	public Ring search(String key, int start, int records) {
		// Here key is the search text parameter and shadows the static signing key, which is
		// neither read nor changed.
		return ringSetParseDao.search(key,start,records);
	}
	
	@Override
	public Ring searchTopRing(int start, int records) {
		return ringSetParseDao.searchTopRing(start,records);
	}
	
	@Override
	public CrbtState getUserCrbtState() {
		return ringSetParseDao.getUserCrbtState();
	}
	
	@Override
	public SearchEngine getSearchEngineList() {
		return ringSetParseDao.getSearchEngineList();
	}
	
	@Override
	public IndexContent getIndexContent() {
		return ringSetParseDao.getIndexContent();
	}
	
	@Override
	public MarketInfo getAdlist(String wide, String high) {
		return ringSetParseDao.getAdlist(wide,high);
	}
	
	@Override
	public User setUserInfo(String nickname,
			String email, String mobile, int istruemobile, int headtype,
			String headpic, String picformat) {
		return ringSetParseDao.setUserInfo(nickname,
				email, mobile, istruemobile, headtype,
				headpic, picformat);
	}
	
	@Override
	public Ring getCrbtList(String type, String caller, int isdebug) {
		return ringSetParseDao.getCrbtList(type, caller, isdebug);
	}
	
	@Override
	public BaseModel setUserCrbt(int ringId, int type, String caller, int isdefault) {
		return ringSetParseDao.setUserCrbt(ringId,type,caller,isdefault);
	}
	
	@Override
	public IxviTro delCrbt(String crbt_id, String caller, int issyn) {
		return ringSetParseDao.delCrbt(crbt_id,caller,issyn);
	}
	
	@Override
	public RingUrl getFileUrlList(String ringId, int source) {
		return ringSetParseDao.getFileUrlList(ringId,source);
	}
	
	@Override
	public boolean delUserring(int ringId) {
		// Returns the DAO's boolean as is; no bean wraps this result.
		return ringSetParseDao.delUserring(ringId);
	}
	
	@Override
	public RingUpload uploadUserring(String url,
			int backring, String title, int usetype, String objid, String introduction,
			int playtime, int filesize, int type, int ispublic, String recording) {
		// url is a parameter that shadows the static url field, so an upload does not change the
		// shared base address.
		return ringSetParseDao.uploadUserring(url,backring,title,usetype,objid,introduction,playtime,filesize,type,ispublic,recording);
	}
	
	@Override
	public IxviTro setUserCrbtNew(String caller, String callername,
			int mode, int idtype, String ringid, int isdel, int issyn,
			boolean sendSms) {
		return ringSetParseDao.setUserCrbtNew(caller,callername,mode,idtype,ringid,isdel,issyn,sendSms);
	}
	
	@Override
	public OpenCrbt openCrbt(int type,String pwd, String userphone) {
		return ringSetParseDao.openCrbt(type, pwd, userphone);
	}
	
	@Override
	public BaseModel userBinding(String info, String type, int operating,
			int appId) {
		return ringSetParseDao.userBinding(info, type, operating);
	}
	
	@Override
	public OrderState userPrepaid(String phone, int isdebug) {
		return ringSetParseDao.userPrepaid(phone,isdebug);
	}
	
	@Override
	public OrderState getUserOrderState() {
		return ringSetParseDao.getUserOrderState();
	}
	
	@Override
	public OrderState unsubscribeRingsetOrder(int debug) {
		return ringSetParseDao.unsubscribeRingsetOrder(debug);
	}
	
	@Override
	public OrderState openRingsetOrder(int type, int num, String key, int debug,
			String userphone) {
		// The key forwarded is the parameter, which shadows the static signing key; the static
		// field is not touched.
		return ringSetParseDao.openRingsetOrder(type,num,key,debug,userphone);
	}
	
	@Override
	public Order createOrder(int goodsid, int objType, int objID, int payType,
			String subject, String body, String total_fee) {
		return ringSetParseDao.createOrder(goodsid, objType, objID, payType, subject, body, total_fee);
	}
	
	@Override
	public String updateOrder(String orderNum, String serialNum,String state, String userPhone) {
		return ringSetParseDao.updateOrder(orderNum, serialNum, state, userPhone);
	}
	
	@Override
	public OrderBranche getOrder() {
		return ringSetParseDao.getOrder();
	}
	
	@Override
	public GoodsInfo getGoodsinfo(int goodsid) {
		return ringSetParseDao.getGoodsinfo(goodsid);
	}
	
	@Override
	public void recordPointUpload(String machine, String ver, String user_state,
			String point) {
		// Void call: the outcome stays with RingSetParseDao and nothing is reported back to the
		// caller.
		ringSetParseDao.recordPointUpload(machine,ver,user_state,point);
	}
	
	@Override
	public BaseModel orderRing(String ringId, int isDefault,String caller, String callerName, int is_sms,String key,String uphone) {
		// As in openRingsetOrder, key here is the parameter, not the static signing key.
		return ringSetParseDao.orderRing(ringId, isDefault, caller, callerName, is_sms, key, uphone);
	}
	
	@Override
	public Message getMessage(String type, String objtype, String objid,
			String datetime) {
		return ringSetParseDao.getMessage(type, objtype, objid, datetime);
	}
	
	@Override
	public Checkin checkin(String ver,
			String type, String time1, String time2, String imsi, int checktype) {
		return ringSetParseDao.checkin(ver, type, time1, time2, imsi, checktype);
	}
	
	@Override
	public VCode sendVCode(String mobile, int type) {
		return ringSetParseDao.sendVCode(mobile, type);
	}
	
	@Override
	public CheckVcodeInfo checkVcode(String mobile, String pwd) {
		return ringSetParseDao.checkVcode(mobile, pwd);
	}
	
	@Override
	public LinesClass getLinesClassList(int start, int records) {
		return ringSetParseDao.getLinesClassList(start,records);
	}
	
	@Override
	public String getInformation(String id) {
		return ringSetParseDao.getInformation(id);
	}
	
	@Override
	public ActivityList activityGetlist(int logoHigh, int logoWide,int start,int records) {
		return ringSetParseDao.activityGetlist(logoHigh, logoWide,start, records);
	}
	
	@Override
	public ActivityInfo getActivityInfo(String actid) {
		return ringSetParseDao.getActivityInfo(actid);
	}
	
	@Override
	public Ring activityWorksGetlist(int order, String search_relation,
			String search_phone, String search_name, String search_actid,
			String search_actname, int search_status, int start, int records, boolean needCache) {
		return ringSetParseDao.activityWorksGetlist(order, search_relation, search_phone, search_name, search_actid, search_actname, search_status, start, records, needCache);
	}
	
	@Override
	public Integer applauLines(int lsid) {
		// The boxed Integer from the DAO is passed through without unboxing, so a null result
		// reaches the caller instead of throwing here.
		return ringSetParseDao.applauLines(lsid);
	}
	
	@Override
	public LinesShow getLinesShowList(String lid, int curPage,
			int pageSize) {
		return ringSetParseDao.getLinesShowList(lid, curPage, pageSize);
	}
	
	@Override
	public LinesShow creatLinesShow(String content,String voice) {
		return ringSetParseDao.creatLinesShow(content,voice);
	}

	@Override
	public UserLimitConfig getUserLimitConfig() {
		return ringSetParseDao.getUserLimitConfig();
	}

	@Override
	public PhoneRegular getPhoneRegular() {
		// Like the other forwarding methods, this adds no checks, caching or error handling of its
		// own around the DAO call.
		return ringSetParseDao.getPhoneRegular();
	}

}
