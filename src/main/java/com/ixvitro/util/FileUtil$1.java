package com.ixvitro.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvira.api.GenApiHashUrl;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.RingUpload;
import com.torvira.api.bean.User;
import com.torvira.comm.APNMgr;
import com.ixvitro.activities.ActivitiesDetailActivity;
import com.ixvitro.activities.ActivityInfoActivity;
import com.ixvitro.activities.LinesShowOperationActivity;
import com.ixvitro.manager.RingApiManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.RingMultiPartEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

    class FileUtil$1 extends Thread {
        int statusCode;
        private final Context context;
        private final Ring.RingInfo info;
        private final int isPublic;
        private final String[] pathes;
        boolean result = false;

        FileUtil$1(Context context, String[] pathes,
                   Ring.RingInfo info, int isPublic) {
            this.context = context;
            this.pathes = pathes;
            this.info = info;
            this.isPublic = isPublic;
        }

        @Override
        public void run() {
            try {
                FileUtil.totalSize = 0L;
                final User user = UserManager.getUser(this.context);
                if (user == null) {
                    return;
                }
                user.getUid();
                String f_services = "";
                int length = this.pathes.length;
                float percent = (float) 1 / this.pathes.length;

                for (int i = 0; i < length; ++i) {
                    String path = this.pathes[i];
                    int dotPosition = path.lastIndexOf(".");
                    String strFileExt = path.substring(dotPosition, path.length());
                    String strFileName = path.substring(0, dotPosition);
                    String strUploadFile = path;
                    if (!strFileExt.equals(".wav")) {
                        strUploadFile = strFileName + ".wav";
                    }
                    HttpClient httpClient = new DefaultHttpClient();
                    RingMultiPartEntity multipartEntity = new RingMultiPartEntity();
                    // 在界面线程显示上传进度
                    ((Activity) this.context).runOnUiThread(new FileUtil$1$2(this, this.context, httpClient,
                            multipartEntity, (int) (i * 100 * percent), percent));

                    String targetUrl = "";
                    String signature = "";
                    String policy = "";
                    String strFormKey = "file";
                    BasicHttpContext localContext = new BasicHttpContext();
                    HttpParams httpParams = new BasicHttpParams();
                    if (true) {
                        String downUrl = "";
                        GenApiHashUrl apiHash = new GenApiHashUrl();
                        apiHash.put("service", "get_uploadurl");
                        Log.e("aaa", "info.getTrack()= " + info.getTrack());
                        apiHash.put("filename", info.getTrack() + ".wav");
                        downUrl = "http://api.tones.example:8808/ringsetclientv3/phone.htm?" + apiHash.GetEncodeUrl();
                        // 未取得上传地址时仍发往该地址
                        targetUrl = downUrl;
                        HttpPost httpPost = new HttpPost(downUrl);
                        if (Integer.valueOf(android.os.Build.VERSION.SDK) < 17
                                && APNMgr.INSTANCE.is3GNetwork(context)) {
                            try {
                                String host = android.net.Proxy
                                        .getDefaultHost();
                                int port = android.net.Proxy.getDefaultPort();
                                if (!TextUtils.isEmpty(host)) {
                                    HttpHost hp = new HttpHost(host, port);
                                    httpParams.setParameter(
                                            ConnRoutePNames.DEFAULT_PROXY, hp);
                                    httpPost.setParams(httpParams);
                                }
                            } catch (Exception e) {
                                Log.e("uploadFileThread", "apnException");
                            }
                        }
                        HttpResponse response;
                        response = httpClient.execute(httpPost, localContext);
                        String json = EntityUtils.toString(response.getEntity());
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject o = Caller.ConventStrToJson(json,
                                    apiHash.GetUrl(), false);
                            if (o != null && !o.isNull("code")
                                    && o.getInt("code") == 1
                                    && !o.isNull("data")) {
                                JSONObject o2 = o.getJSONObject("data");
                                if (!o2.isNull("url"))
                                    targetUrl = o2.getString("url");

                                if (!o2.isNull("signature"))
                                    signature = o2.getString("signature");

                                if (!o2.isNull("policy"))
                                    policy = o2.getString("policy");
                            }
                        }
                    }
                    HttpPost httpPost = new HttpPost(targetUrl);
                    ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
                    nameValuePairList.add(new BasicNameValuePair("signature",
                            signature));
                    nameValuePairList
                            .add(new BasicNameValuePair("policy", policy));
                    String name;
                    String value;
                    for (NameValuePair p : nameValuePairList) {
                        value = p.getValue();
                        name = p.getName();
                        if (!TextUtils.isEmpty(value)
                                && !TextUtils.isEmpty(name)) {
                            multipartEntity.addPart(name, new StringBody(value));
                        }
                    }
                    multipartEntity.addPart(strFormKey, new FileBody(new File(
                            strUploadFile)));
                    FileUtil.totalSize = multipartEntity.getContentLength();
                    httpPost.setEntity(multipartEntity);
                    // set the connection timeout value to 30 seconds
                    // (30000
                    // milliseconds)
                    final int connectionTimeout = (30000);
                    HttpConnectionParams.setConnectionTimeout(httpParams,
                            connectionTimeout);
                    Log.i("6666666666", "entity" + multipartEntity);
                    httpPost.setParams(httpParams);
                    httpPost.getURI();
                    HttpResponse response = httpClient.execute(httpPost,
                            localContext);
                    if (!DialogUtil.centerIsShowing()) {
                        return;
                    }
                    statusCode = response.getStatusLine()
                            .getStatusCode();
                    if (statusCode != 200) {
                        return;
                    }
                    String str = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = Caller.ConventStrToJson(str,
                            "", false);
                    if (jsonObject != null && !jsonObject.isNull("url")) {
                        if (TextUtils.isEmpty(f_services)) {
                            f_services = jsonObject.getString("url");
                        } else {
                            f_services += "|"
                                    + jsonObject.getString("url");
                        }
                    }
                    httpClient.getConnectionManager().shutdown(); // 关闭连接
                }
                int iTypes = 1;
                if (this.isPublic == 1) {
                    iTypes = 0;
                }
                if (LinesShowOperationActivity.isFromLinesShow()) {
                    iTypes = 3;
                } else if (ActivitiesDetailActivity.isFromActivity()
                        || ActivityInfoActivity.isFromActivity()) {
                    iTypes = 2;
                }
                RingApiManager apiManager = RingApiManager.getInstance(
                        this.context, true);
                RingUpload upload = apiManager.uploadUserRing(f_services,
                        this.info, 0, iTypes, this.isPublic);
                if (upload != null && upload.getCode() == 1) {
                    result = true;
                    this.info.setTrackid(upload.getDiyringid());
                    this.info.setRingSource(4);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                ((Activity) this.context).runOnUiThread(new FileUtil$1$1(this, this.context));
            }
        }
    }
