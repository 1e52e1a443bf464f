/*
 * Calls GetApiImpl the way the app's API manager does and checks the answers from the RingService
 * that setUp starts before every test. Each test first builds the API without a uid. login() logs
 * in and rebuilds the API with the returned uid, so every call after it runs as that user. The
 * tests cover the catalogue, phone binding and caller tones, an upload through the file store,
 * campaigns, unpaid orders and a refused request. They rely on the fixed data the RingService
 * serves, such as a chart of 7 rings.
 */
package com.torvira.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvitro.stub.ringservice.RingService;
import com.ixvitro.util.Caller;
import com.ixvitro.utils.RingMultiPartEntity;
import com.torvira.api.bean.ActivityList;
import com.torvira.api.bean.IxviTro;
import com.torvira.api.bean.OrderState;
import com.torvira.api.bean.Part;
import com.torvira.api.bean.Phonebyimsi;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.RingUpload;
import com.torvira.api.bean.User;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Service calls as RingApiManager makes them, answered by the ring service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RingServiceTest {
    private static final String IMSI = "460010000000001";
    /**
     * This field is static, so it keeps counting across the new test instance JUnit makes for each
     * test. That gives every setUp a usercode no earlier test used.
     */
    private static int device;
    private RingService service;
    private GetApiImpl api;
    private String usercode;

    @Before
    public void setUp() throws Exception {
        service = RingService.start();
        // For example, the first test gets 860000000001000@ followed by the IMSI, and the next
        // gets a usercode ending in 1001 before the @.
        usercode = "86000000000" + (1000 + device++) + "@" + IMSI;
        init("");
    }

    // as RingApiManager.getInstance does, again with the uid once logged in
    private void init(String uid) {
        api = new GetApiImpl();
        // The arguments are passed by position as the app passes them. uid is empty before login
        // and is the user's uid afterwards.
        api.ApiInitialization("http://backend.example:8808/ringsetclientv3/phone.htm?", 0, "YOUR_APP_SECRET",
                usercode, uid, Integer.valueOf("3"), 1, 40);
    }

    private User login() {
        // The first Login supplies the uid that init then places in a new GetApiImpl. The user
        // returned here was fetched before that rebuild.
        User user = api.Login(1, "", 1);
        init(user.getUid());
        return user;
    }

    @Test
    public void catalogue() {
        assertEquals(4, api.getIndexContent().getIndexInfoList().size());
        Part charts = api.getPartList(2, 0, 0, 0, 10, true);
        assertEquals("新歌榜", charts.getPartInfoList().get(0).getName());
        Ring first = api.getRingList(charts.getPartInfoList().get(1).getPid(), 0, 0, 0, 5, false);
        // The second part's list is asked for from offset 0 with page size 5, then pid 302 from
        // offset 5. With 7 rings in all, the first page holds 5, and the test expects the
        // remaining 2 on the next page.
        Ring rest = api.getRingList("302", 0, 0, 5, 5, false);
        assertEquals(7, first.getTotalCount());
        assertEquals(5, first.getRingInfoList().size());
        assertEquals("电话来了", first.getRingInfoList().get(0).getTrack());
        assertEquals(2, rest.getRingInfoList().size());
        assertEquals(2, api.getRecommend("0", 300, 750, true).getRecommendInfoList().size());
        assertEquals("电话来了", api.searchTopRing(0, 10).getRingInfoList().get(0).getTrack());
        Ring found = api.search("林小岚", 0, 10);
        assertEquals(3, found.getTotalCount());
        // A search hit comes back with a full playurl, here ending in the ring's trackid.
        assertTrue(found.getRingInfoList().get(0).getPlayurl().endsWith("/ring/1001.wav"));
        assertEquals(2, api.getLinesClassList(0, 10).getLinesClassInfoList().size());
        assertEquals(2, api.getLinesList(11, 0, 10).getLinesInfoList().size());
    }

    @Test
    public void user() throws Exception {
        User user = login();
        assertEquals(1, user.getCode());
        // The first login is not yet bound to a true mobile. getPhoneByImsi with no number answers
        // code 2 along with a phone, confirming that phone with flag 1 answers 1, and only after
        // that does a new Login report a true mobile.
        assertFalse(user.getIstruemobile());
        Phonebyimsi phone = api.getPhoneByImsi(IMSI, "", 0, 0, 1);
        assertEquals(2, phone.getCode());
        assertEquals(1, api.getPhoneByImsi(IMSI, phone.getPhone(), 1, 0, 1).getCode());
        assertTrue(api.Login(1, "", 1).getIstruemobile());
        // Before caller tones are opened for this uid, setting a tone answers code 0 and the state
        // reads as not opened. setOpened then switches caller tones on directly in the
        // RingService.
        assertEquals(0, api.setUserCrbtNew("", "", 1, 1, "1001", 0, 1, false).getCode());
        assertFalse(api.getUserCrbtState().isCrbt());
        service.setOpened(user.getUid(), true, false);
        // Tone 1003 set for caller 186000000099 gives res 1 and appears first in list type 2 with
        // that caller. Deleting the same tone and caller pair answers 1 and leaves the list empty.
        IxviTro set = api.setUserCrbtNew("186000000099", "A", 1, 1, "1003", 0, 1, false);
        assertEquals(1, set.getRes());
        Ring crbts = api.getCrbtList("2", "", 0);
        assertEquals("1003", crbts.getRingInfoList().get(0).getTrackid());
        assertEquals("186000000099", crbts.getRingInfoList().get(0).getCaller());
        assertEquals(1, api.delCrbt("1003", "186000000099", 1).getCode());
        assertEquals(0, api.getCrbtList("2", "", 0).getTotalCount());
    }

    @Test
    public void uploadStoresFileAndListsItAsUserRing() throws Exception {
        login();
        // FileUtil.UploadThread's steps: upload url, multipart upload to the store, upload_userring
        GenApiHashUrl hash = new GenApiHashUrl();
        hash.put("service", "get_uploadurl");
        hash.put("filename", "我的铃声.wav");
        String text = Caller.doPost("http://api.tones.example:8808/ringsetclientv3/phone.htm?" + hash.GetEncodeUrl(),
                null, hash.GetUrl(), null, false);
        // The reply's data holds the signature and policy that the multipart post to the store
        // must carry.
        JSONObject data = Caller.ConventStrToJson(text, hash.GetUrl(), false).getJSONObject("data");
        File wav = File.createTempFile("ring", ".wav");
        // Seven bytes are enough, because the test later reads these same bytes back from the
        // ring's playurl and compares them one for one.
        Files.write(wav.toPath(), new byte[] {'R', 'I', 'F', 'F', 1, 2, 3});
        RingMultiPartEntity entity = new RingMultiPartEntity();
        entity.addPart("signature", new StringBody(data.getString("signature")));
        entity.addPart("policy", new StringBody(data.getString("policy")));
        entity.addPart("file", new FileBody(wav));
        HttpPost post = new HttpPost("http://v0.api.upyun.com/example-bucket/");
        post.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(post);
        String url = new JSONObject(EntityUtils.toString(response.getEntity())).getString("url");

        // The url the store returned is registered as a user ring. Its diyringid must then be the
        // trackid at the top of the user's ring list.
        RingUpload upload = api.uploadUserring(url, 0, "我的铃声", 1, "", "", 7, 7, 1, 0, "");
        assertEquals(1, upload.getCode());
        Ring mine = api.getUserRingList(0, 10);
        assertEquals(upload.getDiyringid(), mine.getRingInfoList().get(0).getTrackid());
        try (InputStream in = new URL(mine.getRingInfoList().get(0).getPlayurl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(wav.toPath()), in.readAllBytes());
        }
        // A url the store never returned is refused with a code other than 1.
        assertNotEquals(1, api.uploadUserring(url + "x", 0, "t", 1, "", "", 7, 7, 1, 0, "").getCode());
    }

    @Test
    public void campaigns() {
        // Four campaigns in all. The first is the one whose detail and works are checked below.
        ActivityList list = api.activityGetlist(800, 480, 0, 10);
        assertEquals(4, list.getTotalCount());
        String id = list.getActivityInfos().get(0).getId();
        assertEquals("春日铃声大赛", api.getActivityInfo(id).getName());
        Ring works = api.activityWorksGetlist(1, "1", "", "", id, "", 2, 0, 20, true);
        assertEquals("晨光", works.getRingInfoList().get(0).getTrack());
        assertEquals(2, works.getTotalCount());
    }

    @Test
    public void ordersAnswerUnpaid() {
        // Nothing in this test pays, so the test expects every order step to stop short of
        // success. Opening answers neither 1 nor 2008, the prepaid state is neither 2 nor 3, and
        // the user's order state is still 0 at the end, as it was at login.
        User user = login();
        assertEquals(0, user.getOrderState());
        OrderState open = api.openRingsetOrder(1, 1, "", 0, "18600000001");
        assertTrue(open.getRes() != 1 && open.getRes() != 2008);
        OrderState prepaid = api.userPrepaid("18600000001", 0);
        assertTrue(prepaid.getOrderstate() != 2 && prepaid.getOrderstate() != 3);
        assertNotEquals(1, api.openCrbt(1, "", "18600000001").getRes());
        assertNotEquals(1, api.orderRing("1008", 1, "", "", 0, "", "18600000001").getCode());
        assertEquals(0, api.getUserOrderState().getOrderstate());
    }

    @Test
    public void refusedRequestComesBackNull() {
        // A request with 99 as first argument is refused, and getPartList then returns null
        // instead of a bean.
        assertNull(api.getPartList(99, 0, 0, 0, 10, true));
    }
}
