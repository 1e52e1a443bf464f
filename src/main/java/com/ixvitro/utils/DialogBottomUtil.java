/*
 * Builds bottom-anchored list dialogs from string arrays and routes the chosen row. show trims
 * each array to its first count rows and always adds a cancel button. This lets one share array
 * serve both the dialog with SMS and the one without. Each listener receives the row's position in
 * the trimmed list, so the switch cases here depend on the array order.
 */
package com.ixvitro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.SinaWeiBoManager;
import com.ixvitro.manager.WeChatManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.xuanling.R;
import com.torvira.api.bean.Ring;

import java.io.File;

/** 底部弹出的选择框 */
public class DialogBottomUtil {

    private static void show(Context context, int itemsRes, int count, DialogInterface.OnClickListener listener) {
        String[] items = context.getResources().getStringArray(itemsRes);
        // When count is at least the array length the full array is used; for example, four items
        // with count 3 drop the last one.
        if (count < items.length) {
            String[] shown = new String[count];
            System.arraycopy(items, 0, shown, 0, count);
            items = shown;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, listener)
                .setNegativeButton(R.string.bottom_cancel, null).create();
        // The window exists once create() returns, so gravity is set between create() and show().
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /** 来电铃声/彩铃: 设为默认或设给联系人 */
    public static void setRingDialog(final Context context, final Ring.RingInfo info) {
        show(context, R.array.bottom_ring_items, 2, new RingSetListener(context, info));
    }

    /** 短信铃声: 设为默认 (联系人短信铃声无处理) */
    public static void setRingDialogMSG(final Context context, final Ring.RingInfo info) {
        show(context, R.array.bottom_msg_items, 1, new RingSetListener(context, info));
    }

    private static class RingSetListener implements DialogInterface.OnClickListener {
        private final Context context;
        private final Ring.RingInfo info;

        RingSetListener(Context context, Ring.RingInfo info) {
            this.context = context;
            this.info = info;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Row 0 sets the ring as the default; any other row opens the contact screen. The SMS
            // dialog shows only one row, so only row 0 can occur there.
            if (which == 0) {
                DialogUtil.affirmDefaultRingDialog(context, info, false);
            } else {
                ActivityManager.showContactActivity(context, info, 0);
            }
        }
    }

    /**
     * 头像: 拍照(4372)或相册(4371)。联系人头像的照片写到外部存储的CACHE_MY_AVATAR,
     * 用户头像(contact为null)由相机返回缩略图。
     */
    public static void setIconDialog(Activity activity, final Fragment fragment, final ContactInfo contact) {
        show(activity, R.array.bottom_icon_items, 2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (contact != null) {
                        // The target is the external storage root plus CACHE_MY_AVATAR; the
                        // CAMERA_CODE result handler has to read the photo from that same file.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                                Environment.getExternalStorageDirectory() + "/" + Constant.CACHE_MY_AVATAR)));
                    }
                    // Started from the fragment, so the fragment's onActivityResult receives the
                    // result.
                    fragment.startActivityForResult(intent, Constant.RequestCode.CAMERA_CODE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    fragment.startActivityForResult(intent, Constant.RequestCode.PHOTO_ALBUM_CODE);
                }
            }
        });
    }

    /** 分享铃声页面(webRingUrl + trackId)到微信好友/朋友圈/新浪微博, withSms时还可发短信 */
    public static void shareDialogRing(final Context context, String webRingUrl, String trackId, boolean withSms) {
        // trackId is appended directly, so webRingUrl must already end with whatever separator the
        // page expects.
        final String url = webRingUrl + trackId;
        final String text = context.getString(R.string.bottom_share_text);
        // With withSms false only three rows are shown, so the default SMS branch cannot be
        // reached.
        show(context, R.array.bottom_share_items, withSms ? 4 : 3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                    case 1:
                        // The row index doubles as the scene: row 0 sends to a chat and row 1 to
                        // the timeline, matching WeChatManager's scene values.
                        WeChatManager.getInstance(context).sendWebMessage(url,
                                context.getString(R.string.bottom_share_title), text, which);
                        break;
                    case 2:
                        // Weibo gets the text and the link joined into one string, with null as
                        // the third argument.
                        SinaWeiBoManager.getInstance().share(context, text + url, null);
                        break;
                    default:
                        // smsto: with no number opens a messaging app where the user picks the
                        // recipient, with the body filled in from sms_body.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                        intent.putExtra("sms_body", text + url);
                        context.startActivity(intent);
                        break;
                }
            }
        });
    }
}
