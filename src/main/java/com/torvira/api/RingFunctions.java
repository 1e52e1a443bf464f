/*
 * Maps each JSON reply of the ring service into its bean. base copies code and msg onto any
 * BaseModel, str and list supply null and empty defaults, and ringInfo fills the ring row that
 * several list parsers share. List parsers walk the reply's list array in order, so bean rows keep
 * the server's order, while totalCount keeps the server's total for paging. Every method is static
 * and stateless and builds fresh beans on each call. The two entries that take raw text parse it
 * themselves and turn JSON errors into a null result.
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
import com.torvira.api.bean.GoodsOrderInfo;
import com.torvira.api.bean.GoodsOutInfo;
import com.torvira.api.bean.IndexContent;
import com.torvira.api.bean.IxviTro;
import com.torvira.api.bean.Lines;
import com.torvira.api.bean.LinesClass;
import com.torvira.api.bean.LinesShow;
import com.torvira.api.bean.MarketInfo;
import com.torvira.api.bean.Message;
import com.torvira.api.bean.MessageInfo;
import com.torvira.api.bean.OpenCrbt;
import com.torvira.api.bean.Order;
import com.torvira.api.bean.OrderBranche;
import com.torvira.api.bean.OrderBrancheItem;
import com.torvira.api.bean.OrderState;
import com.torvira.api.bean.Part;
import com.torvira.api.bean.PhoneRegular;
import com.torvira.api.bean.Phonebyimsi;
import com.torvira.api.bean.Recommend;
import com.torvira.api.bean.RecommendInfo;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.RingUpload;
import com.torvira.api.bean.RingUrl;
import com.torvira.api.bean.RingUrlInfo;
import com.torvira.api.bean.SearchEngine;
import com.torvira.api.bean.User;
import com.torvira.api.bean.UserLimitConfig;
import com.torvira.api.bean.UserLimitConfigItem;
import com.torvira.api.bean.VCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the ring service's replies into beans. Every reply is {"code":1,"msg":"",...}: a single
 * result puts its fields beside code; a list reply adds "total" (all rows, for paging) and
 * "list". Flags are 0/1 numbers. A missing field leaves 0/null, a missing list an empty one;
 * a null reply gives null.
 */
public class RingFunctions {

    // ring sources the list screens tell apart
    private static final int SOURCE_ONLINE = 2;
    /**
     * These values are stamped into RingInfo.ringSource by ringList, so every row of one reply
     * carries the same source; the two CRBT parsers use this one.
     */
    private static final int SOURCE_CRBT = 3;
    /**
     * Used by getUserRingList for the user's uploaded rings.
     */
    private static final int SOURCE_DIY = 4;
    /**
     * Used only by getLinesShowList, which also serves creatLinesShow.
     */
    private static final int SOURCE_LINESSHOW = 7;

    private static String str(JSONObject o, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so either gives
        // null. A present number or boolean comes back as text, e.g. 12 becomes "12".
        return o.isNull(key) ? null : o.optString(key);
    }

    private static JSONArray list(JSONObject json) {
        // A missing or non-array list gives a fresh empty array, so the loops below run zero times
        // instead of needing a null check.
        JSONArray a = json.optJSONArray("list");
        return a == null ? new JSONArray() : a;
    }

    private static <T extends BaseModel> T base(JSONObject json, T m) {
        // base returns the object it was given, so a bean can be created, stamped and kept in one
        // expression, as in getActivityInfo; code is 0 when absent.
        m.setCode(json.optInt("code"));
        m.setMsg(str(json, "msg"));
        return m;
    }

