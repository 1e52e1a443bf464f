package com.ixvitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torvira.comm.cache.CacheInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallerTest {

    @Test
    public void conventStrToJsonChecksCodeThenResult() {
        final List<String> deleted = new ArrayList<String>();
        Caller.setRequestCache(new CacheInterface() {
            public String getRequestCache(String key, boolean allowExpired) { return null; }
            public void setRequestCahce(String key, String data) { }
            public void deleteCahce(String key) { deleted.add(key); }
        }, null);

        assertNotNull(Caller.ConventStrToJson("{\"code\":0}", "k0", false));
        assertNull(Caller.ConventStrToJson("not json", "k0", false));
        assertNotNull(Caller.ConventStrToJson("{\"code\":\" 1\"}", "k1", true));
        assertNull(Caller.ConventStrToJson("{\"code\":2,\"result\":1}", "k2", true));
        assertNotNull(Caller.ConventStrToJson("{\"result\":\"1\"}", "k3", true));
        assertNull(Caller.ConventStrToJson("{\"result\":0}", "k4", true));
        assertNull(Caller.ConventStrToJson("{\"msg\":\"\"}", "k5", true));
        assertEquals("[k2, k4]", deleted.toString());
        Caller.setRequestCache(null, null);
    }
}
