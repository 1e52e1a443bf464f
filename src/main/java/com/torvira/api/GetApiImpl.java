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
 * Implements GetApi by handing each call to a RingSetParseDao and holds no request logic of its
 * own. The connection settings sit in public static fields, so every instance shares them, and
 * GenApiHashUrl reads them while building and signing a URL.
 */
public class GetApiImpl implements GetApi {
	
    /**
     * Set by ApiInitialization, where the latest call wins for all instances. Before that, the
     * Strings are null and the ints are 0.
     */
    public static String url;
    public static int appId;
    /**
     * Appended to the concatenated parameter values before GenApiHashUrl computes the hash. It is
     * never added to the URL as a parameter.
     */
    public static String key;
    public static String userCode;
    public static String uId;
	public static int netType;
	/**
	 * netType and version go into every URL built by GenApiHashUrl.GetEncodeUrl() as decimal
	 * strings.
	 */
	public static int version;
	/**
	 * GenApiHashUrl turns 2 to 7 into a fixed spinfocode value and sends none for any other
	 * number, including the default 0.
	 */
	public static int spinfoCode;
	/**
	 * Belongs to each instance and stays null until ApiInitialization runs on that instance. Every
	 * other method dereferences it, so calling one earlier throws NullPointerException.
	 */
	private RingSetParseDao ringSetParseDao;
	
	@Override
	public void ApiInitialization(String url, Integer appId, String key,
			String userCode, String uId,int spinfoCode,int netType,int version) {
		GetApiImpl.url = url;
		// Unboxing happens here, so a null appId throws after url has already been replaced and
		// before the remaining fields change.
		GetApiImpl.appId = appId;
		GetApiImpl.key = key;
		GetApiImpl.userCode = userCode;
		GetApiImpl.uId = uId;
		GetApiImpl.spinfoCode = spinfoCode;
		GetApiImpl.netType = netType;
		GetApiImpl.version = version;
		// Each initialization builds a fresh DAO and drops the one this instance held before.
		ringSetParseDao = new RingSetParseDao();
	}
	
	/**
	 * Like every method below, this passes its arguments straight through and returns the DAO's
	 * result, null included, unchanged.
	 */
	@Override
	public User Login(int loginType,String imsi,int spCode) {
		return ringSetParseDao.getUserLogin(loginType,imsi,spCode);
	}
	
	@Override
	public Lines getLinesList(int linesClassId,int curPage,int pageSize) {
		return ringSetParseDao.getLinesList(linesClassId,curPage,pageSize);
	}
	
	@Override
	public Part getPartList(int partId,int pichigh,int picwide,int curPage,int pageSize,boolean discJoinFlag) {
		return ringSetParseDao.getPartList(partId,pichigh,picwide,curPage,pageSize,discJoinFlag);
	}
	
	@Override
	public Ring getPartListRing(String userCode,int pid,int pagesize,int page,String uid,int order,int mcode,int level,int fee,boolean type) {
		return ringSetParseDao.getPartList4Ring(userCode,pid,pagesize,page,uid,order,mcode,level,fee,type);
	}
	
	@Override
	public Recommend getRecommend(String userCode,int pagesize,int page,boolean type) {
		return ringSetParseDao.getRecommend(userCode,pagesize,page,type);
	}
	
	@Override
	public Ring getRingList(String userCode, int linesId,int pagesize,int order,int page,boolean getPartFlag) {
		return ringSetParseDao.getRingList(userCode,linesId,pagesize,order,page,getPartFlag);
	}
	
	@Override
	public Ring getUserRingList(int level,int page) {
		return ringSetParseDao.getUserRingList(level,page);
	}
	
	@Override
	public Phonebyimsi getPhoneByImsi(String imsi,String partNo,int appId,int fee,int flag) {
		return ringSetParseDao.getPhoneByImsi(imsi,partNo,appId,fee,flag);
	}
	
	@Override
	public BaseModel feedback(String sysType, String phoneType,
			String sourceId, String userCode, String uid) {
		return ringSetParseDao.feedBack(phoneType,userCode);
	}
	
	@Override
	public BaseModel noticeOther(String sysType, String phoneType,
			String sourceId, String userCode, String uid,String phonePkt,String phoneNel) {
		return ringSetParseDao.noticeOther(sysType,phoneType,sourceId,userCode,uid,phonePkt,phoneNel);
	}
	
	@Override
	public CrbtSpinfo getCrbtSpinfo() {
		return ringSetParseDao.getCrbtSpinfo();
	}
	
	@Override
	public Ring search(String searchName, int filter, int size) {
		return ringSetParseDao.search(searchName,filter,size);
	}
	
