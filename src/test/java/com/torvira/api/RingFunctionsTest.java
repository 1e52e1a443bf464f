/*
 * Checks that the RingFunctions parsers map JSON replies onto the beans: totals, item lists,
 * nested lists, fields an item leaves out, and result codes other than 1. The last test sends a
 * real ring-list request through RingSetParseDao and Caller to a local HTTP server. That server
 * answers success only when the query names service=get_ring_list and carries a hash, so the test
 * also checks that the request goes out with a hash parameter.
 */
package com.torvira.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvitro.util.Caller;
import com.sun.net.httpserver.HttpServer;
import com.torvira.api.bean.GoodsInfo;
import com.torvira.api.bean.LinesShow;
import com.torvira.api.bean.OrderState;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.UserLimitConfig;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingFunctionsTest {

    @Test
    public void ringListReadsPageTotalItemsAndMissingFields() throws Exception {
        // The first item has every field the test reads, while the second has only its trackid, so
        // the assertions on the second show what the parser leaves for fields the reply did not
        // send.
        Ring ring = RingFunctions.getRingList(new JSONObject("{\"code\":1,\"msg\":\"\",\"total\":57,\"list\":["
                + "{\"trackid\":\"1001\",\"track\":\"晨光\",\"duration\":28000,\"copprice\":200,\"synopsis\":\"清晨\"},"
                + "{\"trackid\":\"1002\"}]}"));
        assertEquals(1, ring.getCode());
        assertEquals(57, ring.getTotalCount());
        assertEquals(2, ring.getRingInfoList().size());
        Ring.RingInfo first = ring.getRingInfoList().get(0);
        assertEquals("晨光", first.getTrack());
        assertEquals(28000, first.getDuration());
        assertEquals("清晨", first.getSynopsis().getSInfo());
        // The reply carries no ring source. The test expects the one-argument getRingList to give
        // each item 2, and the two-argument form below, given 10, to give 10 even to an empty
        // item.
        assertEquals(2, first.getRingSource());
        // no playurl: null, so the player asks get_fileurllist for it
        assertNull(ring.getRingInfoList().get(1).getPlayurl());
        assertNull(ring.getRingInfoList().get(1).getSynopsis());
        assertEquals(10, RingFunctions.getRingList(new JSONObject("{\"code\":1,\"list\":[{}]}"), 10)
                .getRingInfoList().get(0).getRingSource());
    }

    @Test
    public void nestedPartsAreRead() throws Exception {
        GoodsInfo goods = RingFunctions.getGoodsInfo(new JSONObject("{\"code\":1,\"list\":[{\"goodsid\":3,"
                + "\"price\":\"5\",\"outlist\":[{\"outid\":\"o1\",\"paytype\":4},{\"outid\":\"o2\",\"paytype\":5}]}]}"));
        assertEquals(1, goods.getListcount());
        assertEquals(2, goods.getOrderList().get(0).getOutlistCount());
        assertEquals(5, goods.getOrderList().get(0).getOutlist().get(1).getPayType());

        LinesShow show = RingFunctions.getLinesShowList(new JSONObject(
                "{\"code\":1,\"total\":1,\"list\":[{\"trackid\":\"7\",\"applaudnum\":12}]}"));
        // This reply has no ring source either, so the 7 asserted below is set by the lines-show
        // parser itself.
        LinesShow.LinesShowInfo info = (LinesShow.LinesShowInfo) show.getLinesShowInfoList().get(0);
        assertEquals(12, info.getApplaudnum());
        assertEquals(7, info.getRingSource());
    }

    @Test
    public void resultCodeOtherThanOneIsKeptOrRefused() throws Exception {
        // A code other than 1 still yields a bean, with its code and msg kept as sent.
        OrderState state = RingFunctions.getUserOrderstate(new JSONObject("{\"code\":0,\"msg\":\"失败\",\"res\":1}"));
        assertEquals(0, state.getCode());
        assertEquals("失败", state.getMsg());
        // a checked request gets no JSON back, and the parsers answer null
        assertNull(RingFunctions.getPartList(Caller.ConventStrToJson("{\"code\":0,\"list\":[]}", "", true)));
        // A null reply gives a null config rather than an exception.
        assertNull(RingFunctions.getUserLimitConfig(null));
    }

    @Test
    public void userLimitConfigParsesTheStoredReplyAgain() throws Exception {
        String raw = "{\"code\":1,\"list\":[{\"ulcid\":8,\"ulcnum\":3,\"ulcoperating\":2}]}";
        // With false as its third argument, ConventStrToJson hands back the parsed reply, unlike
        // the true case in the test above, which gives the parsers nothing.
        UserLimitConfig config = RingFunctions.getUserLimitConfig(Caller.ConventStrToJson(raw, "", false));
        assertEquals(8, config.getItems().get(0).getUlcid());
        assertEquals(2, config.getItems().get(0).getUlcoperating());
    }

    @Test
    public void ringListJobThroughDao() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below. The
        // handler answers code 0 to any query without service=get_ring_list and a hash= parameter,
        // and the assertions would then fail.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean ok = ex.getRequestURI().getQuery().contains("service=get_ring_list")
                    && ex.getRequestURI().getQuery().contains("hash=");
            byte[] body = (ok ? "{\"code\":1,\"total\":1,\"list\":[{\"trackid\":\"1001\"}]}" : "{\"code\":0}")
                    .getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // GetApiImpl.url is static, so setting it here sends the DAO's requests to this
            // server. It ends in phone.htm? so that the query string can be appended.
            GetApiImpl.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/phone.htm?";
            // The finally block puts the request cache back to null and stops the server even when
            // an assertion fails, so later tests do not start with this application context or a
            // bound port.
            Caller.setRequestCache(null, RuntimeEnvironment.getApplication());
            Ring ring = new RingSetParseDao().getRingList("1", 0, 0, 0, 20, true);
            assertEquals(1, ring.getCode());
            assertEquals("1001", ring.getRingInfoList().get(0).getTrackid());
        } finally {
            Caller.setRequestCache(null, null);
            server.stop(0);
        }
    }
}
