/*
 * Draws one ring row for a RingListView and runs the actions on its buttons. bind copies a
 * Ring.RingInfo into the holder's views, and it uses ringSource, copType, ringType and a
 * four-character cflag to pick labels, icons and which operation panels appear; the panel opens
 * only for rows the list reports as opened. onClick sends each tapped child to a flow: picking a
 * ring for ImportActivity, praising, uploading, setting crbt, call or SMS rings, sharing,
 * deleting, replacing or clipping. bind and the click handlers share the bound mInfo and
 * mListView, so bind must run before any click, and onFinishInflate must run before bind to fill
 * the holder.
 */
package com.ixvitro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvira.api.bean.LinesShow;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.IxviTro;
import com.torvira.api.bean.User;
import com.ixvitro.activities.CrbtReplaceActivity;
import com.ixvitro.activities.ImportActivity;
import com.ixvitro.activities.LoginActivity;
import com.ixvitro.activities.OpenCrbtActivity;
import com.ixvitro.activities.SetRingActivity;
import com.ixvitro.db.DownloadDBHelper;
import com.ixvitro.dialog.ProgressDialog;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.CrbtReplaceManager;
import com.ixvitro.manager.DownloadManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.manager.UserLimitManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.FileUtil;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.DateUtil;
import com.ixvitro.utils.DialogBottomUtil;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;

public class RingItemView extends LinearLayout implements View.OnClickListener
{

    /**
     * Child views looked up once in onFinishInflate; bind and every click handler write through
     * it, so it stays null until inflation finishes and bind cannot be called before then.
     */
    private ViewHolder mHolder;
    /**
     * Ring from the latest bind call. Click handlers read it and also change it in place, for
     * example a successful upload rewrites its ringSource to 4 and clears its playurl.
     */
    private Ring.RingInfo mInfo;
    /**
     * List that owns this row; bind asks it whether the row is opened, and upload and delete use
     * it to drop items and call notifyDataSetChanged.
     */
    private RingListView mListView;
    private Context mContext;
    private View mView;
    private boolean mCanDel = true;

    public static RingItemView INSTANCE = null;
    /**
     * Private preferences file RINGINFO; the member crbt path stores the ring's name, price, type
     * and id here before setting the ring as default.
     */
    SharedPreferences sp;
    /**
     * Readable database from DownloadDBHelper, opened once per row in the constructor; del uses it
     * to delete a downloaded ring's record from table_download.
     */
    SQLiteDatabase db;
    
