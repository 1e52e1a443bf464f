/*
 * Runs a step-by-step order wizard as an ActivityGroup. Each step is an embedded OrderActivity
 * started with a page number in its "type" extra. onCreate reads the action from the "type" extra,
 * initData turns it into the ordered page list mList, trimmed by the stored service info and ring
 * state, and initRes binds the views and shows the first page. next re-logs in and judges the
 * current page; onAffirm acts on it; nextSuccess drops pages that are already satisfied and shows
 * the next one or finishes. onDestroy hands off to OrderManager only after a successful finish.
 */
package com.ixvitro.activities.order;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.User;
import com.ixvitro.activities.MoreActivity;
import com.ixvitro.fragment.DefaultRingFragment;
import com.ixvitro.fragment.MeFragment;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.UserLimitManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.util.Util;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

public class OrderGroupActivity extends ActivityGroup {
	/**
	 * Static, so every instance shares it, and the most recently created instance's action is what
	 * getAction returns.
	 */
	private static int mAction;
	private FrameLayout mContentLayout;
	private Button mAffirmButton;
	private Button mBtn_cancel;
	/**
	 * Set to the latest instance in initData and never cleared here.
	 */
	public static OrderGroupActivity INSTANCE;
	private Context mContext;
	/**
	 * Count of pages shown so far; the page on screen is mList.get(mPage - 1).
	 */
	private int mPage;
	private List<Integer> mList;
	private CrbtSpinfo mSpinfo;
	/**
	 * Set only by nextSuccess when the flow completes; onDestroy acts on nothing else.
	 */
	private boolean mIsFinish;
	private TextView mOpenPrompt;
	private TextView tv_remark;
	private ImageView iv_vertical_line;
	private ImageView iv_horizontal_line;
    String	code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAction = getIntent().getIntExtra("type", 0);
		code = getIntent().getStringExtra("code");
		// Action 7 with a non-empty code uses the dialog theme; setTheme has to run before
		// setContentView to take effect.
		if (mAction == 7&&!TextUtils.isEmpty(code)) {
			setTheme(R.style.Ring_Theme_Dialog);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.order_group_fram);
		initData();
		initRes();
	}

	private void initData() {
		INSTANCE = this;
		mContext = this;
		mList = new ArrayList<Integer>();
		mIsFinish = false;
		User user = UserManager.getUser(mContext);
		mSpinfo = UserManager.getCrbtSpinfo(mContext);
		CrbtState state = UserManager.getCrbtState(mContext);
		// With no user, mList stays empty, so the first addContentLayout call in initRes finishes
		// the activity at once.
		if (user == null) {
			return;
		}
		// pages to show for the requested action
		switch (mAction) {
		case 1:
			mList.add(1);
			break;
		case 3:
		case 5:
			mList.add(3);
			break;
		case 4:
			mList.add(4);
			mList.add(5);
			break;
		case 7:
			if (Util.isYXSCoprinfo(mContext)) {
				mList.add(3);
			} else {
				// Page 3 is left out only when isYXSCoprinfo is false and the user is already
				// isPayInterim.
				if (!OrderManager.isPayInterim(user)) {
					mList.add(3);
				}
			}
			mList.add(6);
			mList.add(7);
			break;
		case 9:
			mList.add(8);
			break;
		default:
			break;
		}
		if (mSpinfo != null && state != null) {
			// Puts page 6 in front of page 3. For [3, 6, 7]: removing 6 gives [3, 7], 3 is at
			// index 0, and inserting 6 there gives [6, 3, 7]. For action 3, [3] becomes [6, 3].
			if (mSpinfo.isOrderbycrbt() && mList.contains(3)) {
				mList.remove(Integer.valueOf(6));
				int index = mList.indexOf(3);
				mList.add(index, 6);
			}

			// The page 6 placed above is removed again when the ring service is already on.
			if (mList.contains(6) && state.isCrbt()) {
				mList.remove(Integer.valueOf(6));
			}

			// Page 7 is dropped when diyType is 10 or DIY is already on.
			if (mSpinfo.getDiyType() == 10 || state.isDiy()) {
				mList.remove(Integer.valueOf(7));
			}
		}

	}

	@SuppressLint("ResourceAsColor")
	private void initRes() {
		mContentLayout = (FrameLayout) findViewById(R.id.content);
		mOpenPrompt = (TextView) findViewById(R.id.open_prompt);
		mAffirmButton = (Button) findViewById(R.id.affirm);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		mBtn_cancel = (Button) findViewById(R.id.btn_cancel);
		iv_vertical_line = (ImageView) findViewById(R.id.iv_vertical_line);
		iv_horizontal_line = (ImageView) findViewById(R.id.iv_horizontal_line);
		addContentLayout();
		// This has to follow addContentLayout, which hides the prompt; otherwise action 9's prompt
		// would be hidden again.
		if (mAction == 9) {
			mOpenPrompt.setVisibility(View.VISIBLE);
			mOpenPrompt.setText(R.string.isClearCache);
		} else {
			mOpenPrompt.setVisibility(View.GONE);
		}

		if (mAction == 7 && !TextUtils.isEmpty(code)) {
			WindowManager wm = (WindowManager) OrderGroupActivity.this
					.getSystemService(Context.WINDOW_SERVICE);

			int width = wm.getDefaultDisplay().getWidth();

			LinearLayout order_group_fram_ll = (LinearLayout) findViewById(R.id.order_group_fram_ll);

			// The dialog content takes 85% of the screen width; a 1080 px screen gives 918 px.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(width *0.85), 	FrameLayout.LayoutParams.MATCH_PARENT);

			order_group_fram_ll.setLayoutParams(layoutParams);
			mBtn_cancel.setVisibility(View.VISIBLE);
			mAffirmButton.setTextAppearance(OrderGroupActivity.this,R.style.Text_Theme_16_red);
			mBtn_cancel.setTextAppearance(OrderGroupActivity.this,R.style.Text_Theme_16_black);
			mAffirmButton.setBackgroundResource(R.color.white);
			iv_vertical_line.setVisibility(View.VISIBLE);
			iv_horizontal_line.setVisibility(View.VISIBLE);

		}

	}

	public int getAction() {
		return mAction;
	}

	private void addContentLayout() {
		// Running out of pages, including an empty list, closes the wizard.
		if (mPage >= mList.size()) {
			finish();
			return;
		}
		int item = mList.get(mPage);
		mContentLayout.removeAllViews();
		// mPage now counts the page being shown, which keeps getCurrentPage and next pointing at
		// it.
		mPage += 1;
		mOpenPrompt.setVisibility(View.GONE);
		int text = 0;
		switch (item) {
		case 1:
			text = R.string.checkIt;
			break;
		case 3:
			int monthType = UserManager.getCrbtSpinfo(null).getMonthType();
			// This switch has only a default branch, so every month type takes the same path.
			switch (monthType) {
			default:
				if (Util.isYXSCoprinfo(mContext)) {
					text = R.string.affirm;
				} else {
					// Unpaid users get the upgrade label, and the 00201 information prompt appears
					// when the month type is not 10 and the number is not verified.
					if (OrderManager.isNoPay(UserManager.getUser(null))) {
						text = R.string.str_upgrade;
						User user1 = UserManager.getUser(mContext);
						if (UserManager.getCrbtSpinfo(mContext).getMonthType() != 10 && !user1.getIstruemobile()) {
							mOpenPrompt.setVisibility(View.VISIBLE);
							mOpenPrompt.setText(OrderManager.getInformation(mContext, "00201"));
						}

					} else {
						mOpenPrompt.setText(R.string._setRingRemind);
						SpannableString msp = new SpannableString(getString(R.string.Charges_to_remind));
						msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bright_red)), 27, 31, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						tv_remark.setText(msp);
						tv_remark.setVisibility(View.VISIBLE);
						text = R.string.affirm;
					}
				}
				break;
			}
			break;
		case 4:
			User user1 = UserManager.getUser(mContext);
			// With order state 3 or 4 the label shows already unsubscribed and the affirm button
			// stops taking clicks.
			if (user1.getOrderState() == 4 || user1.getOrderState() == 3) {
				text = R.string.unsubcribed;
				mAffirmButton.setClickable(false);
			} else {
				text = R.string.exit_vpn;
			}
			break;
		case 5:
			text = R.string._qd;
			break;
		case 6:
			tv_remark.setText(Html.fromHtml(getString(R.string.crbt_Charges_to_remind)));
			tv_remark.setVisibility(View.VISIBLE);
		// Page 6 has no break: it sets its charge remark and then uses page 7's label choice.
		case 7:
			User user2 = UserManager.getUser(mContext);
			if (user2 != null) {
				text = user2.getIstruemobile() ? R.string.opening : R.string.str_reg;
			}
			break;
		case 8:
			UserManager.getUser(mContext);
			text = R.string.yes;
			break;

		}
		mAffirmButton.setText(text);
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("type", item);
		// Starts OrderActivity with the page number as both its local id and its type extra, and
		// shows its window in place of the previous page.
		mContentLayout.addView(getLocalActivityManager().startActivity(String.valueOf(item), intent).getDecorView());
	}

	public void next(final int isreg) {
		// Logs in again first, so the checks below use a fresh user and ring state; a failed login
		// only shows a generic failure toast.
		UserManager.userAutoLogin(mContext, true, new AsyncTaskManager.AsyncTaskListener() {

			@Override
			public void onSuccessListener(Object object) {
				boolean isNext = false;
				int item = mList.get(mPage - 1);
				User user = UserManager.getUser(null);
				CrbtSpinfo spinfo = UserManager.getCrbtSpinfo(mContext);
				int message = 0;
				// checkSP
				if (spinfo != null && OrderManager.isNotSupport(spinfo, mAction)) {
					AppManager.makeText(mContext, R.string.str_sp_notsupport);
					finish();
					return;
				}
				OrderActivity activity = (OrderActivity) getCurrentActivity();
				// Nothing happens unless the embedded page's checkVCode passes. Page 3 then passes
				// when isreg is 1 or the user isPayInterim, pages 4 and 5 when the order end time
				// isn't -1, and page 1 when the number is verified.
				if (activity.checkVCode()) {
					if (item == 3) {
						if (isreg == 1) {
							message = 0;
							isNext = true;
						} else if (OrderManager.isPayInterim(user)) {
							message = 0;
							isNext = true;
						} else {
							message = R.string.str_open_month_notsucc;
							isNext = false;
						}
					} else if (item == 5 || item == 4) {
						if (user.getOrderendtime() != -1) {
							message = 0;
							isNext = true;
						} else {
							message = R.string.unsubscribe_fail;
							isNext = false;
						}
					} else if (item == 1) {
						if (user.getIstruemobile()) {
							message = 0;
							isNext = true;
						} else {
							message = R.string.str_check_fail;
							isNext = false;
						}
					} else {
						if (item == 6) {
							if (OrderManager.isOpenCrbt()) {
								message = R.string.str_crbtopen_request_succ;
								isNext = true;
							} else {
								message = R.string.str_ringtone_noopen;
								isNext = false;
							}
						} else if (item == 7) {
							if (OrderManager.isOpenDiy()) {
								message = R.string.str_diyopen_request_succ;
								isNext = true;
							} else {
								message = R.string.str_diyfunction_noopen;
								isNext = false;
							}
						}
						// For pages 6 and 7, the ring state is queried again in the background;
						// that callback stores the new CrbtState and advances only if the service
						// now reports open, otherwise it shows msg.
						if (!isNext) {
							// query the ring state again before giving up
							final int msg = message;
							activity.checkCrbtIsOpen(new AsyncTaskManager.AsyncTaskListener() {
								boolean next = false;

								@Override
								public void onSuccessListener(Object object) {
									if (object instanceof CrbtState) {
										CrbtState state = (CrbtState) object;
										UserManager.setCrbtState(state);
										if (item == 6) {
											if (OrderManager.isOpenCrbt()) {
												next = true;
											}
										} else if (item == 7) {
											if (OrderManager.isOpenDiy()) {
												next = true;
											}
										}
									}
									if (next) {
										nextSuccess(msg);
									} else {
										AppManager.makeText(mContext, msg);
									}
								}

								@Override
								public void onFailListener(Object object) {
									AppManager.makeText(mContext, msg);
								}
							});
						}
					}
					if (isNext) {
						nextSuccess(message);
					} else {
						AppManager.makeText(mContext, message);
					}

					// Both fragment refresh flags are raised whenever the verification passed,
					// whether the step succeeded or not.
					MeFragment.isRefresh = true;
					DefaultRingFragment.isRefresh = true;
				}
			}

			@Override
			public void onFailListener(Object object) {
				AppManager.makeText(mContext, R.string.str_caozuo_fail);
			}
		});
	}

	private void nextSuccess(int message) {
		if (message != 0) {
			AppManager.makeText(mContext, message);
		}
		User user = UserManager.getUser(mContext);
		CrbtState crbtState = UserManager.getCrbtState(mContext);
		// Scans only pages not yet shown, from index mPage, and removes those already satisfied;
		// i-- keeps the index on the element that shifts into place. With [3, 6, 7], mPage 1 and
		// the ring service open, index 1 removes 6, giving [3, 7], and index 1 is then checked
		// again as 7.
		for (int i = mPage; i < mList.size(); i += 1) {
			int item = mList.get(i);
			// Pages are removed only when both the user and the ring state are stored.
			if (user != null && crbtState != null) {
				switch (item) {
				case 3:
					if (OrderManager.isPayInterim(user)) {
						mList.remove(i--);
					}
					break;
				case 6:
					if (OrderManager.isOpenCrbt()) {
						mList.remove(i--);
					}
					break;
				case 7:
					if (OrderManager.isOpenDiy()) {
						mList.remove(i--);
					}
					break;
				}
			}
		}
		// && binds tighter than ||: the wizard finishes when no pages remain, or when the page
		// just shown is 4, which ends it after a single success.
		if (mList.size() == mPage || mPage != 0 && mList.get(mPage - 1) == 4) {
			mIsFinish = true;
			finish();
			return;
		}
		addContentLayout();
	}

	public void onAffirm(View view) {
		OrderActivity activity = (OrderActivity) getCurrentActivity();
		// On page 4, an unorderType of 1 opens the embedded page's action directly; otherwise the
		// wizard moves to the next page, page 5 for action 4, and shows the unsubscribe remark.
		if (mList.get(mPage - 1) == 4) {
			if (mSpinfo.getUnorderType() == 1) {
				activity.open();
			} else {
				addContentLayout();
				tv_remark.setText(R.string._unsubsceibe);
				tv_remark.setVisibility(View.VISIBLE);
			}
		} else {
			// Action 9 only sets MoreActivity.mclear and closes.
			if (mAction == 9) {
				MoreActivity.mclear = true;
				finish();
			} else {
				activity.open();
			}
		}
	}

	public boolean isColse() {
		// True once the last page is on screen.
		return mPage == mList.size();
	}

	public int getCurrentPage() {
		return mPage - 1;
	}

	public void onCancel(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If OrderManager's action is 1, its pending listener runs. Otherwise, for this wizard's
		// action 1, OrderManager actions 5, 6 and 7 first run UserLimitManager.limit with codes 8,
		// 10 and 9 in the background before OrderManager.check, and any other action calls check
		// directly.
		if (mIsFinish) {
			if (OrderManager.getAction() == 1) {
				OrderManager.executeAsyncListener(mContext);
			} else if (mAction == 1) {
				final int action = OrderManager.getAction();
				if (5 == action || 6 == action || 7 == action) {
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							int code = 0;
							switch (action) {
							case 5:
								code = 8;
								break;
							case 6:
								code = 10;
								break;
							case 7:
								code = 9;
								break;
							}
							return UserLimitManager.limit(mContext, code);
						}

						@Override
						protected void onPostExecute(Boolean limit) {
							OrderManager.check(mContext, OrderManager.getListener());
						}
					}.execute();
				} else {
					OrderManager.check(mContext, OrderManager.getListener());
				}
			}

		}
	}

}
