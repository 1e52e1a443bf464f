/*
 * Builds the device intents the app uses and starts them through start. start adds the new-task
 * flag for non-activity contexts, and shows a message when nothing can handle the intent. The crop
 * request instead goes through the fragment, for a result.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ixvitro.activities.ActivitiesWebViewActivity;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

/**
 * Device intents: browser, in-app web page, SMS, dialer and image crop.
 */
public class IntentManager {

    public static void startWeb(Context context, String url) {
        // The url is passed to Uri.parse without a check; a missing handler ends in the message.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void startInternalWeb(Context context, String url) {
        Intent intent = new Intent(context, ActivitiesWebViewActivity.class);
        intent.putExtra("url", url);
        start(context, intent);
    }

    public static void sendSms(Context context, String number, String body) {
        // smsto opens a messaging app with the number and sms_body as draft text; nothing is sent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        start(context, intent);
    }

    public static void startCall(Context context, String number) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** square crop; the bitmap comes back in the "data" extra of request CAMERA_CROP_CODE (4373) */
    public static void startCameraCrop(Fragment fragment, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        // Started on the fragment so the result comes back to it. This path bypasses start, so it
        // gets neither the flag handling nor the message.
        fragment.startActivityForResult(intent, Constant.RequestCode.CAMERA_CROP_CODE);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-activity context needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppManager.makeText(context, R.string.managers_no_app);
        }
    }
}
