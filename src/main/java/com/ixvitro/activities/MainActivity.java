/*
 * MainActivity is the app's tabbed main screen. A RadioGroup picks one of four lazily created
 * fragments, shown one at a time in a shared content container by hiding the one shown before it.
 * A right-side sliding menu holds a free-offer entry and campaign entries that the server's
 * activity list unhides. onCreate starts auto-login, and only when that finishes is a connectivity
 * receiver registered that may show the traffic gift dialog. The "action" query parameter of the
 * launch intent, or of a later intent, picks the starting tab. The static INSTANCE is set in
 * initRes, so code that reads it must run after that call.
 */
package com.ixvitro.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.torvira.api.bean.ActivityInfo;
import com.torvira.api.bean.ActivityList;
import com.torvira.api.bean.IndexContent;
import com.torvira.api.bean.Lines;
import com.torvira.api.bean.Part;
import com.torvira.api.bean.PhoneRegular;
import com.torvira.comm.BaseCommon;
import com.ixvitro.fragment.ContactFragment;
import com.ixvitro.fragment.CrbtManageFragment;
import com.ixvitro.fragment.DefaultRingFragment;
import com.ixvitro.fragment.DiyFragment;
import com.ixvitro.fragment.MainRingFragment;
import com.ixvitro.fragment.MeFragment;
import com.ixvitro.fragment.MyDiyFragment;
import com.ixvitro.fragment.MyDownloadFragment;
import com.ixvitro.fragment.MyRingFragment;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.ContactsManager;
import com.ixvitro.manager.IntentManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.QQManager;
import com.ixvitro.manager.SharedPreferencesManager;
import com.ixvitro.manager.SinaWeiBoManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.PhoneNumberCheck;
import com.ixvitro.util.UiCommon;
import com.ixvitro.utils.Constant;
import com.ixvitro.views.RingViewPage;
import com.ixvitro.xuanling.R;

