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
 * Client calls for the ring, lines, activity and order service, each returning a parsed bean or a
 * plain value. In GetApiImpl, every method except ApiInitialization forwards to a RingSetParseDao
 * that only ApiInitialization creates. ApiInitialization must therefore run first, or the other
 * calls throw NullPointerException.
 */
public interface GetApi {
	/**
	 * GetApiImpl stores these values in static fields, so they apply process-wide and a later call
	 * replaces them for every request. When GenApiHashUrl signs a request, it reads appId, key,
	 * userCode, uId, spinfoCode, netType and version from there. appId is boxed, and a null value
	 * fails when GetApiImpl unboxes it.
	 */
	public void ApiInitialization(String url, Integer appId, String key, String userCode, String uId, int spinfoCode, int netType, int version);
	public Lines getLinesList(int linesClassId,int curPage,int pageSize);
	public Part getPartList(int partId,int pichigh,int picwide,int curPage,int pageSize,boolean discJoinFlag);
	public Ring getPartListRing(String userCode,int pid,int pagesize,int page,String uid,int order,int mcode,int level,int fee,boolean type);
	public Ring getRingList(String userCode,int linesId,int pagesize,int order,int page,boolean getPartFlag);
	public Ring getUserRingList(int level,int page);
	public Recommend getRecommend(String userCode,int pagesize,int page,boolean type);
	public Phonebyimsi getPhoneByImsi(String imsi,String partNo,int appId,int fee,int flag);
	public BaseModel setUserCrbt(int ringId,int err,String ip,int mod);
	public IxviTro setUserCrbtNew(String userCode,String uid,int ringId,int err,String imsi,int spCode,int fee,boolean isSetloop);
	public IxviTro delCrbt(String userCode,String uid,int err);
	public BaseModel feedback(String uid,String sourceId,String userCode,String sysType,String phoneType);
	public BaseModel noticeOther(String uid,String sourceId,String userCode,String phoneType,String phonePkt,String noticeMobile,String flag);
	public Ring search(String searchName,int filter,int size);
	public SearchEngine getSearchEngineList();
	public IndexContent getIndexContent();
	public MarketInfo getAdlist(String phoneType,String phoneNet);
	public User Login(int loginType,String imsi,int spCode);
	public User setUserInfo(String uid,String mobile,String phoneType,int age,int sumDownload,String homepage,String header);
	public Ring getCrbtList(String userCode,String mobile,int flag);
	public CrbtSpinfo getCrbtSpinfo();
	public RingUrl getFileUrlList(String ringId,int format);
	public CrbtState getUserCrbtState();
	public boolean delUserring(int ringId);
	public RingUpload uploadUserring(String userCode,int id,String userName,int lid,String title,String key,int size,int fileCodec,int sampleRate,int rcgCont,String ext);
	public OpenCrbt openCrbt(int appId,String openTime,String subscriberId);
	public BaseModel userBinding(String subscribeId,String openTime,int userType,int appId);
	public OrderState userPrepaid(String subscribeId,int fee);
	public OrderState getUserOrderState();
	public OrderState unsubscribeRingsetOrder(int id);
	public OrderState openRingsetOrder(int appId,int ringId,String ext,int userType,String subscribeId);
	public Order createOrder(int appId,int goodsType,int goodsId,int number,String mobile,String ext,String ext1);
	public String updateOrder(String clientType,String orderParam,String resultInfo,String mobie);
	public OrderBranche getOrder();
	public GoodsInfo getGoodsinfo(int goodsInfoId);
	public void recordPointUpload(String uid,String phone,String sourceId,String userCode);
	public BaseModel orderRing(String uid,int ringId,String mobile,String yxItem,int levelback,String ext1,String ext2);
	public Message getMessage(String src,String usercode,String uid,String ext);
	public Checkin checkin(String src,String usercode,String uid,String keynumber,String sendCode,int fee);
	public VCode sendVCode(String mobile,int type);
	public CheckVcodeInfo checkVcode(String mobile,String sendCode);
	public LinesClass getLinesClassList(int curPage,int pageSize);
	public String getInformation(String id);
	public ActivityList activityGetlist(int type,int infoId,int curPage,int pageSize);
	public ActivityInfo getActivityInfo(String activityId);
	public Ring activityWorksGetlist(int flag,String usercode,String uid,String isPage,String phoneType,String phoneNet,int limit,int start,int activityId,boolean isCarat);
	public Ring searchTopRing(int flag,int days);
	public Integer applauLines(int linesId);
	public LinesShow getLinesShowList(String src,int curPage,int pageSize);
	public LinesShow creatLinesShow(String src,String usercode);
	public UserLimitConfig getUserLimitConfig();
	public PhoneRegular getPhoneRegular();
}
