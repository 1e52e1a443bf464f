package com.ixvitro.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixvitro.utils.RingMultiPartEntity;
import com.torvira.api.GenApiHashUrl;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Uploads a ring recorded for a web page (get_uploadurl, then the multipart POST) and hands the
 * file's url, as a quoted JavaScript string, to FileUtil.mListener.onComplete(String).
 */
class FileUtil$2 extends Thread {
    private final Context context;
    private final String filePath;
    private final String json;
    boolean result = false;

    FileUtil$2(Context context, String filePath, String json) {
        this.context = context;
        this.filePath = filePath;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            FileUtil.totalSize = 0L;
            HttpClient httpClient = new DefaultHttpClient();
            RingMultiPartEntity multipartEntity = new RingMultiPartEntity();
            ((Activity) context).runOnUiThread(new FileUtil$1$2(null, context, httpClient, multipartEntity, 0, 1f));

            GenApiHashUrl apiHash = new GenApiHashUrl();
            apiHash.put("service", "get_uploadurl");
            apiHash.put("filename", new File(filePath).getName());
            String targetUrl = "http://api.tones.example:8808/ringsetclientv3/phone.htm?" + apiHash.GetEncodeUrl();
            HttpResponse response = httpClient.execute(new HttpPost(targetUrl));
            JSONObject o = Caller.ConventStrToJson(EntityUtils.toString(response.getEntity()), apiHash.GetUrl(), false);
            if (o == null || o.isNull("code") || o.getInt("code") != 1 || o.isNull("data")) {
                return;
            }
            JSONObject data = o.getJSONObject("data");
            if (!data.isNull("url")) {
                targetUrl = data.getString("url");
            }
            if (!data.isNull("signature")) {
                multipartEntity.addPart("signature", new StringBody(data.getString("signature")));
            }
            if (!data.isNull("policy")) {
                multipartEntity.addPart("policy", new StringBody(data.getString("policy")));
            }
            multipartEntity.addPart("file", new FileBody(new File(filePath)));
            FileUtil.totalSize = multipartEntity.getContentLength();
            HttpPost httpPost = new HttpPost(targetUrl);
            httpPost.setEntity(multipartEntity);
            response = httpClient.execute(httpPost);
            if (!DialogUtil.centerIsShowing() || response.getStatusLine().getStatusCode() != 200) {
                return;
            }
            JSONObject reply = Caller.ConventStrToJson(EntityUtils.toString(response.getEntity()), "", false);
            if (reply != null && !reply.isNull("url") && !TextUtils.isEmpty(reply.getString("url"))) {
                result = true;
                final String url = JSONObject.quote(reply.getString("url"));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (FileUtil.mListener != null) {
                            FileUtil.mListener.onComplete(url);
                        }
                    }
                });
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ((Activity) context).runOnUiThread(new FileUtil$2$1(this, context));
        }
    }
}