    // ring item: {"id":"","trackid":"","track":"","artname":"","playurl":"","duration":ms,"playtime":s,
    // "caller":"","cflag":"1111","sourceid":"","coptype":0,"copprice":fen,"diystate":0,"ringtype":0,"isdiy":0,"synopsis":""}
    private static Ring.RingInfo ringInfo(JSONObject o, Ring.RingInfo r, int source) {
        // Fills the caller's object instead of creating one, so getLinesShowList can pass a
        // LinesShowInfo and still set its own extra field afterwards.
        r.id = str(o, "id");
        r.trackid = str(o, "trackid");
        r.track = str(o, "track");
        r.artname = str(o, "artname");
        r.playurl = str(o, "playurl");
        r.duration = o.optInt("duration");
        r.playtime = o.optInt("playtime");
        r.caller = str(o, "caller");
        r.cflag = str(o, "cflag");
        r.sourceId = str(o, "sourceid");
        r.copType = o.optInt("coptype");
        r.copPrice = o.optInt("copprice");
        r.diyState = o.optInt("diystate");
        r.ringType = o.optInt("ringtype");
        // Only an exact 1 counts as DIY; 0, 2 or a missing flag all give false.
        r.diy = o.optInt("isdiy") == 1;
        // Synopsis is wrapped only when present and non-null; otherwise the field keeps whatever
        // the new object had.
        if (!o.isNull("synopsis")) {
            r.synopsis = new Ring.Synopsis();
            r.synopsis.sInfo = o.optString("synopsis");
        }
        // The source comes from the caller, not the reply, so the same item format can become
        // online, CRBT, DIY or lines-show rows.
        r.ringSource = source;
        return r;
    }

