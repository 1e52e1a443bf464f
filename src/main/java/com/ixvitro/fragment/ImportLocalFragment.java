/*
 * Lists local audio files as rings in a RingListView that is built in code rather than inflated.
 * bindDataToView calls getData, which adds a header holding a scan button and an empty adapter,
 * then takes one of three paths. On first run it stores an "isFirst" marker and shows a prompt
 * dialog without scanning; if AppManager says no scan has run it scans; otherwise it shows the
 * list cached in SharedPreferences under "localfilelist". scanSd collects files on a background
 * thread, caches them, sets the scan flag, and hands the list to the UI thread. onCreateView must
 * run first, since it creates mListView and sets INSTANCE.
 */
package com.ixvitro.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvira.api.bean.Ring;
import com.ixvitro.dialog.PromptDialog;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.SharedPreferencesManager;
import com.ixvitro.util.FileUtil;
import com.ixvitro.utils.Constant;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

public class ImportLocalFragment extends BaseFragment {

	/**
	 * Set in onCreateView and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static ImportLocalFragment INSTANCE;

	/**
	 * Written by the scan thread and read on the UI thread in the posted Runnable; getData
	 * replaces it with the cached copy.
	 */
	private List<Ring.RingInfo> list = null;

	private RingListView mListView;

	private ProgressDialog mProgressDialog;

	public static ImportLocalFragment getInstance() {

		return INSTANCE;
	}

	/**
	 * Each call builds and shows a new progress dialog, which is cancelled only once the scan
	 * result is delivered to the list.
	 */
	private void scanSd() {

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTitle(R.string.scanning_local_file);
		mProgressDialog.show();
		// The scan reads through the application context, which stays valid if the screen goes.
		final Context context = getActivity().getApplicationContext();
		new Thread() {
			public void run() {

				// SD-card entries are appended to the list returned by getMusicData, so music-data
				// entries come first in the shown order.
				list = FileUtil.getMusicData(context);
				List<Ring.RingInfo> sdCardList = FileUtil
						.readSdCardFile(context,
								Constant.Path.DEFAULT_DATA_RING_PATH);
				list.addAll(sdCardList);
				// If the activity is gone or finishing, nothing is cached, the scan flag stays
				// false and the dialog is not cancelled from here; the next getData then scans
				// again.
				if (getActivity() != null && !getActivity().isFinishing()) {
					SharedPreferencesManager.saveObject(getActivity(),
							"localfilelist", list);
					// With this flag set, later getData calls read the cache instead of
					// rescanning.
					AppManager.setScanSdcard(true);
					// Checked again because the activity can detach between the save above and
					// posting to the UI thread.
					if (getActivity() != null)
					{
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mListView.setAdapter(list);
								if (mProgressDialog.isShowing()) {
									mProgressDialog.cancel();
								}
							};
						});
					}
				}
			};
		}.start();
	}

	public void bindDataToView() {

		super.bindDataToView();
		getData();
	}

	public void getData() {

		// A FrameLayout centres a LinearLayout holding the scan button; the margins and padding
		// are raw pixel values, not dp.
		FrameLayout frameLayout = new FrameLayout(getActivity());
		LinearLayout linearLayout = new LinearLayout(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		frameLayout.addView(linearLayout, layoutParams);

		Button buttonSd = new Button(getActivity());
		buttonSd.setText(R.string.start_scan);
		buttonSd.setTextSize(16);
		buttonSd.setBackgroundResource(R.color.lightgray_button_bg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 15;
		params.bottomMargin = 15;
		buttonSd.setPadding(60, 10, 60, 10);
		linearLayout.addView(buttonSd, params);
		mListView.addHeaderView(frameLayout);
		// An empty adapter lets the header with its button show before any data exists.
		mListView.setAdapter(new ArrayList<Ring.RingInfo>());
		mListView.notifyDataSetChanged();
		buttonSd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				scanSd();
			}
		});
		// The empty default means a missing key, which selects the first-run branch.
		String isFirst = SharedPreferencesManager.getSharedPreferences(
				getActivity()).getString("isFirst", "");
		// The first run only shows the prompt; because the scan flag is still false, the next
		// getData takes the scan branch.
		if (TextUtils.isEmpty(isFirst)) {
			SharedPreferencesManager.saveObject(getActivity(), "isFirst",
					"first");
			PromptDialog.Builder builder = new PromptDialog.Builder(getActivity());
			builder.setOnlyShowRightButton(true);
			builder.setTitle("温馨提示");
			builder.setContent("1、支持扫描格式为mp3、wav、m4a，文件大小300K以上；\n"
					+ "2、音频文件放在XuanLing/URL文件夹下更容易被扫描到哦。");
			builder.isSetRing(true);
			PromptDialog dialog = builder.build();
			dialog.show();
		} else if (!AppManager.isScanSdcard()) {
			scanSd();
		} else {
			// This unchecked cast relies on scanSd having saved a List<Ring.RingInfo> under the
			// same key.
			list = (List<Ring.RingInfo>) SharedPreferencesManager.readObject(
					getActivity(), "localfilelist");
			mListView.setAdapter(list);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		INSTANCE = this;
		mListView = new RingListView(getActivity());
		// Each new view of this fragment clears ImportDiyFragment's static flag.
		ImportDiyFragment.isImportDiyFragment = false;
		return mListView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		INSTANCE = null;
	}
}