import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Set in initRes and read by startIxviTro, showSearch and onKeyDown, so it is null until
	 * onCreate has reached initRes.
	 */
	public static MainActivity INSTANCE;

	/**
	 * The fragment now shown in main_content; addContentLayout hides it before showing the next
	 * one.
	 */
	private Fragment mOldFragment;
	private SlidingMenu mSlidingMenu;

	private RadioGroup mMainTabGroup;
	private FrameLayout mSearchLayout;
	private LinearLayout mFindLayout;
	private LinearLayout mFreeL;
	private ImageView mFreeIV;
	private LinearLayout mBlessingL;
	private ImageView mBlessingIV;
	private LinearLayout mGuessL;
	private ImageView mGuessIV;
	private Button  mSetButton;
	private MainRingFragment mRingFragment;
	private DiyFragment mDiyFragment;
	private ImageView mseach;
	private MeFragment mMeFragment;
	private MyRingFragment mMyRingFragment;
	private View mTabView;
	/**
	 * Used both to build the receiver's IntentFilter and to match the action in onReceive.
	 */
	private static final String NetworkChangeReceiver = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Set by registerNewChange so onDestroy unregisters only a receiver that was really
	 * registered.
	 */
	private boolean mReceiverRegistered;

	private RadioGroup.OnCheckedChangeListener mMainTabChangeListener = new RadioGroup.OnCheckedChangeListener() {
		// Starts at 0, which no resource id equals, so the first tab check always runs the setup
		// below.
		private int currentId;

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Checking the tab that is already current does nothing, so its fragment is not
			// refreshed or re-shown.
			if (currentId == checkedId) {
				return;
			}

			currentId = checkedId;
			// Stops playback and hides all tab-specific chrome; each case below shows again only
			// what its tab needs.
			PlayRingManager.stop();
			mSearchLayout.setVisibility(View.INVISIBLE);
			mFindLayout.setVisibility(View.INVISIBLE);
			mTabView.setVisibility(View.INVISIBLE);
			mSetButton.setVisibility(View.GONE);

			switch (checkedId) {
			case R.id.main_tab_ring_setting:
				mSearchLayout.setVisibility(View.VISIBLE);
				// The ring tab shows the search and find bars in place of the title.
				setTitleVisibility(View.GONE);
				mFindLayout.setVisibility(View.VISIBLE);
				mTabView.setVisibility(View.VISIBLE);
				startIxviTro();
				break;

			case R.id.main_tab_diy:
				setTitle(getString(R.string.tab_diy));
				startDiy();

				break;
			case R.id.main_tab_my_ring:
				setTitle(getString(R.string.my_ring));
				startMyRing();
				break;

			case R.id.main_tab_me:
				
				mSetButton.setVisibility(View.VISIBLE);
				// A new listener replaces the old one each time the Me tab is selected.
				mSetButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityManager.showActivity(mContext, MoreActivity.class);
					}
				});
				 
				setTitle(getString(R.string.me));
				startMe();
				UserManager.getUser(mContext);

				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The DIY fragment is created once and reused, so its state survives tab switches.
	 */
	private void startDiy() {

		if (mDiyFragment == null) {
			mDiyFragment = new DiyFragment();
		}

		addContentLayout(mDiyFragment);
	}

	/**
	 * Swaps the visible tab fragment in one transaction. For example, on the first switch from
	 * ring to DIY the ring fragment is hidden and DIY is added. On the way back DIY is hidden and
	 * ring, already added, is shown again.
	 */
	private void addContentLayout(Fragment contentFragment) {
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in,
				android.R.anim.fade_out);

		if (mOldFragment != null && mOldFragment.isAdded()) {
			transaction.hide(mOldFragment);
		}

		// Updated before commit because commit runs later, so the next call must already see this
		// fragment as the old one.
		mOldFragment = contentFragment;

		if (contentFragment.isAdded()) {
			// Shown even when not hidden yet: a hide of it may still be pending, or the call above
			// has just hidden it as the old fragment.
			transaction.show(contentFragment);
		} else {
			transaction.add(R.id.main_content, contentFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}

		transaction.commit();
	}
	
	@Override
	@SuppressLint("InlinedApi") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 指定activity的布局文件
		setContentView(R.layout.main_fram);

		// The connectivity receiver, and with it the traffic dialog, waits until auto-login
		// finishes, so its checks see the logged-in user.
		UserManager.userAutoLogin(this, false,new UserManager.ActivityListener(){
			@Override
			public void onFinish() {
				super.onFinish();
				registerNewChange();
			}
		});
		// initRes must run before the two calls below: it sets INSTANCE, which getContacts
		// receives, and mMainTabGroup, which startActivityByIntent checks.
		initSlidingMenu();
		initRes();
		ContactsManager.getContacts(INSTANCE, "contact_id=0");
		startActivityByIntent(getIntent());
		
		//获取联通 正则表达式值
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.GET_PHONEREGULAR, this, new AsyncTaskManager.AsyncTaskListener() {
			
			@Override
			public void onSuccessListener(Object object) {
				// Results of another type are ignored. Every entry whose carrier contains the text
				// sets the pattern, so if several match, the last one wins.
				if (object instanceof PhoneRegular) {
					PhoneRegular info = (PhoneRegular) object;
					List<PhoneRegular.Phoneregularinfo> list = info.getList();
					for (PhoneRegular.Phoneregularinfo phoneregularinfo : list) {
						if (phoneregularinfo.getCarrier().contains("联通")) {
							PhoneNumberCheck.getInstance().setUmPattern(phoneregularinfo.getValue());
						}
					}
				}
				
			}
			
			@Override
			public void onFailListener(Object object) {
			}
		});
	}

	/** singleTask: a link to the open app arrives here, not in onCreate. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		startActivityByIntent(intent);
	}

	private void initSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				// Each time the menu opens, the free entry is hidden or shown again to match the
				// user's current pay state.
				showFree();
			}
		});
		// Touch mode NONE means the menu opens only through showFind, never by swiping.
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// 设置滑动菜单视图的宽度
		mSlidingMenu.setBehindOffset(AppManager.getMetrics(this).widthPixels*3/5);

		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		View menuView = LayoutInflater.from(mContext).inflate(R.layout.find_fram, null);

		mFreeL = (LinearLayout) menuView.findViewById(R.id.free_ll);
		mFreeIV = (ImageView) menuView.findViewById(R.id.free_iv_line);
		mBlessingL = (LinearLayout)menuView.findViewById(R.id.blessing_ll);
		mBlessingIV = (ImageView)menuView.findViewById(R.id.blessing_iv_line);
		mGuessL = (LinearLayout)menuView.findViewById(R.id.guess_ll);
		mGuessIV = (ImageView)menuView.findViewById(R.id.guess_iv_line);
		
		// Both campaign entries stay hidden until showActivites finds an activity with the
		// matching name.
		mBlessingL.setVisibility(View.GONE);
		mBlessingIV.setVisibility(View.GONE);
		mGuessL.setVisibility(View.GONE);
		mGuessIV.setVisibility(View.GONE);
		
		mSlidingMenu.setMenu(menuView);
		
		showActivites();

	}

	private void menuActivity() {
	}
	
	private void showActivites(){
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.ACTIVITY_GETLIST, mContext, new AsyncTaskManager.AsyncTaskListener() {
			
			@Override
			public void onSuccessListener(Object object) {
				ActivityList activityList = (ActivityList) object;
				// Only response code 1 counts as success; any other code leaves both campaign
				// entries hidden.
				if (activityList!=null && 1==activityList.getCode()) {
					for (int i = 0 ; i<activityList.getActivityInfos().size();i++) {
						ActivityInfo info = activityList.getActivityInfos().get(i);
						
						// Names are matched exactly; activities with any other name add nothing to
						// the menu.
						if (info.getName().equals("你送祝福，我送红包")) {
							mBlessingL.setVisibility(View.VISIBLE);
							mBlessingIV.setVisibility(View.VISIBLE);
							mBlessingL.setOnClickListener(new ActivitiesOnclick(info));
						}else if(info.getName().equals("疯狂猜铃 赢话费")){
							mGuessL.setVisibility(View.VISIBLE);
							mGuessIV.setVisibility(View.VISIBLE);
							mGuessL.setOnClickListener(new ActivitiesOnclick(info));
						}
					}
				}
			}
			
			@Override
			public void onFailListener(Object object) {
			}
		}, 0, -1, true);
		
	}


	private void initRes() {
		INSTANCE = this;

		mSearchLayout = (FrameLayout) findViewById(R.id.search_layout);
		mTabView = findViewById(R.id.tab_view);
		mSetButton = (Button)findViewById(R.id.set);
		mFindLayout = (LinearLayout) findViewById(R.id.find_layout);

		mMainTabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		// The listener is attached before startActivityByIntent checks a tab, so that first check
		// runs the tab setup.
		mMainTabGroup.setOnCheckedChangeListener(mMainTabChangeListener);
		mseach = (ImageView) findViewById(R.id.seach);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered only once auto-login has finished, which may not happen
		// before the screen closes.
		if (mReceiverRegistered) {
			unregisterReceiver(mIntentReceiver);
		}
	}

	public void showSearch(View view) {
		// The View argument is not read.
		ActivityManager.showActivity(INSTANCE, SearchRingActivity.class);
		
	}

	public void onSendWish(View view){
		
	} 
	
	public void onGuessBell(View view){
		
	}
	
	public void showFind(View view) {
		// This is the only way the menu opens, since its touch mode is NONE.
		mSlidingMenu.showMenu();
	}
	
	/**
	 * Opens what a campaign entry points to, chosen by contype: 1 opens the detail screen, 2 opens
	 * a URL, 3 opens an in-app screen described by content. Other values do nothing.
	 */
	public class ActivitiesOnclick implements View.OnClickListener{
		ActivityInfo info;
		
		public ActivitiesOnclick(ActivityInfo info) {
			super();
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			switch (info.getContype()) {
			case 1:
				UiCommon.INSTANCE.showActivity(mContext, ActivitiesDetailActivity.class, info);
				break;
			case 2:
				
				// Btype 1 opens the URL in a browser; any other value opens it in the in-app web
				// view.
				if (info.getBtype() == 1) {
					IntentManager.startWeb(mContext, info.getContent());
				}else { //不打开浏览器
					IntentManager.startInternalWeb(mContext, info.getContent());
				}
				
				break;
			case 3:

				// The pipe is escaped because split takes a regex. For example, "2|15|hello" gives
				// type 2, which opens the recording screen for lid 15 with content "hello".
				String[] data = info.getContent().split("\\|");
				// Content with fewer than two fields does nothing.
				if (data.length >= 2) {
					int type = Integer.valueOf(data[0]);
					String id = data[1];
					Part.PartInfo part = new Part.PartInfo();
					part.setPid(id);
					switch (type) {
					case 1:
						// Type 1 reads its name from the fourth field, as in "1|42|x|Song", which
						// opens ring detail for pid "42" named "Song".
						part.setName(data[3]);
						UiCommon.INSTANCE.showRingDetailActivity(mContext, part, 4369);
						break;
					case 2:
						Lines.LinesInfo linesInfo = new Lines.LinesInfo();
						linesInfo.setLid(Integer.parseInt(id));
						linesInfo.setContent(data[2]);
						UiCommon.INSTANCE
								.showPersonalityRecordingActivity(mContext, linesInfo);
						break;
					case 3:
						// Within type 3, id 1 opens WoCenterActivity; other ids do nothing.
						switch (Integer.valueOf(id)) {
						case 1:
							UiCommon.INSTANCE.showActivity(mContext,WoCenterActivity.class);
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}
				}

				break;

			default:
				break;
			}
		
		}
		
	}

	public void showFree() {
		// The free entry is hidden only when a user exists and isPayInterim is true for that user.
		// Otherwise it is shown.
		if (UserManager.getUser(mContext) != null
				&& OrderManager.isPayInterim(UserManager.getUser(mContext))) {
			mFreeL.setVisibility(View.GONE);
			mFreeIV.setVisibility(View.GONE);
		}else {
			mFreeL.setVisibility(View.VISIBLE);
			mFreeIV.setVisibility(View.VISIBLE);
		}
	}

	public void onFree(View view) {

		// After the order check finishes, the menu entry is refreshed because the pay state may
		// have changed.
		OrderManager.check(mContext, 3,
				new OrderManager.OrderCheckListener() {

					@Override
					public void onFinish() {

						showFree();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled here; repeated Back events and all other keys go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// If the ring tab's more-sort panel is open, Back closes it. Otherwise Back finishes
			// the app. In both cases the event is consumed.
			if (mRingFragment!=null && mRingFragment.isVisible() && MainRingFragment.getMoreStorContentLayout()!=null && 
					MainRingFragment.getMoreStorContentLayout().getVisibility()==View.VISIBLE) {
				MainRingFragment.onMoreStorClick();
			}else {
				AppManager.FinishApp(INSTANCE);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * 在已经登录的情况下显示流量赠送对话框
	 * 
	 * @param ctx
	 */
	public void showTrafficDialog(Context ctx) {
		// The dialog opens at most once a day, and only when canShowTrafficDialog passes. The
		// confirm button starts the same order check as onFree.
		if (canShowTrafficDialog(ctx, true)) {
			DialogUtil.affirmDialog(ctx, UserManager.getGreet(ctx), "",R.string.traffic_cancle, R.string.traffic_ok, null,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OrderManager.check(ctx, 3,
									new OrderManager.OrderCheckListener() {

										@Override
										public void onFinish() {

										}
									});

						}
					}, true);
		}
	}

	/**
	 * 判断是否可显示流量赠送对话框
	 */
	public boolean canShowTrafficDialog(Context ctx, boolean checkOncePerDay) {
		// Returns false on devices with no mobile network, when mobile data is neither connected
		// nor connecting, when no user is available, or when isPayInterim is true. Only then does
		// the once-per-day check apply.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivity.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// 无移动网络的设备不显示
		if (mobileInfo == null) {
			return false;
		}
		NetworkInfo.State mobile = mobileInfo.getState();

		if ((mobile != NetworkInfo.State.CONNECTED && mobile != NetworkInfo.State.CONNECTING)
				|| !UserManager.cangetUser(ctx)
				|| OrderManager.isPayInterim(UserManager.getUser(ctx))) {
			return false;
		}

		// With the daily check on, ctx must be an Activity because of the cast. The result depends
		// on DoActionInToday for the "showTrafficDialog" key.
		if (checkOncePerDay) {
			return BaseCommon.INSTANCE.DoActionInToday(
					((Activity) ctx), "showTrafficDialog");
		}

		return true;
	}

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(NetworkChangeReceiver)) {
				// The dialog goes on the current foreground activity when UiCommon has one, so it
				// can open over another screen; otherwise it uses the receiver's context.
				if (UiCommon.INSTANCE.getCurrActivity() != null) {
					showTrafficDialog(UiCommon.INSTANCE.getCurrActivity());
				} else {
					showTrafficDialog(context);
				}

			}
		}
	};

	private void registerNewChange() {
		// Refreshes the free entry once login has finished, because its visibility depends on the
		// user.
		showFree();
		IntentFilter filter = new IntentFilter(NetworkChangeReceiver);
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mIntentReceiver, filter);
		mReceiverRegistered = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case Constant.RequestCode.MESSAGE_REQUEST_CODE:
				if (mMeFragment != null && mMeFragment.isVisible()) {
					mMeFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case Constant.RequestCode.CONTACT_CODE:
			case 4372:
			case Constant.RequestCode.CHANGE_CRBT_CODE:
			case Constant.RequestCode.CHANGE_CALL_RING_CODE:
			case Constant.RequestCode.CHANGE_SMS_RING_CODE:
				if (mMeFragment != null && mMeFragment.isVisible()) {
					// The result is passed to the Me tab's page at its current pager position, not
					// to MeFragment itself, so only that page gets it.
					Fragment fragment = (Fragment) mMeFragment.getViewPage()
							.getAdapter()
							.instantiateItem(mMeFragment.getViewPage(), mMeFragment.getViewPagePosition());
					if (fragment != null) {
						fragment.onActivityResult(
								requestCode, resultCode, data);
					}

				}

				break;
			case Constant.RequestCode.LOCAL_DIY_EDIT_CODE:
				if (mMyRingFragment != null && mMyRingFragment.isVisible()) {
					Fragment fragment = (Fragment) mMyRingFragment
							.getViewPage()
							.getAdapter()
							.instantiateItem(
									mMyRingFragment.getViewPage(),
									mMyRingFragment.getViewPagePosition());
					if (fragment != null) {
						fragment.onActivityResult(
								requestCode, resultCode, data);
					}

				}
				break;
			case Constant.RequestCode.CONTACT_SHARE_SINA:// 新浪微博授权回调
				// The Weibo request code is also passed to the QQ manager.
				SinaWeiBoManager.getInstance().authorizeCallBack(requestCode,
						resultCode, data);
				QQManager.getInstance().onActivityResult(requestCode, resultCode,
						data);
				break;
			case Constant.RequestCode.CONTACT_SHARE_QQ://qq回调
				QQManager.getInstance().onActivityResult(requestCode, resultCode,
						data);
				break;

			case Constant.RequestCode.VIP_SERVICE_CODE:
				if (mMeFragment != null && mMeFragment.isVisible()) {
					mMeFragment.updateMeLayout();
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * On the first call the ring fragment is created, but it is not shown until the index request
	 * returns. On success it is shown with the content as arguments; on failure it is shown
	 * without them. Later calls only re-show it.
	 */
	public void startIxviTro() {
		if (mRingFragment == null) {
			mRingFragment = new MainRingFragment();

			AsyncTaskManager.getInstance().executeTask(
					AsyncTaskManager.Task.INDEX_CONTENT, MainActivity.INSTANCE,
					new AsyncTaskManager.AsyncTaskListener() {

						@Override
						public void onSuccessListener(Object object) {
							IndexContent indexContent = (IndexContent) object;
							
							
							List<IndexContent.IndexContentInfo>  indexInfoList = indexContent.getIndexInfoList();
							for (int i = 0; i < indexInfoList.size(); i++) {
								IndexContent.IndexContentInfo info = indexInfoList.get(i);

								// Only the first SORT entry is removed. The break also stops the
								// loop right after the list changes.
								if(info.getType()==Constant.IndexContentType.SORT){
									indexInfoList.remove(info);
									break;
								}

							}
							
							// The saved object is the same list after the removal, so the cached
							// copy has no SORT entry.
							SharedPreferencesManager.saveObject(mContext,
									"index_content",
									object);
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("info", indexContent);
							// Arguments are set before the fragment is added, which a fragment
							// requires.
							mRingFragment.setArguments(bundle);
							addContentLayout(mRingFragment);
						}

						@Override
						public void onFailListener(Object object) {
							addContentLayout(mRingFragment);
						}
					});
		} else {
			addContentLayout(mRingFragment);
		}
	}

	private void startMe() {
		if (mMeFragment == null) {
			mMeFragment = new MeFragment();
		}
		
		// The pager is null until MeFragment has built its view, so on the first selection the
		// page refresh is skipped.
		RingViewPage viewPage = mMeFragment.getViewPage();
		if (viewPage !=null) {
			int position = viewPage.getCurrentItem();
			int count = viewPage.getAdapter().getCount();
			// Every page is visited, but a page is refreshed only when it sits at the current
			// position. For example, at position 1 only DefaultRingFragment is resumed, and only
			// if its isRefresh flag is set.
			for (int j = 0; j < count; j++) {
				Fragment fragment = (Fragment) mMeFragment.getViewPage()
						.getAdapter()
						.instantiateItem(viewPage, j);
				if (fragment instanceof ContactFragment && position == 0) {
					if (ContactFragment.isRefresh) {
						((ContactFragment)fragment).bindDataToView();
					}
				}
				if (fragment instanceof DefaultRingFragment && position == 1) {
					if (DefaultRingFragment.isRefresh) {
						((DefaultRingFragment)fragment).onResume();
					}
				}
				// The CRBT page at position 2 is resumed every time, with no flag check.
				if (fragment instanceof CrbtManageFragment && position == 2) {
					((CrbtManageFragment)fragment).onResume();
				}
			}
		}
		
		addContentLayout(mMeFragment);
	}

	private void startMyRing() {
		if (mMyRingFragment == null) {
			mMyRingFragment = new MyRingFragment();
		}
		
		RingViewPage viewPage = mMyRingFragment.getViewPage();
		if (viewPage !=null) {
			int position = viewPage.getCurrentItem();
			int count = viewPage.getAdapter().getCount();
			for (int j = 0; j < count; j++) {
				Fragment fragment = (Fragment) mMyRingFragment.getViewPage()
						.getAdapter()
						.instantiateItem(viewPage, j);
				// Every MyDownloadFragment page reloads its data whatever the current position is,
				// but MyDiyFragment is resumed only when position 2 is current.
				if (fragment instanceof  MyDownloadFragment) {
					((MyDownloadFragment)fragment).getData();
				}
				
			if (fragment instanceof MyDiyFragment && position == 2) {
				((MyDiyFragment)fragment).onResume();
			}
			}
		}

		addContentLayout(mMyRingFragment);
	}

	/**
	 * 根据Intent启动模块
	 */
	public	void startActivityByIntent(Intent intent) {
		// With no URI, no action parameter, an empty action or the text "null", the ring tab is
		// chosen. "ring" and "diy" choose their tabs, and any other action changes no tab.
		Uri data = intent.getData();

		if (data == null) {
			mMainTabGroup.check(R.id.main_tab_ring_setting);
			return;
		}
		if (data.getQueryParameter("action") == null) {
			mMainTabGroup.check(R.id.main_tab_ring_setting);
			return;
		}
		String action = data.getQueryParameter("action");
		if (!TextUtils.isEmpty(action) && !"null".equals(action)) {
			if ("ring".equals(action)) {
				mMainTabGroup.check(R.id.main_tab_ring_setting);
			} else if ("diy".equals(action)) {
				mMainTabGroup.check(R.id.main_tab_diy);
			}
		} else {
			mMainTabGroup.check(R.id.main_tab_ring_setting);
		}
	}
}