    /**
     * Constructor used by layout inflation; it only opens preferences and the database, because
     * the child views do not exist until onFinishInflate.
     */
    public RingItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        sp = mContext.getSharedPreferences("RINGINFO", Context.MODE_PRIVATE);
        db = new DownloadDBHelper(context).getReadableDatabase();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The null check makes the lookups and listener setup run once per view, so no child gets
        // its listener attached twice.
        if (mHolder == null)
        {
            mHolder = new ViewHolder();

            // 图片部分
            mHolder.imageLayout = (FrameLayout) findViewById(R.id.image_layout);

            mHolder.tv_rank = (TextView) findViewById(R.id.tv_rank);
            mHolder.icon_play = (ImageView) findViewById(R.id.icon_play);

            // 信息部分
            mHolder.ringName = (TextView) findViewById(R.id.ring_name);

            mHolder.ringDetailLayout = (LinearLayout) findViewById(R.id.ring_detail_layout);
            mHolder.ringDetailText = (TextView) findViewById(R.id.ring_detail_text);
            mHolder.ringDetailTimeText = (TextView) findViewById(R.id.ring_detail_time_text);

            // 按钮部分
            mHolder.button = (Button) findViewById(R.id.button);

            mHolder.operateLayout = (LinearLayout) findViewById(R.id.operate_layout);

            // 设置彩铃
            mHolder.setLayout = (LinearLayout) findViewById(R.id.set_layout);
            mHolder.setCrbtLayout = (LinearLayout) findViewById(R.id.set_crbt_layout);
            mHolder.tv_crbt = (TextView) findViewById(R.id.tv_crbt);
            mHolder.setCallRingLayout = (LinearLayout) findViewById(R.id.set_call_ring_layout);
            mHolder.setSmsRingLayout = (LinearLayout) findViewById(R.id.set_sms_ring_layout);
            mHolder.setShareLayout = (LinearLayout) findViewById(R.id.set_share_layout);
            mHolder.delLayout = (LinearLayout) findViewById(R.id.del_layout);
            mHolder.cutLayout = (LinearLayout) findViewById(R.id.cut_layout);
            mHolder.webSearchLayout = (LinearLayout) findViewById(R.id.web_search_layout);
            mHolder.searchBaidu = (Button) findViewById(R.id.search_baidu);

            // 其他操作
            mHolder.otherLayout = (LinearLayout) findViewById(R.id.other_layout);
            mHolder.clippingLayout = (LinearLayout) findViewById(R.id.clipping_layout);
            mHolder.replaceLayout = (LinearLayout) findViewById(R.id.replace_layout);
            mHolder.editLayout = (LinearLayout) findViewById(R.id.edit_layout);

            // This row is the one click listener for all interactive children; onClick tells them
            // apart by view id.
            mHolder.button.setOnClickListener(this);
            mHolder.setCrbtLayout.setOnClickListener(this);
            mHolder.setCallRingLayout.setOnClickListener(this);
            mHolder.setSmsRingLayout.setOnClickListener(this);
            mHolder.setShareLayout.setOnClickListener(this);
            mHolder.searchBaidu.setOnClickListener(this);

            mHolder.clippingLayout.setOnClickListener(this);
            mHolder.replaceLayout.setOnClickListener(this);
            mHolder.editLayout.setOnClickListener(this);

            mHolder.delLayout.setOnClickListener(this);
            mHolder.cutLayout.setOnClickListener(this);
        }
    }

    /**
     * 绑定数据
     * 
     * @param listView
     * @param info
     * @param index
     */
    public void bind(RingListView listView, Ring.RingInfo info, int index)
    {
        this.mListView = listView;
        this.mInfo = info;
        
        // Stores the bound ring as the view tag, so code that holds only the view can read back
        // which ring it shows.
        setTag(info);

        // 设置排名
        mHolder.tv_rank.setText((index + 1) + "");

        // 设置名称
        mHolder.ringName.setText(mInfo.getTrack());
        // The test runs on the decimal text of copType, so any value whose digits include a 1 gets
        // the first icon: 1, 10, 21 and 110 all match, 99 falls to the second icon, and 200 or 0
        // get none.
        if ((mInfo.getCopType() + "").contains("1"))
        {
            Drawable drawable = getResources().getDrawable(R.drawable.name_icon_xuanling);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mHolder.ringName.setCompoundDrawables(null, null, drawable, null);
        }
        else if(mInfo.getCopType() ==99){
            Drawable drawable = getResources().getDrawable(R.drawable.name_icon_vip);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mHolder.ringName.setCompoundDrawables(null, null, drawable, null);
        }
        else{
            // Removes any icon that an earlier bind on this same view set on the name.
            mHolder.ringName.setCompoundDrawables(null, null, null, null);
        }

        // 歌手
        if (!TextUtils.isEmpty(mInfo.getArtname()))
        {
            mHolder.ringDetailText.setText(mInfo.getArtname());
            mHolder.ringDetailText.setVisibility(View.VISIBLE);
        }
        else
        {
            mHolder.ringDetailText.setVisibility(View.GONE);
        }

        // The time label prefers playtime, then duration, and only when both format to 00:00 asks
        // PlayRingManager for the length of the file at playurl.
        if (DateUtil.formatMinute(mInfo.getPlaytime()).equals("00:00"))
        {
            if (DateUtil.formatMinute(mInfo.getDuration()).equals("00:00"))
            {
                mHolder.ringDetailTimeText.setText(DateUtil.formatMinute(PlayRingManager.getDuration(mContext,
                        mInfo.getPlayurl())));
            }
            else
            {
                mHolder.ringDetailTimeText.setText(DateUtil.formatMinute(mInfo.getDuration()));
            }
        }
        else
        {
            mHolder.ringDetailTimeText.setText(DateUtil.formatMinute(mInfo.getPlaytime()));
        }

        mHolder.imageLayout.setVisibility(View.VISIBLE);

        // First pass sets the action button by source: 4, 5, 6, 8 and 10 go through bindLocal, 9
        // enables or disables the row by DIY state, and 7 becomes a gray praise button; other
        // sources leave the button as it is.
        switch (mInfo.getRingSource())
        {
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
                bindLocal();
                break;
            case 9:
                bindCrbtReplace();
                break;
            case 7:
                mHolder.button.setText(R.string.praise);
                mHolder.button.setBackgroundResource(R.color.lightgray_button_bg);
                mHolder.button.setVisibility(View.VISIBLE);
                break;
        }

        // Opened rows swap the rank number for the play icon and show the operation panel; the
        // switch below then decides which panel parts appear for each source.
        if (listView.isOpened(info))
        {
            mHolder.icon_play.setVisibility(View.VISIBLE);
            mHolder.operateLayout.setVisibility(View.VISIBLE);
            mHolder.tv_rank.setVisibility(View.GONE);

            if (mInfo.getCopType() > 100)
            {
                // copType above 100 adds the price in yuan from copPrice in hundredths, e.g.
                // copPrice 200 gives 200 / 100D = 2.0, shown as 炫铃(2.0元).
                mHolder.tv_crbt.setText("炫铃" + "(" + mInfo.getCopPrice() / 100D + "元)");
            }
            else
            {
                mHolder.tv_crbt.setText("炫铃");
            }

            switch (mInfo.getRingSource())
            {
                // Source 2 with copType 0 shows the web search and cut entries and hides the set
                // panel; other copTypes show the set panel filtered by cflag.
                case 2:
                    // copType为0时显示搜索
                    if (info.getCopType() == 0)
                    {
                        mHolder.webSearchLayout.setVisibility(View.VISIBLE);
                        mHolder.setLayout.setVisibility(View.GONE);
                        mHolder.cutLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // A missing cflag, or one not exactly four characters long, turns into
                        // 1111, which shows every entry. For example "1010" shows crbt, hides call
                        // ring, shows SMS ring and hides share.
                        String cflag = info.getCflag();
                        if (cflag == null || cflag.length() != 4)
                        {
                            cflag = "1111";
                        }

                        // cflag的每一位决定对应操作是否显示
                        if (cflag.substring(0, 1).equals("0"))
                        {
                            mHolder.setCrbtLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            mHolder.setCrbtLayout.setVisibility(View.VISIBLE);
                        }
                        if (cflag.substring(1, 2).equals("0"))
                        {
                            mHolder.setCallRingLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            mHolder.setCallRingLayout.setVisibility(View.VISIBLE);
                        }
                        if (cflag.substring(2, 3).equals("0"))
                        {
                            mHolder.setSmsRingLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            mHolder.setSmsRingLayout.setVisibility(View.VISIBLE);
                        }
                        if (cflag.substring(3, 4).equals("0"))
                        {
                            mHolder.setShareLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            mHolder.setShareLayout.setVisibility(View.VISIBLE);
                        }

                        mHolder.setLayout.setVisibility(View.VISIBLE);
                        mHolder.webSearchLayout.setVisibility(View.GONE);
                    }
                    break;
                // Source 8 adds the edit entry and, outside import, the delete entry, then falls
                // through into the shared handling for sources 4 and 5.
                case 8:
                    mHolder.otherLayout.setVisibility(View.VISIBLE);
                    mHolder.editLayout.setVisibility(View.VISIBLE);
                    
                    if (!ImportActivity.isFromImport())
                    {
                        mHolder.delLayout.setVisibility(View.VISIBLE);
                    }
                    // 继续按本地铃音处理
                case 4:
                case 5:

                    mHolder.imageLayout.setVisibility(View.VISIBLE);
                    mHolder.tv_rank.setVisibility(View.GONE);
                    // While importing, the whole operation panel is hidden for local sources 4, 5
                    // and 8, even though source 8 has just made parts of it visible.
                    if (ImportActivity.isFromImport())
                    {
                        mHolder.operateLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        mHolder.delLayout.setVisibility(View.VISIBLE);
                        // ringType 5 or 0 gets the set panel filtered by the same four-character
                        // cflag rule as source 2.
                        if (mInfo.getRingType() == 5 || mInfo.getRingType() == 0)
                        {
                            mHolder.setLayout.setVisibility(View.VISIBLE);
                            mHolder.webSearchLayout.setVisibility(View.GONE);

                            String cflag = mInfo.getCflag();
                            if (cflag == null || cflag.length() != 4)
                            {
                                cflag = "1111";
                            }

                            // cflag的每一位决定对应操作是否显示
                            if (cflag.substring(0, 1).equals("0"))
                            {
                                mHolder.setCrbtLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                mHolder.setCrbtLayout.setVisibility(View.VISIBLE);
                            }
                            if (cflag.substring(1, 2).equals("0"))
                            {
                                mHolder.setCallRingLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                mHolder.setCallRingLayout.setVisibility(View.VISIBLE);
                            }
                            if (cflag.substring(2, 3).equals("0"))
                            {
                                mHolder.setSmsRingLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                mHolder.setSmsRingLayout.setVisibility(View.VISIBLE);
                            }
                            if (cflag.substring(3, 4).equals("0"))
                            {
                                mHolder.setShareLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                mHolder.setShareLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // ringType 6 shows the set panel, the cut entry and delete, without any
                        // cflag filtering.
                        if (mInfo.getRingType() == 6)
                        {
                            mHolder.setLayout.setVisibility(View.VISIBLE);
                            mHolder.cutLayout.setVisibility(View.VISIBLE);
                            mHolder.delLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Sources 6 and 10 never show the operation panel, even when opened; their action
                // is the add button set by bindLocal.
                case 6:
                case 10:
                    mHolder.imageLayout.setVisibility(View.VISIBLE);
                    mHolder.tv_rank.setVisibility(View.GONE);
                    mHolder.operateLayout.setVisibility(View.GONE);
                    break;
                // Source 9 opens only the other-actions panel with its replace entry.
                case 9:
                    mHolder.imageLayout.setVisibility(View.VISIBLE);
                    mHolder.tv_rank.setVisibility(View.GONE);
                    mHolder.otherLayout.setVisibility(View.VISIBLE);
                    mHolder.replaceLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
        else
        {
            mHolder.icon_play.setVisibility(View.GONE);
            mHolder.operateLayout.setVisibility(View.GONE);
            mHolder.tv_rank.setVisibility(View.VISIBLE);

            // Closed rows of sources 5 and 9 also hide the image area that was made visible above.
            if (mInfo.getRingSource() == 5 || mInfo.getRingSource() == 9)
            {
                mHolder.imageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Local rows drop the image and artist line. Sources 6 and 10, or any row while importing,
     * show the add button. Source 8 shows the upload button, source 4 hides the button, and
     * source 5 leaves it as it is.
     */
    private void bindLocal()
    {
        mHolder.imageLayout.setVisibility(View.GONE);
        mHolder.ringDetailText.setVisibility(View.GONE);

        // The import check comes first, so while importing a source 8 or source 4 row gets the add
        // background instead of the upload text or a hidden button.
        if (mInfo.getRingSource() == 6
                || mInfo.getRingSource() == 10 || ImportActivity.isFromImport())
        {
            mHolder.button.setBackgroundResource(R.drawable.diy_btn_add);
            mHolder.button.setVisibility(View.VISIBLE);
        }
        else if (mInfo.getRingSource() == 8)
        {
            mHolder.button.setText(R.string.diy_upload);
            mHolder.button.setBackgroundResource(R.drawable.btn_bg);
            mHolder.button.setVisibility(View.VISIBLE);
        }
        else if (mInfo.getRingSource() == 4)
        {
            mHolder.button.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the whole row only for DIY states 0, 2 and 4; any other state, such as 1 or 3,
     * disables it.
     */
    private void bindCrbtReplace()
    {
        if (mInfo.getDiyState() == 2
                || mInfo.getDiyState() == 4
                || mInfo.getDiyState() == 0)
        {
            setEnabled(true);
        }
        else
        {
            setEnabled(false);
        }
    }

    /**
     * Caches the child views found in onFinishInflate so bind does not look them up again on every
     * call.
     */
    private static class ViewHolder
    {
        FrameLayout imageLayout;
        TextView tv_rank;
        ImageView icon_play;
        TextView ringName;

        LinearLayout ringDetailLayout;
        TextView ringDetailText;
        TextView ringDetailTimeText;

        Button button;

        LinearLayout operateLayout;
        LinearLayout setLayout;
        LinearLayout setCrbtLayout;
        TextView tv_crbt;
        LinearLayout setCallRingLayout;
        LinearLayout setSmsRingLayout;
        LinearLayout setShareLayout;
        LinearLayout delLayout;
        LinearLayout cutLayout;
        LinearLayout webSearchLayout;
        Button searchBaidu;

        LinearLayout otherLayout;
        LinearLayout clippingLayout;
        LinearLayout replaceLayout;
        LinearLayout editLayout;
    }

    @Override
    public void onClick(View view)
    {
        mView = view;

        switch (view.getId())
        {
        // 自定义铃音点击的是选择铃音
            case R.id.button:
                // 如果是从导入铃音界面过来的话，点了就直接裁剪或者直接返回
                if (mContext instanceof ImportActivity)
                {
                    // ImportActivity's type chooses what a tap does: 1 goes to clipping, 2 returns
                    // the ring to the caller, 3 resamples it; any other type does nothing here.
                    int requestCode = ((ImportActivity) mContext).getType();

                    Intent intent = new Intent();
                    switch (requestCode)
                    {
                        // 裁剪，要跳裁剪，然后返回路径
                        case 1:
                            // With a playurl the ring opens in the clipping activity with request
                            // code 4369; without one it is played through PlayRingManager with the
                            // true flag.
                            if (!TextUtils.isEmpty(mInfo.getPlayurl()))
                            {
                                ActivityManager.showClippingActivity(mContext, mInfo, 4369);
                            }
                            else
                            {
                                PlayRingManager.play(mContext, mInfo, true);
                            }
                            break;
                        case 2:
                            // A ring that already has a playurl goes straight back as the info
                            // extra with RESULT_OK and the import screen closes; otherwise it is
                            // downloaded first.
                            if (!TextUtils.isEmpty(mInfo.getPlayurl()))
                            {
                                intent.putExtra("info", mInfo);
                                ((ImportActivity) mContext).setResult(Activity.RESULT_OK, intent);
                                ((ImportActivity) mContext).finish();
                            }
                            else
                            {
                                ProgressDialog.getInstance(mContext)
                                        .startDownloadProgress(mInfo, false, new ProgressDialog.ProgressListener()
                                        {

                                            @Override
                                            public void onComplete(Object obj)
                                            {
                                                // After the download, the playurl is taken from the
                                                // DIY download path; an empty path shows the
                                                // missing-or-failed toast and the screen stays open.
                                                String path = DownloadManager.getInstance().getDownloadDiyPath(mInfo);
                                                mInfo.setPlayurl(path);

                                                if (!TextUtils.isEmpty(mInfo.getPlayurl()))
                                                {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("info", mInfo);
                                                    ((ImportActivity) mContext).setResult(Activity.RESULT_OK, intent);
                                                    ((ImportActivity) mContext).finish();
                                                }
                                                else
                                                {
                                                    AppManager.makeText(mContext, R.string.file_no_exist_or_failure);
                                                }
                                            }

                                        }).show();
                            }
                            break;
                        case 3:
                            // A source 10 ring whose download path already exists gets that path
                            // as playurl before resampling; a source 10 ring without one is
                            // downloaded and resampled when the progress dialog completes; other
                            // sources are resampled as they are.
                            if (mInfo.getRingSource() == 10
                                    && DownloadManager.getInstance().getDownloadPath(mInfo) != null)
                            {
                                mInfo.setPlayurl(DownloadManager.getInstance().getDownloadPath(mInfo));
                                ((ImportActivity) mContext).onResample(mInfo);
                            }
                            else
                            {
                                if (mInfo.getRingSource() == 10)
                                {
                                    ProgressDialog.getInstance(mContext).startDownloadProgress(mInfo, false,
                                            new ProgressDialog.ProgressListener()
                                            {

                                                @Override
                                                public void onComplete(Object obj)
                                                {
                                                    ((ImportActivity) mContext).onResample(mInfo);
                                                }
                                            }).show();
                                }
                                else
                                {
                                    ((ImportActivity) mContext).onResample(mInfo);
                                }
                            }

                            break;
                    }
                    // On the import screen the button only picks the ring.
                    break;
                }

                // Source 7 sends a praise through task 23 with the track id; a failure is ignored.
                if (mInfo.getRingSource() == 7)
                {
                    AsyncTaskManager.getInstance().executeTask(23, mContext,
                            new AsyncTaskManager.AsyncTaskListener()
                            {

                                @Override
                                public void onFailListener(Object obj)
                                {
                                }

                                @Override
                                public void onSuccessListener(Object obj)
                                {
                                    // The result is read as an Integer, and zero leaves the count
                                    // unchanged; the cast below needs a source 7 ring to be a
                                    // LinesShow.LinesShowInfo.
                                    int result = (Integer) obj;

                                    if (result != 0)
                                    {
                                        ((LinesShow.LinesShowInfo) mInfo).setApplaudnum(result);
                                    }
                                }
                            }, new Object[] { mInfo.getTrackid() });
                }
                // 自定义铃声点击就是上传
                else if (mInfo.getRingSource() == 8)
                {
                    // 先验证用户权限
                    UserLimitManager.limit(mContext, 9);

                    // 判断订单
                    OrderManager.check(mContext, 7, new OrderManager.OrderCheckListener()
                    {
                        @Override
                        public void onFinish()
                        {
                            // The upload starts with offset 0 and the current playurl, and the
                            // completion listener is registered right after it.
                            FileUtil.uploadFileThread(mContext, mInfo, 0, mInfo.getPlayurl());
                            FileUtil.setUploadListener(new FileUtil.UploadListener()
                            {
                                @Override
                                public void onComplete(boolean isSuccessful)
                                {
                                    super.onComplete(isSuccessful);

                                    // A successful upload turns the row into source 4, refreshes
                                    // the list, removes the local DIY copy and clears playurl; on
                                    // the next bind, bindLocal then hides the button for source 4.
                                    if (isSuccessful)
                                    {
                                        mInfo.setRingSource(4);
                                        mListView.notifyDataSetChanged();
                                        // 将上传成功的铃音删除并清空路径
                                        RingManager.removeDiy(mContext, mInfo);
                                        mInfo.setPlayurl(null);
                                    }
                                }
                            });
                        }
                    });
                }

                break;
            // 设为炫铃
            case R.id.set_crbt_layout:
                // 如果是会员歌曲则跳转到登陆并且回跳vip 开通页面
                if (mInfo.getCopType() > 100)
                {
                    // copType above 100 needs a logged-in user on a true mobile number who has
                    // crbt open; a missing user or a non-true mobile goes to login with dowhat
                    // OpenCrbtActivity and the ring as the mInfo extra, and a user without crbt
                    // goes to OpenCrbtActivity.
                    User user = UserManager.getUser(null);
                    if (user != null)
                    {
                        if (user.getIstruemobile())
                        {
                            if (OrderManager.isOpenCrbt())
                            {
                                // The ring's name, price, type and id are committed synchronously,
                                // so they are already in RINGINFO when setDefault runs.
                                SharedPreferences.Editor e = sp.edit();
                                e.putString("ringName", mInfo.getTrack());
                                e.putInt("ringPrice", mInfo.getCopPrice());
                                e.putInt("ringType", mInfo.getCopType());
                                e.putString("ringId", mInfo.getTrackid());
                                e.commit();

                                mInfo.setRingKind(4);

                                // Ring kind 4 is set on the ring before setDefault is passed true
                                // for this member path; the non-member interim path passes false.
                                RingManager.setDefault(true, mContext, mInfo);
                            }
                            else
                            {
                                Intent intent = new Intent(mContext, OpenCrbtActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                        else
                        {
                            // The ring goes along as the mInfo extra, so the login flow has the
                            // chosen ring.
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("dowhat", "OpenCrbtActivity");
                            intent.putExtra("mInfo", mInfo);
                            mContext.startActivity(intent);
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("dowhat", "OpenCrbtActivity");
                        intent.putExtra("mInfo", mInfo);
                        mContext.startActivity(intent);
                    }
                }
                else
                {
                    User user = UserManager.getUser(null);
                    boolean isOpenCrbt = OrderManager.isOpenCrbt();// 是否已经开通炫铃业务
                    boolean isPayInterim = OrderManager.isPastDue(user);// 是否已过期
                    // With a user, three cases: crbt open and not in the interim period sets kind
                    // 4 and shows SetRingActivity; not open and not interim shows it without
                    // changing the kind; any interim case sets kind 4 and calls setDefault
                    // directly.
                    if (user != null)
                    {
                        if (isOpenCrbt && !OrderManager.isPayInterim(user))//判断是否开通彩铃,和是否处于缓冲期
                        {
                            mInfo.setRingKind(4);
                            new SetRingActivity(mContext, mInfo).show();
                        }
                        else if (!isOpenCrbt && !OrderManager.isPayInterim(user))
                        {
                            new SetRingActivity(mContext, mInfo).show();
                        }
                        else
                        {
                            mInfo.setRingKind(4);
                            RingManager.setDefault(false, mContext, mInfo);
                        }
                    }
                    else
                    {
                        // Without a user the login intent gets dowhat OpenVipAndCrbt or
                        // OpenCrbtActivity from the crbt and past-due checks; unlike the member
                        // path, no ring extra is attached.
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        if ((isOpenCrbt || !isPayInterim) && OrderManager.isOpenCrbt())
                        {
                            intent.putExtra("dowhat", "OpenVipAndCrbt");
                        }
                        else
                        {
                            intent.putExtra("dowhat", "OpenCrbtActivity");
                        }
                        mContext.startActivity(intent);
                    }
                }

                break;
            // Call ring uses kind 2 and SMS ring uses kind 3; setRing makes sure a local file
            // exists before showing the matching dialog.
            case R.id.set_call_ring_layout:
                setRing(2);
                break;
            case R.id.set_sms_ring_layout:
                setRing(3);
                break;

            // The cut entry and the search button both open the web search activity with the same
            // search type and the track name as the query.
            case R.id.cut_layout:
                ActivityManager.showWebSearchActivity(mContext, Constant.WebSearchType.BAIDU, mInfo.getTrack());
                break;
            case R.id.set_share_layout:
                // Sharing needs the check-in data for its web ring URL; when getCheckin returns
                // null the tap does nothing.
                if (UserManager.getCheckin(mContext) != null)
                {
                    DialogBottomUtil.shareDialogRing(mContext, UserManager.getCheckin(mContext).getWebringurl(),
                            mInfo.getTrackid(), true);
                }
                break;
            case R.id.del_layout:
                del();
                break;
            case R.id.clipping_layout:
                // Clipping uses request code 4369, while edit_layout uses LOCAL_DIY_EDIT_CODE, so
                // the result can tell the two apart.
                ActivityManager.showClippingActivity(mContext, mInfo, 4369);
                break;
            case R.id.replace_layout:
                // Replacement asks for confirmation first, then runs task 21 with the track id and
                // "-2".
                DialogUtil.affirmDialog(mContext, mContext.getString(R.string.affirm_replace), null,
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                AsyncTaskManager.getInstance().executeTask(21, mContext,
                                        new AsyncTaskManager.AsyncTaskListener()
                                        {

                                            @Override
                                            public void onFailListener(Object obj)
                                            {
                                                // A failed replace shows the server's resmsg, or the
                                                // generic failure text when there is no IxviTro
                                                // or the message is empty.
                                                String msg = null;
                                                IxviTro setting = (IxviTro) obj;
                                                if (setting == null)
                                                {
                                                    msg = mContext.getString(R.string.del_fail);
                                                }
                                                else
                                                {
                                                    msg = setting.getResmsg();

                                                    if (TextUtils.isEmpty(msg))
                                                    {
                                                        msg = mContext.getString(R.string.del_fail);
                                                    }
                                                }

                                                AppManager.makeText(mContext, msg);
                                            }

                                            @Override
                                            public void onSuccessListener(Object obj)
                                            {
                                                // On success the MD5 flag is true unless getDiyMax
                                                // returns 1. The crbt is set from
                                                // CrbtReplaceActivity.INSTANCE's ring and contacts,
                                                // so that INSTANCE must be non-null when the task
                                                // succeeds.
                                                boolean isLocalDiyMD5 = CrbtReplaceManager.getDiyMax(mContext) != 1;
                                                RingManager.setCrbt(mContext, CrbtReplaceActivity.INSTANCE.getRingInfo(),
                                                        CrbtReplaceActivity.INSTANCE.getContactList(), false, true,
                                                        isLocalDiyMD5);
                                            }
                                        }, new Object[] { mInfo.getTrackid(), "-2" });
                            }
                        });

                break;
            case R.id.edit_layout:

                ActivityManager.showClippingActivity(mContext, mInfo, Constant.RequestCode.LOCAL_DIY_EDIT_CODE);

                break;
            case R.id.search_baidu:
                ActivityManager.showWebSearchActivity(mContext, Constant.WebSearchType.BAIDU, mInfo.getTrack());
                break;
            default:

                break;
        }
    }

    /**
     * 设置铃声通用方法
     * 
     * @param type
     */
    private void setRing(final int type)
    {
        // The kind is set before any download so the progress dialog and the set-ring dialog both
        // see it.
        mInfo.setRingKind(type);
        // The download check is skipped when the track id is already a downloaded file, or for
        // kind 4.
        if (!DownloadManager.getInstance().isExistFile(mInfo.getTrackid()) && type != 4)
        {
            // A missing file at playurl, or one ending in .tmpmusic, is downloaded first. For
            // example, kind 2 with an existing .mp3 at playurl skips this and goes straight to
            // setRingDialog.
            if (!FileUtil.isExists(mInfo.getPlayurl()) || mInfo.getPlayurl().endsWith(".tmpmusic"))
            {
                // 文件不存在，先下载
                ProgressDialog.getInstance(mContext).startDownloadProgressForSetRing(mInfo, false,
                        new ProgressDialog.ProgressListener()
                        {
                            public void onComplete(Object obj)
                            {

                                // 根据类型来设置铃音
                                if (type == 2)
                                {
                                    DialogBottomUtil.setRingDialog(mContext, mInfo);
                                }
                                else if (type == 3)
                                {
                                    DialogBottomUtil.setRingDialogMSG(mContext, mInfo);
                                }
                            }
                        }).show();

                // Returning here keeps the dialog from opening twice, since the download callback
                // opens it when done.
                return;

            }
        }
        // Kind 3 gets the SMS dialog; every other kind, including 2, gets the general ring dialog.
        if (type == 3)
        {
            DialogBottomUtil.setRingDialogMSG(mContext, mInfo);
        }
        else
        {
            DialogBottomUtil.setRingDialog(mContext, mInfo);
        }
    }

    /**
     * 提示登陆并开通炫铃的对话框
     */
    @SuppressWarnings("unused")
    private void showTipDialog()
    {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(mContext.getString(R.string.dialog_content));
        dialog.setButton(mContext.getString(R.string.dialog_cancle), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface d, int which)
            {
                dialog.dismiss();
            };
        });
        dialog.setButton2(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface d, int which)
            {
                dialog.dismiss();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("dowhat", "OpenCrbtActivity");
                mContext.startActivity(intent);
            };
        });
        dialog.show();
    }

    /**
     * 删除铃声,支持下载铃音和自定义铃音的删除
     */
    private void del()
    {
        mCanDel = false;
        // Deletion runs only after the user confirms; the second listener does the actual removal.
        DialogUtil.affirmDialog(mContext, null, getResources().getString(R.string.whether_delete_crbt),
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        mCanDel = true;
                    }
                }, new View.OnClickListener()
                {

                    // Shared result handler: on success it shows a toast, removes the ring from
                    // the list's data and refreshes; on failure it shows only the failure toast.
                    public void makeText(boolean isSuccessful)
                    {
                        if (isSuccessful)
                        {
                            AppManager.makeText(mContext, R.string.del_success);
                            mListView.getList().remove(mInfo);
                            mListView.notifyDataSetChanged();
                        }
                        else
                        {
                            AppManager.makeText(mContext, R.string.del_fail);
                        }
                    }

                    @Override
                    public void onClick(View v)
                    {
                        // 删除前先停止播放
                        if (PlayRingManager.isPlaying())
                        {
                            PlayRingManager.stop();
                        }

                        // Each source deletes in its own way: 5 removes the downloaded file, 8
                        // removes the local DIY ring, and 4 asks the server through task 45; any
                        // other source is left as it is and no toast appears.
                        if (mInfo.getRingSource() == 5)
                        {
                            makeText(DownloadManager.getInstance().removeDownload(mInfo.getTrackid()));
                            
                            // 同时删除数据库中的下载记录
                            String[] args = new String[] {
                                                            mInfo.getTrackid()
                                                        };
                                            
                            // The download record keyed by ringId is deleted whether or not the
                            // file removal above succeeded.
                            db.delete("table_download", "ringId =?", args);
                        }
                        else if (mInfo.getRingSource() == 8)
                        {
                            makeText(RingManager.removeDiy(mContext, mInfo));
                        }
                        else if (mInfo.getRingSource() == 4)
                        {
                            // Source 4 removal is asynchronous, so the list changes only when the
                            // task's callback arrives, after onClick has already returned.
                            AsyncTaskManager.getInstance().executeTask(45, mContext,
                                    new AsyncTaskManager.AsyncTaskListener()
                                    {

                                        @Override
                                        public void onFailListener(Object obj)
                                        {
                                            makeText(false);
                                        }

                                        @Override
                                        public void onSuccessListener(Object obj)
                                        {
                                            makeText(true);
                                        }
                                    }, new Object[] { mInfo.getTrackid() });
                        }

                        mCanDel = true;
                    }
                });
    }

    /**
     * Plays the given ring through PlayRingManager with the false flag, where the import clip case
     * passes true.
     */
    public void play(Ring.RingInfo info)
    {
        PlayRingManager.play(mContext, info, false);
    }
}