	@Override
	public Ring searchTopRing(int size, int page) {
		return ringSetParseDao.searchTopRing(size,page);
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
	public MarketInfo getAdlist(String phoneType, String phoneNet) {
		return ringSetParseDao.getAdlist(phoneType,phoneNet);
	}
	
	@Override
	public User setUserInfo(String uid,
			String mobile, String phoneType, int age, int sumDownload,
			String homepage, String header) {
		return ringSetParseDao.setUserInfo(uid,
				mobile, phoneType, age, sumDownload,
				homepage, header);
	}
	
	@Override
	public Ring getCrbtList(String uid, String mobile, int appId) {
		return ringSetParseDao.getCrbtList(uid, mobile, appId);
	}
	
	@Override
	public BaseModel setUserCrbt(int ringId, int err, String ip, int mod) {
		return ringSetParseDao.setUserCrbt(ringId,err,ip,mod);
	}
	
	@Override
	public IxviTro delCrbt(String mobile, String phoneType, int appId) {
		return ringSetParseDao.delCrbt(mobile,phoneType,appId);
	}
	
	@Override
	public RingUrl getFileUrlList(String id, int type) {
		return ringSetParseDao.getFileUrlList(id,type);
	}
	
	@Override
	public boolean delUserring(int id) {
		return ringSetParseDao.delUserring(id);
	}
	
	@Override
	public RingUpload uploadUserring(String userCode,
			int id, String userName, int lid, String title, String key,
			int size, int fileCodec, int sampleRate, int rcgCont, String ext) {
		return ringSetParseDao.uploadUserring(userCode,id,userName,lid,title,key,size,fileCodec,sampleRate,rcgCont,ext);
	}
	
	@Override
	public IxviTro setUserCrbtNew(String mobile, String phoneType,
			int ringId, int pkt, String phoneNet, int error, int port,
			boolean flag) {
		return ringSetParseDao.setUserCrbtNew(mobile,phoneType,ringId,pkt,phoneNet,error,port,flag);
	}
	
	@Override
	public OpenCrbt openCrbt(int appId,String sysType, String phoneType) {
		return ringSetParseDao.openCrbt(appId, sysType, phoneType);
	}
	
	@Override
	public BaseModel userBinding(String phoneType, String phoneNet, int pkt,
			int appId) {
		return ringSetParseDao.userBinding(phoneType, phoneNet, pkt);
	}
	
	@Override
	public OrderState userPrepaid(String mobie, int money) {
		return ringSetParseDao.userPrepaid(mobie,money);
	}
	
	@Override
	public OrderState getUserOrderState() {
		return ringSetParseDao.getUserOrderState();
	}
	
	@Override
	public OrderState unsubscribeRingsetOrder(int orderId) {
		return ringSetParseDao.unsubscribeRingsetOrder(orderId);
	}
	
	@Override
	public OrderState openRingsetOrder(int appId, int goodsInfoId, String mobile, int err,
			String payChannel) {
		return ringSetParseDao.openRingsetOrder(appId,goodsInfoId,mobile,err,payChannel);
	}
	
	@Override
	public Order createOrder(int appId, int pkt, int orderId, int money,
			String phoneType, String phoneNet, String mobile) {
		return ringSetParseDao.createOrder(appId, pkt, orderId, money, phoneType, phoneNet, mobile);
	}
	
	@Override
	public String updateOrder(String resultInfo, String sysType,String phoneType, String mobie) {
		return ringSetParseDao.updateOrder(resultInfo, sysType, phoneType, mobie);
	}
	
	@Override
	public OrderBranche getOrder() {
		return ringSetParseDao.getOrder();
	}
	
	@Override
	public GoodsInfo getGoodsinfo(int appId) {
		return ringSetParseDao.getGoodsinfo(appId);
	}
	
	@Override
	public void recordPointUpload(String username, String type, String extra,
			String phoneType) {
		ringSetParseDao.recordPointUpload(username,type,extra,phoneType);
	}
	
	@Override
	public BaseModel orderRing(String uid, int ringId,String mobile, String yxItem, int levelback,String ext1,String ext2) {
		return ringSetParseDao.orderRing(uid, ringId, mobile, yxItem, levelback, ext1, ext2);
	}
	
	@Override
	public Message getMessage(String uid, String imsi, String phoneType,
			String lang) {
		return ringSetParseDao.getMessage(uid, imsi, phoneType, lang);
	}
	
	@Override
	public Checkin checkin(String sysType,
			String phoneType, String phoneNet, String mobile, String type, int score) {
		return ringSetParseDao.checkin(sysType, phoneType, phoneNet, mobile, type, score);
	}
	
	@Override
	public VCode sendVCode(String phoneType, int appId) {
		return ringSetParseDao.sendVCode(phoneType, appId);
	}
	
	@Override
	public CheckVcodeInfo checkVcode(String sysType, String phoneType) {
		return ringSetParseDao.checkVcode(sysType, phoneType);
	}
	
	@Override
	public LinesClass getLinesClassList(int pageSize, int page) {
		return ringSetParseDao.getLinesClassList(pageSize,page);
	}
	
	@Override
	public String getInformation(String id) {
		return ringSetParseDao.getInformation(id);
	}
	
	@Override
	public ActivityList activityGetlist(int limit, int page,int state,int kind) {
		return ringSetParseDao.activityGetlist(limit, page,state, kind);
	}
	
	@Override
	public ActivityInfo getActivityInfo(String sourceId) {
		return ringSetParseDao.getActivityInfo(sourceId);
	}
	
	@Override
	public Ring activityWorksGetlist(int limit, String orderType,
			String sysType, String phoneType, String phoneNet,
			String activityId, int id, int start, int pageSize, boolean flag) {
		return ringSetParseDao.activityWorksGetlist(limit, orderType, sysType, phoneType, phoneNet, activityId, id, start, pageSize, flag);
	}
	
	@Override
	public Integer applauLines(int id) {
		return ringSetParseDao.applauLines(id);
	}
	
	@Override
	public LinesShow getLinesShowList(String src, int curPage,
			int pageSize) {
		return ringSetParseDao.getLinesShowList(src, curPage, pageSize);
	}
	
	@Override
	public LinesShow creatLinesShow(String type,String mobile) {
		return ringSetParseDao.creatLinesShow(type,mobile);
	}

	@Override
	public UserLimitConfig getUserLimitConfig() {
		return ringSetParseDao.getUserLimitConfig();
	}

	@Override
	public PhoneRegular getPhoneRegular() {
		return ringSetParseDao.getPhoneRegular();
	}

}