    // {"code":1,"msg":"","total":n,"list":[ring item, ...]}
    private static Ring ringList(JSONObject json, int source) {
        // A null reply gives null, not an empty Ring, so callers must check before reading
        // totalCount.
        if (json == null) {
            return null;
        }
        Ring ring = base(json, new Ring());
        // total counts every matching row on the server, while the list holds only this page:
        // total 45 with 20 items means more pages remain.
        ring.totalCount = json.optInt("total");
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            // Rows are appended in reply order, each as a new RingInfo.
            ring.ringInfoList.add(ringInfo(a.optJSONObject(i), new Ring.RingInfo(), source));
        }
        return ring;
    }

    // {"code":1,"msg":"","total":n,"list":[ring item, ...]}
    public static Ring getRingList(JSONObject json) throws JSONException {
        return ringList(json, SOURCE_ONLINE);
    }

    // as getRingList; every ring gets the given ring source
    public static Ring getRingList(JSONObject json, int ringSource) throws JSONException {
        return ringList(json, ringSource);
    }

    // as getRingList (rings of a part; childobjtype -1: any kind)
    public static Ring getRing(JSONObject json, String childobjtype) throws JSONException {
        return ringList(json, SOURCE_ONLINE);
    }

    // as getRingList
    public static Ring search(JSONObject json) throws JSONException {
        return ringList(json, SOURCE_ONLINE);
    }

    // as getRingList
    public static Ring activityWorksGetlist(JSONObject json) {
        return ringList(json, SOURCE_ONLINE);
    }

    // as getRingList, list = the user's CRBTs
    public static Ring getCrbtList(JSONObject json) {
        return ringList(json, SOURCE_CRBT);
    }

    // as getRingList, list = the user's CRBTs
    public static Ring getUserCrbt(JSONObject json) throws JSONException {
        return ringList(json, SOURCE_CRBT);
    }

    // as getRingList, list = the user's uploaded DIY rings
    public static Ring getUserRingList(JSONObject json) throws JSONException {
        return ringList(json, SOURCE_DIY);
    }

    // {"code":1,"msg":"","total":n,"list":[ring item + "applaudnum":n, ...]}
    public static LinesShow getLinesShowList(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        LinesShow show = base(json, new LinesShow());
        show.totalCount = json.optInt("total");
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            LinesShow.LinesShowInfo info = new LinesShow.LinesShowInfo();
            // ringInfo fills the LinesShowInfo in place, so each show row carries every ring field
            // plus source 7.
            ringInfo(a.optJSONObject(i), info, SOURCE_LINESSHOW);
            // applaudnum is read from the same element and is 0 when absent.
            info.applaudnum = a.optJSONObject(i).optInt("applaudnum");
            show.linesShowInfoList.add(info);
        }
        return show;
    }

    // as getLinesShowList, list = the new show
    public static LinesShow creatLinesShow(JSONObject json) throws JSONException {
        return getLinesShowList(json);
    }

    // {"code":1,"msg":"","applaudnum":n}
    public static int applauLines(JSONObject json) throws JSONException {
        // Only the count is returned; code and msg are not read, so a reply without applaudnum
        // yields 0.
        return json.optInt("applaudnum");
    }

    // {"code":1,"msg":"","total":n,"list":[{"pid":"","name":"","picpath":"","summary":""}]}
    public static Part getPartList(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Part part = base(json, new Part());
        part.totalCount = json.optInt("total");
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            // The constructor takes pid, picpath, name and type in that order; summary has no
            // constructor slot and is set afterwards.
            Part.PartInfo info = new Part.PartInfo(str(o, "pid"), str(o, "picpath"), str(o, "name"), o.optInt("type"));
            info.summary = str(o, "summary");
            part.partInfoList.add(info);
        }
        return part;
    }

    // {"code":1,"msg":"","total":n,"list":[{"lcid":1,"name":""}]}
    public static LinesClass getLinesClassList(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        LinesClass lc = base(json, new LinesClass());
        lc.totalCount = json.optInt("total");
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            LinesClass.LinesClassInfo info = new LinesClass.LinesClassInfo();
            // lcid defaults to 0 and name to null when absent.
            info.lcid = a.optJSONObject(i).optInt("lcid");
            info.name = str(a.optJSONObject(i), "name");
            lc.linesClassInfoList.add(info);
        }
        return lc;
    }

    // {"code":1,"msg":"","total":n,"list":[{"lid":1,"content":""}]}
    public static Lines getLinesList(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Lines lines = base(json, new Lines());
        lines.totalCount = json.optInt("total");
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            Lines.LinesInfo info = new Lines.LinesInfo();
            info.lid = a.optJSONObject(i).optInt("lid");
            info.content = str(a.optJSONObject(i), "content");
            lines.linesInfoList.add(info);
        }
        return lines;
    }

    // {"code":1,"msg":"","list":[{"type":1,"id":"","name":""}]}
    public static IndexContent getIndexContent(JSONObject json) throws JSONException {
        // Unlike the paged parsers above, no total is read; each entry keeps only its type, id and
        // name.
        IndexContent content = base(json, new IndexContent());
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            IndexContent.IndexContentInfo info = new IndexContent.IndexContentInfo();
            info.type = a.optJSONObject(i).optInt("type");
            info.id = str(a.optJSONObject(i), "id");
            info.name = str(a.optJSONObject(i), "name");
            content.indexInfoList.add(info);
        }
        return content;
    }

    // {"code":1,"msg":"","list":[{"address":"","picpath":"","name":"","type":1}]}
    public static Recommend getRecommend(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Recommend recommend = base(json, new Recommend());
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            RecommendInfo info = new RecommendInfo();
            info.address = str(o, "address");
            info.picpath = str(o, "picpath");
            info.name = str(o, "name");
            info.type = o.optInt("type");
            recommend.recommendInfoList.add(info);
        }
        return recommend;
    }

    // {"code":1,"msg":"","total":n,"list":[activity, ...]}
    public static ActivityList activityGetlist(JSONObject json) {
        // Each element goes through activity, the same helper getActivityInfo uses, so list rows
        // and single replies share one field mapping. base is not applied to the rows, so their
        // code and msg stay as constructed.
        ActivityList al = base(json, new ActivityList());
        al.totalCount = json.optInt("total");
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            al.activityInfos.add(activity(a.optJSONObject(i), new ActivityInfo()));
        }
        return al;
    }

    // activity: {"id":"","name":"","content":"","contype":1,"btype":0}
    private static ActivityInfo activity(JSONObject o, ActivityInfo info) {
        info.id = str(o, "id");
        info.name = str(o, "name");
        info.content = str(o, "content");
        info.contype = o.optInt("contype");
        info.btype = o.optInt("btype");
        return info;
    }

    // {"code":1,"msg":"", activity fields}
    public static ActivityInfo getActivityInfo(JSONObject json) {
        // base stamps code and msg, then activity reads id, name and the other fields from the
        // same top-level object, because a single reply puts them beside code.
        return activity(json, base(json, new ActivityInfo()));
    }

    // {"code":1,"msg":"","list":[{"type":1,"url":""}]}
    public static RingUrl getFileUrlList(JSONObject json) {
        if (json == null) {
            return null;
        }
        RingUrl ringUrl = base(json, new RingUrl());
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            RingUrlInfo info = new RingUrlInfo();
            info.type = a.optJSONObject(i).optInt("type");
            // url is null when an entry lacks it; type is 0.
            info.url = str(a.optJSONObject(i), "url");
            ringUrl.list.add(info);
        }
        return ringUrl;
    }

    // {"code":1,"msg":"","list":[{"goodsid":1,"name":"","synopsis":"","price":"","outlist":[{"outid":"","paytype":4,"paynum":""}]}]}
    public static GoodsInfo getGoodsInfo(JSONObject json) throws JSONException {
        // Goods nest their pay outlets: each goods row gets its own outlist, filled from that
        // element's outlist array.
        GoodsInfo goods = base(json, new GoodsInfo());
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            GoodsOrderInfo info = new GoodsOrderInfo();
            info.goodsid = o.optInt("goodsid");
            info.name = str(o, "name");
            info.synopsis = str(o, "synopsis");
            // price is kept as text, exactly as sent.
            info.price = str(o, "price");
            JSONArray outs = o.optJSONArray("outlist");
            // The null test in the loop condition lets a goods row without outlist keep an empty
            // outlist instead of failing.
            for (int j = 0; outs != null && j < outs.length(); j++) {
                GoodsOutInfo out = new GoodsOutInfo();
                out.outid = str(outs.optJSONObject(j), "outid");
                out.payType = outs.optJSONObject(j).optInt("paytype");
                out.paynum = str(outs.optJSONObject(j), "paynum");
                info.outlist.add(out);
            }
            goods.orderList.add(info);
        }
        return goods;
    }

    // {"code":1,"msg":"","list":[{"paytype":4}]}
    public static OrderBranche OrderBranche(JSONObject json) {
        OrderBranche branche = base(json, new OrderBranche());
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            OrderBrancheItem item = new OrderBrancheItem();
            // Only paytype is read per entry, and list order is kept.
            item.payType = a.optJSONObject(i).optInt("paytype");
            branche.orderBrancheItems.add(item);
        }
        return branche;
    }

    // {"code":1,"msg":"","list":[{"ulcid":8,"ulcnum":3,"ulcoperating":0}]}
    public static UserLimitConfig getUserLimitConfig(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserLimitConfig config = base(json, new UserLimitConfig());
        JSONArray a = list(json);
        for (int i = 0; i < a.length(); i++) {
            UserLimitConfigItem item = new UserLimitConfigItem();
            // Each item keeps ulcid, ulcnum and ulcoperating as ints, 0 when absent.
            item.ulcid = a.optJSONObject(i).optInt("ulcid");
            item.ulcnum = a.optJSONObject(i).optInt("ulcnum");
            item.ulcoperating = a.optJSONObject(i).optInt("ulcoperating");
            config.items.add(item);
        }
        return config;
    }

    // {"code":1,"msg":"","list":[{"carrier":"联通","value":"regex"}]} (raw reply text)
    public static PhoneRegular getRegular(String text) {
        try {
            // The reply arrives as raw text and is parsed here; malformed text gives null instead
            // of an exception.
            JSONObject json = new JSONObject(text);
            PhoneRegular regular = base(json, new PhoneRegular());
            JSONArray a = list(json);
            for (int i = 0; i < a.length(); i++) {
                PhoneRegular.Phoneregularinfo info = new PhoneRegular.Phoneregularinfo();
                info.carrier = str(a.optJSONObject(i), "carrier");
                info.value = str(a.optJSONObject(i), "value");
                regular.list.add(info);
            }
            return regular;
        } catch (JSONException e) {
            return null;
        }
    }

    // {"code":1,"msg":""} (raw reply text)
    public static CheckVcodeInfo checkVcodeinfo(String text) {
        try {
            // Only code and msg are kept; text that isn't a JSON object gives null.
            return base(new JSONObject(text), new CheckVcodeInfo());
        } catch (JSONException e) {
            return null;
        }
    }

    // {"code":1,"msg":""}
    public static BaseModel BaseModel(JSONObject json) {
        // For replies that carry nothing beyond code and msg.
        return base(json, new BaseModel());
    }

    // {"code":1,"msg":""}
    public static BaseModel setUserCrbt(JSONObject json) throws JSONException {
        // Unlike BaseModel, a null reply is passed through as null.
        return json == null ? null : base(json, new BaseModel());
    }

    // {"code":1,"msg":""}
    public static MarketInfo getAdlist(JSONObject json) {
        // Only code and msg are mapped onto the MarketInfo.
        return base(json, new MarketInfo());
    }

    // {"code":1,"msg":"","list":[{"id","title","address"}]}
    public static Message getMessage(JSONObject json) {
        Message m = base(json, new Message());
        JSONArray a = list(json);
        for (int i = 0; m != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            MessageInfo info = new MessageInfo();
            // id is read as a number, while title and address stay text.
            info.id = o.optInt("id");
            info.title = str(o, "title");
            info.address = str(o, "address");
            m.messageInfoList.add(info);
        }
        return m;
    }

    // {"code":1,"msg":""}
    public static SearchEngine getSearchEngineList(JSONObject json) throws JSONException {
        // Only code and msg are filled.
        return base(json, new SearchEngine());
    }

    // {"code":1,"msg":"","isupdate":0,"update":"","paytypes":"","webringurl":""}
    public static Checkin check(JSONObject json) throws JSONException {
        Checkin c = base(json, new Checkin());
        // isupdate stays an int instead of a 0/1 boolean, so callers compare the value themselves.
        c.isupdate = json.optInt("isupdate");
        c.update = str(json, "update");
        c.paytypes = str(json, "paytypes");
        c.webringurl = str(json, "webringurl");
        return c;
    }

    // {"code":1,"msg":"","res":1,"spcode":3,"checkphonemode":1,"ordertype":1,"monthtype":1,"monthurl":"","monthvalue":"",
    // "unordertype":1,"unorderurl":"","unordervalue":"","crbttype":1,"crbturl":"","crbtvalue":"","diytype":1,"diyurl":"",
    // "diyvalue":"","opencrbtmessage":"","opendiymessage":"","isdiy":1,"isonline":1,"isonlinetodiy":0,"orderbycrbt":0}
    public static CrbtSpinfo getCrbtSpinfo(JSONObject json) throws JSONException {
        CrbtSpinfo s = base(json, new CrbtSpinfo());
        // res, spcode and the mode and type fields stay ints, 0 when absent; the url and value
        // fields stay text or null.
        s.res = json.optInt("res");
        s.spcode = json.optInt("spcode");
        s.checkphonemode = json.optInt("checkphonemode");
        s.orderType = json.optInt("ordertype");
        s.monthType = json.optInt("monthtype");
        s.monthUrl = str(json, "monthurl");
        s.monthValue = str(json, "monthvalue");
        s.unorderType = json.optInt("unordertype");
        s.unorderUrl = str(json, "unorderurl");
        s.unorderValue = str(json, "unordervalue");
        s.crbtType = json.optInt("crbttype");
        s.crbtUrl = str(json, "crbturl");
        s.crbtValue = str(json, "crbtvalue");
        s.diyType = json.optInt("diytype");
        s.diyUrl = str(json, "diyurl");
        s.diyValue = str(json, "diyvalue");
        s.openCrbtMessage = str(json, "opencrbtmessage");
        s.openDiyMessage = str(json, "opendiymessage");
        // These four flags are true only for an exact 1; any other value, or a missing one, gives
        // false.
        s.isdiy = json.optInt("isdiy") == 1;
        s.isonline = json.optInt("isonline") == 1;
        s.isonlinetodiy = json.optInt("isonlinetodiy") == 1;
        s.orderbycrbt = json.optInt("orderbycrbt") == 1;
        return s;
    }

    // {"code":1,"msg":"","iscrbt":1,"isdiy":0}
    public static CrbtState getUserCrbtState(JSONObject json) {
        CrbtState s = base(json, new CrbtState());
        // Both states are kept as raw ints, not turned into booleans as in getCrbtSpinfo.
        s.isCrbt = json.optInt("iscrbt");
        s.isDiy = json.optInt("isdiy");
        return s;
    }

    // {"code":1,"msg":"","orderid":"","webalipayadress":""}
    public static Order createOrder(JSONObject json) throws JSONException {
        Order order = base(json, new Order());
        // orderid stays text; webalipayadress is null when the reply has none.
        order.orderId = str(json, "orderid");
        order.webAlipayAdress = str(json, "webalipayadress");
        return order;
    }

    // {"code":1,"msg":"","res":1,"resmsg":""}
    public static IxviTro setUserCrbtNew(JSONObject json) throws JSONException {
        // A null reply gives null here, unlike openCrbt and getUserOrderstate below.
        if (json == null) {
            return null;
        }
        IxviTro r = base(json, new IxviTro());
        r.res = json.optInt("res");
        r.resmsg = str(json, "resmsg");
        return r;
    }

    // {"code":1,"msg":"","res":1,"message":""}
    public static OpenCrbt openCrbt(JSONObject json) {
        OpenCrbt o = base(json, new OpenCrbt());
        // res is read separately from code, so callers can check both.
        o.res = json.optInt("res");
        o.message = str(json, "message");
        return o;
    }

    // {"code":1,"msg":"","res":1,"orderstate":2,"message":""}
    public static OrderState getUserOrderstate(JSONObject json) {
        OrderState s = base(json, new OrderState());
        s.res = json.optInt("res");
        // orderstate defaults to 0 when absent.
        s.orderstate = json.optInt("orderstate");
        s.message = str(json, "message");
        return s;
    }

    // {"code":1,"msg":"","phone":""}
    public static Phonebyimsi getPhoneByImsi(JSONObject json) {
        Phonebyimsi p = base(json, new Phonebyimsi());
        // phone is null when the reply lacks it.
        p.phone = str(json, "phone");
        return p;
    }

    // {"code":1,"msg":"","uid":"","mobile":"","nickname":"","istruemobile":1,"orderstate":0,"orderendtime":-1,"picpath":""}
    public static User userLogin(JSONObject json) throws JSONException {
        User u = base(json, new User());
        u.uid = str(json, "uid");
        u.mobile = str(json, "mobile");
        u.nickName = str(json, "nickname");
        // istruemobile is true only for an exact 1.
        u.istruemobile = json.optInt("istruemobile") == 1;
        u.orderState = json.optInt("orderstate");
        // orderendtime falls back to -1, not 0, when it is absent or not a number, so a missing
        // end time reads as -1.
        u.orderendtime = json.optLong("orderendtime", -1);
        u.picpath = str(json, "picpath");
        return u;
    }

    // {"code":1,"msg":"","vcode":""}
    public static VCode vcode(JSONObject json) throws JSONException {
        VCode v = base(json, new VCode());
        // vcode is kept as text and is null when absent.
        v.vcode = str(json, "vcode");
        return v;
    }

    // {"code":1,"msg":"","diyringid":""}
    public static RingUpload uploadUserring(JSONObject json) throws JSONException {
        RingUpload r = base(json, new RingUpload());
        // diyringid is the only field read beyond code and msg.
        r.diyringid = str(json, "diyringid");
        return r;
    }
}
