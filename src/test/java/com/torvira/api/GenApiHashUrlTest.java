/*
 * Checks GenApiHashUrl's signed query string. Parameters are sorted by key ignoring case and their
 * values are URL-encoded. A final hash parameter holds the lowercase 32-digit MD5 hex of the
 * decoded values, joined in that order, followed by GetApiImpl.key.
 */
package com.torvira.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenApiHashUrlTest {

    @Test
    public void signsSortedRawValuesWithKey() throws Exception {
        GetApiImpl.key = "SECRET";
        GenApiHashUrl url = new GenApiHashUrl();
        url.put("service", "search_ring");
        // A value with a space and non-ASCII text shows that encoding applies to the query while
        // the hash covers the raw value.
        url.put("Key", "晨 光");
        String encoded = url.GetEncodeUrl(0, "src", "imei@imsi", "u1", null, null);

        // keys sorted ignoring case, values URL-encoded, hash last over the raw values + key
        String[] pairs = encoded.split("&");
        String[] keys = {"appid", "Key", "service", "src", "timespan", "uid", "usercode", "hash"};
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < pairs.length - 1; i++) {
            assertEquals(keys[i], pairs[i].split("=")[0]);
            // Decoding each value rebuilds the raw string the hash was taken over.
            values.append(URLDecoder.decode(pairs[i].split("=")[1], "UTF-8"));
        }
        assertEquals("Key=%E6%99%A8+%E5%85%89", pairs[1]);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((values + "SECRET").getBytes());
        // BigInteger with signum 1 keeps the digest positive, and %032x pads any leading zeros
        // back to 32 digits.
        assertEquals("hash=" + String.format("%032x", new BigInteger(1, md5)), pairs[pairs.length - 1]);
        // GetUrl leaves out timespan, unlike the signed form.
        assertFalse(url.GetUrl().contains("timespan"));
    }
}
