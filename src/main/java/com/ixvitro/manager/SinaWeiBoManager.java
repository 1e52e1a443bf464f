/*
 * Signs the user in to Sina Weibo through the SDK's SSO flow, stores the resulting token in shared
 * preferences under "sina_token", and rebuilds it from there for each later call. Friend listing,
 * invites and posting run only while isBind finds a stored token that is still valid and
 * unexpired. share is the exception: it first runs authorize and then posts if sign-in succeeds.
 * Results come back asynchronously through SinaWeiBoListener, as a Boolean for sign-in and posting
 * and as a list of contacts for friends. The Activity that starts authorize must forward
 * onActivityResult to authorizeCallBack for the SSO flow to finish.
 */
package com.ixvitro.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvitro.bean.ContactInfo;
import com.ixvitro.bean.ShareToken;
import com.ixvitro.fragment.BaseFragment;
import com.ixvitro.xuanling.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.InviteAPI;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiBoManager {
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
            + "invitation_write";

    /**
     * Kept from the last authorize call so that authorizeCallBack can route the activity result to
     * it.
     */
    private SsoHandler mSsoHandler;

    private static SinaWeiBoManager mManager;

    /**
     * Lazily created and unsynchronized, so it is meant to be reached from a single thread.
     */
    public static SinaWeiBoManager getInstance() {
        if (mManager == null) mManager = new SinaWeiBoManager();
        return mManager;
    }

    /**
     * Rebuilds an SDK token from the stored uid, token and expiry time. Returns null when nothing
     * has been saved, for example after cancelAuthorize.
     */
    private Oauth2AccessToken getOauth2AccessToken(Context context) {
        Oauth2AccessToken token = null;
        ShareToken shareToken = (ShareToken) SharedPreferencesManager.readObject(context, "sina_token");
        if (shareToken != null) {
            token = new Oauth2AccessToken();
            token.setUid(shareToken.getId());
            token.setToken(shareToken.getToken());
            token.setExpiresTime(shareToken.getExpiresIn());
        }
        return token;
    }

    /**
     * The context must be an Activity, since SsoHandler takes one. On success the token is saved
     * before the listener receives true.
     */
    public void authorize(final Context context, final SinaWeiBoListener listener) {
        WeiboAuth sinaWeiBoAuth = new WeiboAuth(context, APP_KEY, REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler((Activity) context, sinaWeiBoAuth);
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException exception) {
                exception.printStackTrace();
                AppManager.makeText(context, R.string.managers_weibo_fail);
                if (listener != null) {
                    listener.onComplete(false);
                }
            }

            @Override
            public void onComplete(Bundle bundle) {
                boolean state = false;
                // A bundle without a valid session gives state false, so nothing is saved and the
                // listener receives false.
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
                if (token.isSessionValid()) {
                    state = true;
                    ShareToken share = new ShareToken();
                    share.setId(token.getUid());
                    share.setToken(token.getToken());
                    share.setExpiresIn(token.getExpiresTime());
                    SharedPreferencesManager.saveObject(context, "sina_token", share);
                }
                if (listener != null) {
                    listener.onComplete(state);
                }
            }

            @Override
            public void onCancel() {
                // A cancel shows the same failure toast but makes no listener callback.
                AppManager.makeText(context, R.string.managers_weibo_fail);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Deleting the stored token makes isBind return false, so later calls need a new authorize.
     */
    public void cancelAuthorize(Context context) {
        SharedPreferencesManager.removeObject(context, "sina_token");
    }

    /**
     * Does nothing, and never calls the listener, when no valid token is stored. On a request
     * error it dismisses the progress view and shows a toast, also without calling the listener.
     */
    public void getFriendList(final Context context, final SinaWeiBoListener listener) {
        if (isBind(context)) {
            Oauth2AccessToken oauth2AccessToken = getOauth2AccessToken(context);
            FriendshipsAPI friendshipsAPI = new FriendshipsAPI(oauth2AccessToken);
            // Requests 50 entries from page 1 for the stored uid; Long.valueOf throws if the
            // stored uid is not numeric.
            friendshipsAPI.bilateral(Long.valueOf(oauth2AccessToken.getUid()), 50, 1, new RequestListener() {
                @Override
                public void onWeiboException(WeiboException exception) {
                    BaseFragment.dismissProgress(context);
                    AppManager.makeText(context, R.string.get_data_faild);
                }

                @Override
                public void onComplete(String json) {
                    List<ContactInfo> friendList = new ArrayList<ContactInfo>();

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A response without "users" yields an empty list that is still delivered.
                        if (!jsonObject.isNull("users")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("users");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                ContactInfo contact = new ContactInfo();
                                // Reuses jsonObject for each array element; the top-level object
                                // is no longer needed by this point.
                                jsonObject = jsonArray.getJSONObject(i);
                                // Missing fields leave the contact's default id or name, but the
                                // contact is still added.
                                if (!jsonObject.isNull("id")) {
                                    contact.setContactId(jsonObject.getLong("id"));
                                }
                                if (!jsonObject.isNull("name")) {
                                    contact.setName(jsonObject.getString("name"));
                                }

                                friendList.add(contact);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onComplete(friendList);
                    }
                }
            });
        }
    }

    /**
     * Sends an invite to the given user id with empty text, link and logo fields. Both outcomes
     * are ignored, and nothing is sent when no valid token is stored.
     */
    public void inviteFriend(final Context context, long id) {
        if (isBind(context)) {
            Oauth2AccessToken oauth2AccessToken = getOauth2AccessToken(context);
            InviteAPI inviteAPI = new InviteAPI(oauth2AccessToken);
            JSONObject params = new JSONObject();
            try {
                params.put("text", "");
                params.put("url", "");
                params.put("invite_logo", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            inviteAPI.sendInvite(String.valueOf(id), params, new RequestListener() {
                @Override
                public void onWeiboException(WeiboException exception) {}

                @Override
                public void onComplete(String response) {}
            });
        }
    }

    public boolean isBind(Context context) {
        Oauth2AccessToken oauth2AccessToken = getOauth2AccessToken(context);
        // A token is treated as bound only if it exists, the SDK reports a valid session, and its
        // stored expiry time is still in the future.
        return oauth2AccessToken != null && oauth2AccessToken.isSessionValid() && System.currentTimeMillis() < oauth2AccessToken.getExpiresTime();
    }

    public void share(final Context context, final String text, final SinaWeiBoListener listener) {

        if (isBind(context)) {
            Oauth2AccessToken oauth2AccessToken = getOauth2AccessToken(context);
            StatusesAPI statusesAPI = new StatusesAPI(oauth2AccessToken);
            // Posts the text with "0.0" for both coordinates; the listener gets true on success
            // and false on an SDK error.
            statusesAPI.update(text, "0.0", "0.0", new RequestListener() {
                @Override
                public void onWeiboException(WeiboException exception) {
                    if (listener != null) {
                        listener.onComplete(false);
                    }
                }

                @Override
                public void onComplete(String response) {
                    if (listener != null) {
                        listener.onComplete(true);
                    }
                }
            });
        } else {
            // When no valid token is stored, the post is sent only after authorize succeeds,
            // reading the token it has just saved.
            authorize(context, new SinaWeiBoListener() {
                @Override
                public void onComplete(Object result) {
                    // false: the sign-in gave no valid session, so there is no token to post with
                    if (!(Boolean) result) {
                        if (listener != null) {
                            listener.onComplete(false);
                        }
                        return;
                    }
                    Oauth2AccessToken oauth2AccessToken = getOauth2AccessToken(context);
                    StatusesAPI statusesAPI = new StatusesAPI(oauth2AccessToken);
                    statusesAPI.update(text, "0.0", "0.0", new RequestListener() {
                        @Override
                        public void onWeiboException(WeiboException exception) {
                            if (listener != null) {
                                listener.onComplete(false);
                            }
                        }

                        @Override
                        public void onComplete(String response) {
                            if (listener != null) {
                                listener.onComplete(true);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A callback with one untyped result. authorize and share pass a Boolean, and getFriendList
     * passes a List of ContactInfo, so callers must cast to match the method they called.
     */
    public interface SinaWeiBoListener {
        abstract void onComplete(Object result);
    }
}
