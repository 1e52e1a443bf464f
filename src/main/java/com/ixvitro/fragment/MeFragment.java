/*
 * Shows the profile tab: a header with the avatar, bound phone number, VIP button and message
 * button, above a tabbed pager of child pages from MeFragmentAdapter. onCreateView must run first,
 * since it binds the views and opens the "picture" preferences that onActivityResult and
 * updateMeLayout read. A new avatar comes back through onActivityResult from the gallery or the
 * camera. Its file path is stored under "photo", and setIconSuccess shows the image and uploads
 * it. updateMeLayout redraws the header from the current user on each resume, and also when the
 * tab becomes visible for a user that OrderManager.isPayInterim accepts.
 */
package com.ixvitro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvira.api.bean.User;
import com.torvira.control.RemoteImageView;
import com.ixvitro.activities.LoginActivity;
import com.ixvitro.activities.MessageActivity;
import com.ixvitro.activities.MyInfoActivity;
import com.ixvitro.activities.VipServiceActivity;
import com.ixvitro.adapter.MeFragmentAdapter;
import com.ixvitro.indicator.PageIndicator;
import com.ixvitro.indicator.TabPageIndicator;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.IconManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.messagecenter.RSMessageUtil;
import com.ixvitro.util.GlideUtils;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.DialogBottomUtil;
import com.ixvitro.views.RingViewPage;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MeFragment extends BaseFragment implements View.OnClickListener {
	public static boolean isRefresh = false;// 是否需要重新加载数据

	/**
	 * Index of the selected child page, written only by the page listener set in onCreateView.
	 */
	private int position;
	private LinearLayout mMeLayout;
	private RemoteImageView mImageView;
	private TextView mNumber;
	private RingViewPage mPager;// ViewPage控件
	private PageIndicator mIndicator;
	private MeFragmentAdapter mAdapter;

	private Button mVipButton;
	private Button mMessageButton;
	private SharedPreferences preferences;

	/**
	 * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
	 * row. Returns null when the query gives no cursor or no rows, and closes any cursor it got.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(contentUri, proj,
				null, null, null);
		String res = null;
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		if (cursor != null) {
			cursor.close();
		}
		return res;
	}

	/**
	 * 设置用户图标
	 *
	 * @param bitmap
	 */
	private void setIconSuccess(final Bitmap bitmap) {
		// Shows the rounded bitmap at once, then sends the string from
		// IconManager.getBase64DecodStr(bitmap) with the SET_USER_ICON task. On success only the
		// picpath of the user from UserManager.getUser(null) is updated; on failure a toast
		// appears while the local image stays.
		mImageView.setImageBitmap(IconManager.toRoundCorner(bitmap,
				getActivity()));
		AsyncTaskManager.getInstance().executeTask(
				AsyncTaskManager.Task.SET_USER_ICON, getActivity(),
				new AsyncTaskManager.AsyncTaskListener() {
					@Override
					public void onSuccessListener(Object data) {
						// 设置成功
						User user = (User) data;
						UserManager.getUser(null).setPicpath(user.getPicpath());
					}

					@Override
					public void onFailListener(Object errString) {
						// 设置失败
						AppManager.makeText(getActivity(), R.string.set_fail);
					}
				}, IconManager.getBase64DecodStr(bitmap));
	}

	/**
	 * 消息未读数
	 */
	private void updateMessageView() {
		// Zero unread messages shows the plain label; any other count uses the message_count
		// string instead.
		if (RSMessageUtil.getNoneReadMsgNum(getActivity()) == 0) {
			mMessageButton.setText(getString(R.string.message));
		} else {
			mMessageButton.setText(getString(R.string.message_count));
		}
	}

	/**
	 * 获取适配器
	 *
	 * @return
	 */
	public MeFragmentAdapter getMeFragmentAdapter() {
		return mAdapter;
	}

	/**
	 * 获取ViewPage控件
	 *
	 * @return
	 */
	public RingViewPage getViewPage() {
		return mPager;
	}

	/**
	 * viewpage当前position
	 *
	 * @return
	 */
	public int getViewPagePosition() {
		return position;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, are ignored for every request
		// code.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
				case Constant.RequestCode.PHOTO_ALBUM_CODE://从相册里选择照片
					// The path is stored before decoding so that updateMeLayout and the next
					// onCreateView can reload the same image.
					if (data != null) {
						Uri originalUri = data.getData();
						String path = getRealPathFromURI(getActivity(), originalUri);
						SharedPreferences.Editor edit = preferences.edit();
						edit.putString("photo", path);
						edit.commit();
						setIconSuccess(BitmapFactory.decodeFile(path));
					}
					break;
				// The camera thumbnail is written to a file whose path is saved under "photo" as
				// the gallery case's is.
				case Constant.RequestCode.CAMERA_CODE://相机拍照返回的图片
					// The bitmap from the "data" extra is uploaded as it is, while its saved copy
					// backs later reloads.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					preferences.edit().putString("photo", saveImage(bitmap)).commit();
					setIconSuccess(bitmap);
					break;
				// MESSAGE_REQUEST_CODE is the request code used when opening MessageActivity in onClick.
				case Constant.RequestCode.MESSAGE_REQUEST_CODE://消息未读数
					updateMessageView();
					break;
				default:
					break;
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.me_layout://点击用户信息栏
				// A null user does nothing here. A user whose getIstruemobile is false is sent to
				// login instead of the info screen.
				User user = UserManager.getUser(getActivity());
				if (user != null) {
					if (user.getIstruemobile()) {
						getActivity().startActivity(new Intent(getActivity(), MyInfoActivity.class));
					} else {
						ActivityManager.showActivity(getActivity(), LoginActivity.class);
					}
				}
				break;
			case R.id.image://点击用户头像
				DialogBottomUtil.setIconDialog(getActivity(), MeFragment.this, null);
				break;
			// VipServiceActivity is opened with request code VIP_SERVICE_CODE, which has no case in
			// onActivityResult here.
			case R.id.vip://点击vip
				// Same gate as the profile row: VIP service needs a user with getIstruemobile
				// true, otherwise login opens.
				user = UserManager.getUser(getActivity());
				if (user != null) {
					if (user.getIstruemobile()) {
						ActivityManager.showActivity(getActivity(),
								VipServiceActivity.class, Constant.RequestCode.VIP_SERVICE_CODE);
					} else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				}
				break;
			case R.id.message://点击消息
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				// This request code lets onActivityResult refresh the unread label after the
				// message screen closes with RESULT_OK.
				ActivityManager.showActivity(getActivity(), intent, Constant.RequestCode.MESSAGE_REQUEST_CODE);
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The indicator style comes from Theme_PageIndicatorDefaults, so the layout is inflated
		// through a clone of the inflater bound to that theme.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults);
		LayoutInflater themedInflater = inflater.cloneInContext(ctw);
		View view = themedInflater.inflate(R.layout.me_fram, null);
		mMeLayout = (LinearLayout) view.findViewById(R.id.me_layout);
		mImageView = (RemoteImageView) view.findViewById(R.id.image);
		mNumber = (TextView) view.findViewById(R.id.number);
		mVipButton = (Button) view.findViewById(R.id.vip);
		mMessageButton = (Button) view.findViewById(R.id.message);
		mAdapter = new MeFragmentAdapter(getActivity(), getChildFragmentManager());
		mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		mPager = (RingViewPage) view.findViewById(R.id.pager);

		// Set here because onActivityResult and updateMeLayout read it afterwards.
		preferences = getActivity().getSharedPreferences("picture", Context.MODE_PRIVATE);
		String photoPath = preferences.getString("photo", "");
		File file = new File(photoPath);
		// Only an existing regular file longer than 10240 bytes is loaded at creation. Otherwise
		// the view keeps its layout image until updateMeLayout runs in onResume.
		if (file.isFile() && file.length() > 10240) {
			GlideUtils.displayCricleImage(getActivity(),photoPath,mImageView);
		}

		updateMessageView();
		mMeLayout.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mVipButton.setOnClickListener(this);
		mMessageButton.setOnClickListener(this);
		mPager.setAdapter(mAdapter);
		// The limit equals the page count, so every child page stays created while swiping.
		mPager.setOffscreenPageLimit(mAdapter.getCount());
		// Starts on page 0. The listener goes on the indicator, which receives the pager's page
		// changes.
		mIndicator.setViewPager(mPager, 0);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Records the page and stops any playing ringtone, so audio from the page left
				// behind ends.
				MeFragment.this.position = position;
				PlayRingManager.stop();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return view;
	}


	public String saveImage(Bitmap bitmap) {
		// Writes the bitmap as a quality-100 JPEG into a fixed folder on external storage, named
		// by the current millisecond count plus ".jpg". mkdir creates only that last folder.
		// Exceptions are printed and the path is returned either way.
		File savePath = new File(Environment.getExternalStorageDirectory(), "Boohee");
		if (!savePath.exists()) {
			savePath.mkdir();
		}
		String saveName = System.currentTimeMillis() + ".jpg";
		File uploadFile = new File(savePath, saveName);
		try {
			FileOutputStream fos = new FileOutputStream(uploadFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uploadFile.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMeLayout();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only a visible tab with a user that OrderManager.isPayInterim accepts triggers a redraw;
		// other cases wait for onResume.
		if (isVisibleToUser) {
			final User user = UserManager.getUser(getActivity());
			if (user != null) {
				if (OrderManager.isPayInterim(user)) {// 如果订购过
					updateMeLayout();
				}
			}
		}
	}

	/**
	 * 更新
	 */
	public void updateMeLayout() {
		// Defaults are set first so that each branch below only overrides what applies. With no
		// user, the header shows no_vip, no_binding and the default icon.
		mVipButton.setText(R.string.no_vip);
		mNumber.setText(R.string.no_binding);
		User user = UserManager.getUser(null);
		if (user != null) {
			String photoPath = preferences.getString("photo", "");
			// An unverified user gets the default icon and a disabled image view, so tapping it
			// does not open the avatar dialog. A verified user sees their mobile number, the vip
			// label when isPayInterim holds, and the stored photo, or the default icon when no
			// path is stored.
			if (user.getIstruemobile()) {
				mNumber.setText(user.getMobile());
				if (OrderManager.isPayInterim(user)) {
					mVipButton.setText(R.string.vip);
				}
				mImageView.setEnabled(true);
				if (TextUtils.isEmpty(photoPath)) {
					mImageView.setImageResource(R.drawable.invite_icon_contacts);
				} else {
					GlideUtils.displayCricleImage(getActivity(),photoPath,mImageView);
				}
			} else {
				mImageView.setEnabled(false);
				mImageView.setImageResource(R.drawable.invite_icon_contacts);
			}
		} else {
			mImageView.setImageResource(R.drawable.invite_icon_contacts);
		}
	}
}
