/*
 * Shows and changes the default rings of one contact, or of the phone's own number when the
 * contact id equals Constant.CONTACT_ME. It covers a ring back tone fetched from the server, the
 * call ringtone and, for the own number only, the SMS tone. onCreateView must run first, because
 * init reads the "info" argument and creates the views and RingInfo holders that every other
 * method uses. onResume, and setUserVisibleHint once mIsCreated is set, call bindDataToView;
 * getData fills the avatar and numbers, then updateRing fills the three names and the RingInfo
 * objects that playRing previews. The change buttons open choosers, and onActivityResult turns the
 * request code into a ring kind, hands the choice to RingManager and reruns updateRing on success.
 */
package com.ixvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvira.api.bean.Ring;
import com.torvira.api.bean.User;
import com.ixvitro.activities.CrbtManageActivity;
import com.ixvitro.activities.ImportActivity;
import com.ixvitro.activities.LoginActivity;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.ContactsManager;
import com.ixvitro.manager.IconManager;
import com.ixvitro.manager.IntentManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.manager.UserLimitManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.DialogBottomUtil;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 默认设置界面Fragment
 */
public class DefaultRingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Contact shown by this screen, read from the "info" argument in init; its contact id decides
     * own-number mode everywhere below.
     */
    private ContactInfo mInfo;
    private LinearLayout mInfoLayout;
    private Button btn_default_login;
    /**
     * 图标
     */
    private ImageView mIconView;
    /**
     * 号码
     */
    private TextView mNumberView;

    private LinearLayout mCrbtLayout;
    private ImageView mCrbtPlayStateView;
    private TextView mCrbtView;
    private Button mCrbtButton;
    /**
     * Ring back tone to preview; updateRing resets it to an empty RingInfo on each server answer
     * and replaces it with the entry it shows.
     */
    private Ring.RingInfo mCrbtInfo;

    private LinearLayout mCallRingLayout;
    private ImageView mCallRingPlayStateView;
    private TextView mCallRingView;
    private Button mCallRingButton;
    /**
     * Call ringtone to preview; updateRing rewrites its track and play URL from the local ringtone
     * settings.
     */
    private Ring.RingInfo mCallInfo;

    private LinearLayout mSmsRingLayout;
    private ImageView mSmsRingPlayStateView;
    private TextView mSmsRingView;
    private Button mSmsRingButton;
    /**
     * SMS tone to preview; updateRing fills it only for the own number, so for other contacts it
     * stays as created in init.
     */
    private Ring.RingInfo mSmsInfo;

    /**
     * Play/stop icon of the row now previewing. init creates it as an ImageView that is not in the
     * layout, so the first preview can reset it without a null check.
     */
    private ImageView mPlayStateView;
    private LinearLayout no_ring_layout;
    private ScrollView sv_ring_layout;
    public static boolean isRefresh = false;

    /**
     * Whether the last ring back tone answer held an entry to display instead of the system
     * default text.
     */
    boolean existDefault = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads when the page becomes visible, but only after mIsCreated is set, since getData
        // needs the views from init.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mIsCreated) {
            bindDataToView();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void bindDataToView() {
        super.bindDataToView();
        getData();
    }

    private void getData() {
        Log.e("tag", "getdata");
        // A null bitmap, for example when the contact has no avatar data, falls back to the
        // contacts placeholder icon.
        Bitmap bitmap = ContactsManager.createBitmap(mInfo.getAvatar());
        if (bitmap != null) {
            mIconView.setImageBitmap(IconManager.toRoundCorner(bitmap, getActivity()));
        } else {
            mIconView.setImageResource(R.drawable.invite_icon_contacts);
        }
        // Text size shrinks as numbers are added: one number gives 20, two give 18, three give 16,
        // and four or more give 14.
        if (!ListUtil.isEmpty(mInfo.getPhoneInfoList())) {
            switch (mInfo.getPhoneInfoList().size()) {
                case 1:
                    mNumberView.setTextSize(20);
                    break;
                case 2:
                    mNumberView.setTextSize(18);
                    break;
                case 3:
                    mNumberView.setTextSize(16);
                    break;
                default:
                    mNumberView.setTextSize(14);
                    break;
            }
            mNumberView.setText(mInfo.phoneListToString());
        } else {
            mNumberView.setText(R.string.number_is_null);
        }
        // Ring names are loaded 500 ms later on the thread that called getData, if the fragment is
        // still attached then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) updateRing();
            }
        }, 500);
    }

    /**
     * The ring back tone arrives asynchronously from the CRBT_LIST task, while the call ringtone
     * and SMS tone are read synchronously below.
     */
    private void updateRing() {
        Log.e("tag", "updateRing");
        // Loading text stays until an answer arrives; onFailListener is empty, so it also stays
        // when the request fails.
        mCrbtView.setText("数据获取中…");
        String phoneNumber = "";
        // Only the first number is sent to the server; a contact with no numbers sends an empty
        // string.
        if (!ListUtil.isEmpty(mInfo.getPhoneInfoList())) {
            phoneNumber = mInfo.getPhoneInfoList().get(0).getPhoneNumber();
        }
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CRBT_LIST, getActivity(),
                new AsyncTaskManager.AsyncTaskListener() {

                    @Override
                    public void onSuccessListener(Object object) {
                        Ring ring = (Ring) object;
                        List<Ring.RingInfo> list = ring.getRingInfoList();
                        existDefault = false;
                        mCrbtInfo = new Ring.RingInfo();
                        if (!ListUtil.isEmpty(list)) {
                            // Own number: the first entry whose caller is "0" is shown, so with
                            // callers "5" then "0" the second entry wins. Other contacts take the
                            // first entry as it is.
                            if (mInfo.getContactId() == Constant.CONTACT_ME) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getCaller().equals("0")) {
                                        existDefault = true;
                                        mCrbtInfo = list.get(i);
                                        break;
                                    }
                                }
                            } else {
                                mCrbtInfo = list.get(0);
                                existDefault = true;
                            }

                            // existDefault and mCrbtInfo are cleared above on every answer, so a
                            // refresh without a default entry falls back to the system default.
                            if (existDefault) {
                                mCrbtView.setText(mCrbtInfo.getTrack());
                            } else {
                                mCrbtView.setText(R.string.default_system_crbt);
                            }

                        } else {
                            mCrbtView
                                    .setText(R.string.default_system_crbt);
                        }
                    }

                    @Override
                    public void onFailListener(Object object) {

                    }
                }, new Object[]{true, phoneNumber});
        String ringName = "", ringPath = "";
        // Own number reads the device defaults from RingManager; other contacts read their own
        // ringtone and URI, and either may be null, leaving the name or path empty.
        if (mInfo.getContactId() == Constant.CONTACT_ME) {
            ringName = RingManager.getDefaultRingName(getActivity());
            ringPath = RingManager.getDefaultRingPath(getActivity());
        } else {
            Ringtone ringtone = ContactsManager.getContactRingtone(getActivity(),
                    mInfo.getContactId());
            Uri uri = ContactsManager.getContactRingUri(getActivity(), mInfo.getContactId());
            if (uri != null) {
                ringPath = uri.toString();
            }
            if (ringtone != null) {
                ringName = ringtone.getTitle(getActivity());
            }
        }
        // An empty name shows the system-default text, while the play path stays as read, which
        // may be empty.
        if (TextUtils.isEmpty(ringName)) {
            ringName = getString(R.string.default_system_call_ring);
        }
        mCallInfo.setTrack(ringName);
        mCallInfo.setPlayurl(ringPath);
        mCallRingView.setText(ringName);
        // SMS tone is only loaded for the own number; init hides the SMS row for other contacts.
        if (mInfo.getContactId() == Constant.CONTACT_ME) {
            ringName = RingManager.getDefaultSmsRingName(getActivity());
            ringPath = RingManager.getDefaultSmsRingPath(getActivity());
            if (TextUtils.isEmpty(ringName)) {
                ringName = getString(R.string.default_system_sms_ring);
            }
            mSmsRingView.setText(ringName);
            mSmsInfo.setTrack(ringName);
            mSmsInfo.setPlayurl(ringPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // init runs before the listener below is registered, so this listener is set after the one
        // registered in init and also resets the icon on onFailed.
        View layout = inflater.inflate(R.layout.default_ring_fram, container, false);
        init(layout);
        PlayRingManager.setPlayListener(new PlayRingManager.PlayListener() {

            @Override
            public void onStart() {


            }

            @Override
            public void onFailed() {
                // The icon of whichever row is playing goes back to "play" when playback fails or
                // ends.
                if (mPlayStateView != null) {
                    mPlayStateView.setImageResource(R.drawable.set_default_btn_play);
                }
            }

            @Override
            public void onComplete() {
                if (mPlayStateView != null) {
                    mPlayStateView.setImageResource(R.drawable.set_default_btn_play);

                }
            }
        });
        return layout;
    }

    private void init(View mView) {
        // The fragment must be created with arguments that hold a ContactInfo under "info"; every
        // later method reads mInfo.
        mInfo = (ContactInfo) getArguments().getSerializable("info");

        mInfoLayout = (LinearLayout) mView.findViewById(R.id.info_layout);

        mIconView = (ImageView) mView.findViewById(R.id.icon);
        mNumberView = (TextView) mView.findViewById(R.id.number);

        mCrbtLayout = (LinearLayout) mView.findViewById(R.id.crbt_layout);
        mCrbtPlayStateView = (ImageView) mView.findViewById(R.id.crbt_play_state);
        mCrbtView = (TextView) mView.findViewById(R.id.crbt_name);
        mCrbtButton = (Button) mView.findViewById(R.id.crbt_change);

        mCallRingLayout = (LinearLayout) mView.findViewById(R.id.call_ring_layout);
        mCallRingPlayStateView = (ImageView) mView.findViewById(R.id.call_ring_play_state);
        mCallRingView = (TextView) mView.findViewById(R.id.call_ring_name);
        mCallRingButton = (Button) mView.findViewById(R.id.call_ring_change);

        mSmsRingLayout = (LinearLayout) mView.findViewById(R.id.sms_ring_layout);
        mSmsRingPlayStateView = (ImageView) mView.findViewById(R.id.sms_ring_play_state);
        mSmsRingView = (TextView) mView.findViewById(R.id.sms_ring_name);
        mSmsRingButton = (Button) mView.findViewById(R.id.sms_ring_change);

        no_ring_layout = (LinearLayout) mView.findViewById(R.id.ll_no_ring_layout);
        sv_ring_layout = (ScrollView) mView.findViewById(R.id.sv_ring);
        btn_default_login = (Button) mView.findViewById(R.id.btn_default_login);

        // The holders start as empty RingInfo objects, so a row tapped before updateRing finishes
        // still has an object to pass to playRing.
        mPlayStateView = new ImageView(getActivity());
        mCrbtInfo = new Ring.RingInfo();
        mCallInfo = new Ring.RingInfo();
        mSmsInfo = new Ring.RingInfo();
        // Own number hides the contact header (avatar and numbers); other contacts hide the SMS
        // row.
        if (mInfo.getContactId() == Constant.CONTACT_ME) {
            mInfoLayout.setVisibility(View.GONE);
        } else {
            mSmsRingLayout.setVisibility(View.GONE);
        }

        mCrbtLayout.setOnClickListener(this);
        mCrbtButton.setOnClickListener(this);
        mCallRingLayout.setOnClickListener(this);
        mCallRingButton.setOnClickListener(this);
        mSmsRingLayout.setOnClickListener(this);
        mSmsRingButton.setOnClickListener(this);
        btn_default_login.setOnClickListener(this);
        mIconView.setOnClickListener(this);

        PlayRingManager.setPlayListener(new PlayRingManager.PlayListener() {

            @Override
            public void onStart() {


            }

            @Override
            public void onComplete() {
                mPlayStateView.setImageResource(R.drawable.set_default_btn_play);
            }
        });

    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        // Row taps preview the current ring; change buttons open a chooser whose result is handled
        // by request code in onActivityResult.
        switch (v.getId()) {
            case R.id.icon:
                DialogBottomUtil.setIconDialog(getActivity(), this, mInfo);
                break;
            case R.id.crbt_layout:
                playRing(mCrbtInfo, mCrbtPlayStateView);
                break;
            case R.id.crbt_change:
                // The chooser is opened only from OrderManager's onFinish callback, after
                // UserLimitManager.limit has been called.
                UserLimitManager.limit(getActivity(), 9);
                OrderManager.check(this.getActivity(), 7, new OrderManager.OrderCheckListener() {

                    @Override
                    public void onFinish() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CrbtManageActivity.class);
                        intent.putExtra("type", 1);
                        // CHANGE_CRBT_CODE is mapped to ring kind 4 in onActivityResult.
                        ActivityManager.showActivity(getActivity(), intent, Constant.RequestCode.CHANGE_CRBT_CODE);
                    }
                });

                break;
            case R.id.call_ring_layout:
                playRing(mCallInfo, mCallRingPlayStateView);
                break;
            case R.id.call_ring_change:
                // Call ringtone change opens ImportActivity straight away, without the limit or
                // order check used for the other two kinds.
                intent.setClass(getActivity(), ImportActivity.class);
                intent.putExtra("type", 2);
                ActivityManager.showActivity(getActivity(), intent, Constant.RequestCode.CHANGE_CALL_RING_CODE);
                break;
            case R.id.sms_ring_layout:
                playRing(mSmsInfo, mSmsRingPlayStateView);
                break;
            case R.id.sms_ring_change:
                // Same ImportActivity type as the call ringtone; only the request code tells the
                // two results apart.
                UserLimitManager.limit(getActivity(), 10);
                OrderManager.check(this.getActivity(), 6, new OrderManager.OrderCheckListener() {

                    @Override
                    public void onFinish() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ImportActivity.class);
                        intent.putExtra("type", 2);
                        // CHANGE_SMS_RING_CODE is mapped to ring kind 3 in onActivityResult.
                        ActivityManager.showActivity(getActivity(), intent, Constant.RequestCode.CHANGE_SMS_RING_CODE);
                    }
                });

                break;
            case R.id.btn_default_login:
                // Login is started without a request code, so its result never reaches
                // onActivityResult; onResume re-checks the user instead.
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Toggles preview per row. Tapping the row already tracked stops it if playing, or starts it
     * again. Tapping another row, for example the call row while the ring back tone plays, stops
     * playback, resets the old row's icon to "play", makes the call row the tracked one and starts
     * it.
     */
    private void playRing(Ring.RingInfo ring, ImageView imageView) {

        if (mPlayStateView == imageView) {
            if (PlayRingManager.isPlaying()) {
                PlayRingManager.stop();
                mPlayStateView.setImageResource(R.drawable.set_default_btn_play);
            } else {
                imageView.setImageResource(R.drawable.set_default_btn_stop);
                PlayRingManager.playOnline(getActivity(), ring);
            }
        } else {
            PlayRingManager.stop();
            mPlayStateView.setImageResource(R.drawable.set_default_btn_play);
            mPlayStateView = imageView;
            imageView.setImageResource(R.drawable.set_default_btn_stop);
            PlayRingManager.playOnline(getActivity(), ring);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.RequestCode.PHOTO_ALBUM_CODE:
                    // PHOTO_ALBUM_CODE crops the returned image, CAMERA_CODE crops the cached camera
                    // file on external storage, and CAMERA_CROP_CODE receives the cropped bitmap in
                    // the "data" extra.
                    IntentManager.startCameraCrop(this, data.getData());
                    break;
                case Constant.RequestCode.CAMERA_CODE:
                    // The camera wrote the photo to the avatar cache file under external storage,
                    // so the crop is started on that file.
                    File mFile = new File(Environment.getExternalStorageDirectory() + "/"
                            + Constant.CACHE_MY_AVATAR);
                    IntentManager.startCameraCrop(this, Uri.fromFile(mFile));
                    break;
                case Constant.RequestCode.CAMERA_CROP_CODE:
                    Bundle bundle = data.getExtras();
                    // Without extras nothing is set and the avatar stays as it was.
                    if (bundle != null) {
                        Bitmap bmap = bundle.getParcelable("data");
                        setIconSuccess(bmap);
                    }
                    break;
                default:
                    // Every other request code is treated as a ring chooser result, and the data
                    // must carry a RingInfo under "info".
                    Ring.RingInfo info = (Ring.RingInfo) data.getSerializableExtra("info");
                    Log.e("tag", "getTrack=" + info.getTrack());
                    Log.e("tag", "getCallerName=" + info.getCallerName());
                    // Only the three CHANGE_*_CODE request codes set a kind; other codes leave it 0.
                    int ringType = 0;
                    switch (requestCode) {
                        case Constant.RequestCode.CHANGE_CRBT_CODE:
                            ringType = 4;
                            break;
                        case Constant.RequestCode.CHANGE_CALL_RING_CODE:
                            ringType = 2;
                            break;
                        case Constant.RequestCode.CHANGE_SMS_RING_CODE:
                            ringType = 3;
                            break;
                    }
                    info.setRingKind(ringType);

                    // Own number sets the device default; other contacts get a one-item list, so
                    // the ring applies to this contact only.
                    if (mInfo.getContactId() == Constant.CONTACT_ME) {
                        Log.e("tag", "affirmContactRing");
                        RingManager.affirmDefaultRing(getActivity(), info, false);
                    } else {
                        List<ContactInfo> list = new ArrayList<ContactInfo>();
                        list.add(mInfo);
                        RingManager.affirmContactRing(getActivity(), info, list, false, false);
                    }
                    Log.e("tag", "setSetRingListener");
                    // The listener is registered after the affirm call. On either outcome it
                    // removes itself; on success it reruns updateRing so the rows show the new
                    // names.
                    RingManager.setSetRingListener(new RingManager.SetRingListener() {

                        @Override
                        public void onSuccessListener() {
                            Log.e("tag", "onSuccessListener");
                            updateRing();
                            RingManager.setSetRingListener(null);
                        }

                        @Override
                        public void onFailListener() {
                            Log.e("tag", "onFailListener");

                            RingManager.setSetRingListener(null);
                        }
                    });
                    break;
            }
        }
    }

    private void setIconSuccess(Bitmap bitmap) {
        // The rounded bitmap is shown before the contact is updated, so it stays visible even when
        // saving fails.
        mIconView.setImageBitmap(IconManager.toRoundCorner(bitmap, getActivity()));
        if (ContactsManager.setContactIcon(getActivity(), bitmap, mInfo.getContactId())) {
            AppManager.makeText(getActivity(), R.string.set_success);
        } else {
            AppManager.makeText(getActivity(), R.string.set_fail);
        }

        // The hosting activity's result is set to OK whether or not saving succeeded.
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rings changed elsewhere appear when the user returns.
        bindDataToView();
        User user = UserManager.getUser(getActivity());
        // The ring list is shown only when a user is stored and getIstruemobile is true; otherwise
        // the no-ring layout with its login button is shown.
        if (user != null && user.getIstruemobile()) {
            sv_ring_layout.setVisibility(View.VISIBLE);
            no_ring_layout.setVisibility(View.GONE);
        } else {
            sv_ring_layout.setVisibility(View.GONE);
            no_ring_layout.setVisibility(View.VISIBLE);
        }

    }


}
