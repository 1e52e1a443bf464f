/*
 * Lets the user pick a time range of an audio track on a scrollable waveform with two draggable
 * markers, play that range, and save it as a clipped ring. On creation the source is decoded (or,
 * for a .wav, only resampled) through the inherited mAudioKit; the async callbacks onDecodeDone
 * and onAudioResampleDone chain these steps and finally build the waveform on the UI thread.
 * Saving runs a second chain: encode the source, decode it again trimmed to the marker seconds,
 * optionally mix in a background track, then onFinish routes the result by caller, possibly after
 * one more encode. The flags mIsFinish, mIsCompress and mInFirstDecode tell the shared callbacks
 * which stage they are answering, and mOperability, once cleared by a failed step, blocks play and
 * save.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.audiokit.AudioParams;
import com.torvira.api.bean.Ring;
import com.ixvitro.dialog.SaveDialog;
import com.ixvitro.diy.CheapSoundFile;
import com.ixvitro.diy.MarkerView;
import com.ixvitro.diy.WaveformView;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.manager.SharedPreferencesManager;
import com.ixvitro.util.FileUtil;
import com.ixvitro.util.Util;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ClippingActivity extends BaseDiyActivity implements
		WaveformView.WaveformListener, MarkerView.MarkerListener {

	/**
	 * True from the moment a save is started in the dialog; while true the save dialog will not
	 * open again. Only a successful mix clears it.
	 */
	private boolean mInClipping = false;
	private WaveformView mWaveformView;
	private TextView mNameView, selectTtime;
	private Button mPlay;
	private CheapSoundFile mSoundFile;
	private String mSourcePath, mResultPath, mResamplePath;// 音频文件完整路径
	private LinearLayout mAddBGLayout;


	private TextView mStarttime,//开始时间
	mEndtime;//结束时间

	int select_time;//时间长短

	/**
	 * mMaxPos is the last pixel of the waveform, mLimitPos the pixel width of the longest allowed
	 * selection, and mLimitLength that limit in seconds.
	 */
	private int mMaxPos, mLimitPos, mLimitLength;
	
	/**
	 * Marker positions in waveform pixels, counted from the waveform's start rather than the
	 * screen edge.
	 */
	private int mStartPos, mEndPos;
	/**
	 * Track whether each marker is currently shown (alpha 255) or hidden off-screen (alpha 0), so
	 * alpha is only changed when the state flips.
	 */
	private boolean mStartVisible, mEndVisible;
	/**
	 * mTouchDragging suppresses offset-goal changes during a drag; mMovable is false when a marker
	 * drag began during playback, so that drag is ignored.
	 */
	private boolean mTouchDragging, mMovable = false;
	private float mTouchStart;
	private int mFlingVelocity;
	private int mWidth;
	/**
	 * Horizontal scroll of the waveform in pixels; screen x of a position is position minus
	 * mOffset plus the 30dp left margin.
	 */
	private int mOffset;
	private int mOffsetGoal;
	private int mTouchInitialStartPos;
	private int mTouchInitialEndPos;
	private int mTouchInitialOffset;

	private float mDensity;
	private Handler mHandler;
	private MarkerView mStartMarker, mEndMarker;

	private Ring.RingInfo mInfo, mBgInfo;

	private MediaPlayer mPlayer;
	/**
	 * Cleared on the first waveform draw, which is when the decoding progress dialog is dismissed.
	 */
	private boolean mInFirst = true;

	/**
	 * mIsFinish marks decode callbacks that belong to a save rather than the initial load;
	 * mIsCompress marks that the final encode to the DIY folder has been started.
	 */
	private boolean mIsCompress = false, mIsFinish;
	private String mInitName = "";
	/**
	 * Name typed in the save dialog, used for the final DIY file path.
	 */
	private String mContent;
	/**
	 * Cleared by any failed pipeline step; onPlay and onFinish(View) then do nothing.
	 */
	private boolean mOperability = true;
	/**
	 * Lets the first decode or resample failure report through mixingFailFile and later ones
	 * through mixingFail.
	 */
	private boolean mInFirstDecode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initRes();
		init();
	}

	/**
	 * Centers the end marker on mEndPos: with mEndPos 500, mOffset 100, 30dp = 90px and a
	 * 60px-wide marker, x = 500 - 100 + 90 - 30 = 460. Past the right margin the marker is hidden
	 * and x is 0; otherwise a hidden marker is shown again through the handler.
	 */
	private int getEndX() {
		int ret = mEndPos - mOffset + Util.dip2px(mContext, 30)
				- mEndMarker.getWidth() / 2;
		if (ret > getResources().getDisplayMetrics().widthPixels
				- Util.dip2px(mContext, 30)) {
			if (mEndVisible) {
				mEndMarker.setAlpha(0);
				mEndVisible = false;
			}
			ret = 0;
		} else {
			if (!mEndVisible) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mEndVisible = true;
						mEndMarker.setAlpha(255);
					}
				}, 0);
			}
		}
		return ret;
	}

	/**
	 * Same centering as getEndX, but the start marker is hidden once its right edge passes left of
	 * the 30dp margin.
	 */
	private int getStartX() {

		int ret = mStartPos - mOffset + Util.dip2px(mContext, 30)
				- mStartMarker.getWidth() / 2;
		if (ret + mStartMarker.getWidth() < Util.dip2px(mContext, 30)) {
			if (mStartVisible) {
				mStartMarker.setAlpha(0);
				mStartVisible = false;
			}
			ret = 0;
		} else {
			if (!mStartVisible) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mStartVisible = true;
						mStartMarker.setAlpha(255);
					}
				}, 0);
			}
		}
		return ret;
	}

	/**
	 * The decoded or resampled file lands at mResultPath and its callback continues the load
	 * chain.
	 */
	private void init() {
		mInitName = mInfo.getTrack();
		mResultPath = initPathName(mInfo.getTrack(),
				Constant.Path.DEFAULT_DATA_MIXING_DECODE);
		showProgress(R.string.decoding);
		// A .wav source skips decoding and goes straight to resampling.
		if (mSourcePath.contains(".wav")) {
			onAudioResample();
		} else {
			mAudioKit.decode(mSourcePath, mResultPath, 0, -1);
		}
	}

	/**
	 * Reads the track passed in as "info" and wires views; mInfo is dereferenced before the null
	 * check, so the extra must be present.
	 */
	private void initRes() {
		setContentView(R.layout.clipping_fram);

		mInfo = (Ring.RingInfo) getIntent().getSerializableExtra("info");
		mSourcePath = mInfo.getPlayurl();
		// When opened from the audio mixer the selection limit is a fixed constant, otherwise the
		// mixer's current limit.
		if (AudioMixActivity.isFromAudioMix() && mInfo != null) {
			mLimitLength = Constant.CLIPPING_LENGTH_S;
		} else {
			mLimitLength = AudioMixActivity.getLimitLength();
		}
		mIsFinish = false;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;

		onBack();

		this.setTitle(this.getString(R.string.clipping_title));
		this.setBackTitle();

		mNameView = (TextView) findViewById(R.id.name);
		mNameView.setText(mInfo.getTrack());
		mWaveformView = (WaveformView) findViewById(R.id.waveform);
		mWaveformView.setListener(this);
		mStarttime = (TextView) findViewById(R.id.starttime);
		mEndtime = (TextView) findViewById(R.id.endtime);

		selectTtime = (TextView) findViewById(R.id.select_time);

		mWaveformView.setStartTime(mStarttime);
		mWaveformView.setEndTime(mEndtime);

		mPlay = (Button) findViewById(R.id.play);

		mStartMarker = (MarkerView) findViewById(R.id.startmarker);
		mStartMarker.setListener(this);
		mStartMarker.setAlpha(255);
		mStartMarker.setFocusable(true);
		mStartMarker.setFocusableInTouchMode(true);
		mStartVisible = true;

		mEndMarker = (MarkerView) findViewById(R.id.endmarker);
		mEndMarker.setListener(this);
		mEndMarker.setAlpha(255);
		mEndMarker.setFocusable(true);
		mEndMarker.setFocusableInTouchMode(true);
		mEndVisible = true;

		mAddBGLayout = (LinearLayout) findViewById(R.id.add_bg_layout);
		mAddBGLayout.setVisibility(View.GONE);

		mHandler = new Handler();
	}

	/**
	 * Called after the source has been resampled; the waveform then shows that resampled file.
	 */
	private void initWaveform() {
		try {
			mSoundFile = CheapSoundFile.create(mSourcePath, null);

			mWaveformView.setSoundFile(mSoundFile);
			mWaveformView.recomputeHeights(mDensity);
			mMaxPos = mWaveformView.maxPos();

			// Caps the initial selection at the limit: a 45-second track with a 30-second limit
			// gets its end marker at the 30-second pixel, and that width becomes mLimitPos.
			long msecs = PlayRingManager
					.getDuration(mContext, mInfo.getPlayurl());
			if (msecs >= mLimitLength * Constant.SECOND_MS) {
				msecs = mLimitLength * Constant.SECOND_MS;
			}

			mStartPos = 0;
			mEndPos = mWaveformView.millisecsToPixels(Integer.parseInt(msecs
					+ ""));
			mLimitPos = mEndPos;
			updateDisplay();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mixingFailFile("initWaveform", 0);
		} catch (IOException e) {
			e.printStackTrace();
			mixingFailFile("initWaveform", 0);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	/**
	 * Starts mixing the file at mResamplePath with the chosen background track at 8000 Hz, mono,
	 * format 8, with the output length set to the background track's duration; returns false when
	 * no background was chosen so the caller can finish directly.
	 */
	private boolean onAudioMix() {
		if (mBgInfo != null) {
			mResultPath = initPathName(mInfo.getTrack(),
					Constant.Path.DEFAULT_DATA_MIXING);
			AudioParams params = new AudioParams();
			params.setSampleRate(8000);
			params.setSampleFmt(8);
			params.setChannels(1);
			showProgress(R.string.is_start_mixing);
			PlayRingManager.getDuration(this, mBgInfo.getPlayurl());
			long maxLengthMs = PlayRingManager.getDuration(mContext,
					mBgInfo.getPlayurl());
			mAudioKit.audioMix(params, mResultPath,
					Constant.Path.DEFAULT_DATA_MIXING + "/tempmix.wav",
					maxLengthMs, 2, new String[] { mResamplePath,
							mBgInfo.getPlayurl() }, new long[2], new double[] {
							1, 1 }, -1, -1);
			return true;
		}
		return false;
	}

	/**
	 * Created on the main thread, so worker threads can post to it to swap the play button image:
	 * what 0 shows the stop image, anything else the play image.
	 */
	Handler changePlayImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPlay.setBackgroundResource(R.drawable.diy_btn_stop_s);
				break;
			default:
				mPlay.setBackgroundResource(R.drawable.diy_btn_play);
				break;
			}
		}
	};

	/**
	 * Toggles playback of the selected range: a playing player is stopped, otherwise a new one
	 * starts at the start marker and a watcher thread stops it near the end marker.
	 */
	private void play() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				if (!mPlayer.isPlaying()) {
					Message msg = changePlayImageHandler.obtainMessage();
					msg.what = 1;
					changePlayImageHandler.sendMessage(msg);
				}
			} else {
				// Marker pixels are converted to milliseconds because MediaPlayer seeks and
				// reports positions in milliseconds.
				final int startMsec = mWaveformView.pixelsToMillisecs(mStartPos);
				final long playEndMsec = mWaveformView
						.pixelsToMillisecs(mEndPos);

				mPlayer = new MediaPlayer();
				mPlayer.reset();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				FileInputStream mInputStream = new FileInputStream(mSourcePath);
				mPlayer.setDataSource(mInputStream.getFD());
				// MediaPlayer holds the descriptor itself once setDataSource returns, so the
				// stream is closed right away.
				mInputStream.close();

				mPlayer.prepare();
				mPlayer.seekTo(startMsec);
				mPlayer.start();
				new Thread() {
					@Override
					public void run() {
						// The loop polls once a second, so playback can run up to a second past
						// the end marker. It also ends when play() has replaced mPlayer with a new
						// player. Each player is released by its own thread once it has stopped.
						final MediaPlayer tmpPlayer = mPlayer;
						if (tmpPlayer.isPlaying()) {
							Message msg = changePlayImageHandler
									.obtainMessage();
							msg.what = 0;
							changePlayImageHandler.sendMessage(msg);
						}

						while (tmpPlayer == mPlayer
								&& tmpPlayer.isPlaying()
								&& mPlayer.getCurrentPosition() <= playEndMsec) {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						tmpPlayer.stop();
						if (!tmpPlayer.isPlaying()) {
							Message msg = changePlayImageHandler
									.obtainMessage();
							msg.what = 1;
							changePlayImageHandler.sendMessage(msg);
						}
						// Released on the main thread, where play() and finish() use mPlayer.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mPlayer == tmpPlayer) {
									mPlayer = null;
								}
								tmpPlayer.release();
							}
						});
					}
				}.start();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppManager.makeText(mContext, R.string.ring_play_fail);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			AppManager.makeText(mContext, R.string.ring_play_fail);
		}
	}

	/**
	 * Each offset-goal setter comes in two forms: one redraws immediately, the NoUpdate one only
	 * stores the clamped goal.
	 */
	private void setOffsetGoal(int offset) {
		setOffsetGoalNoUpdate(offset);
		updateDisplay();
	}

	/**
	 * Aims to put the end marker in the middle of the view.
	 */
	private void setOffsetGoalEnd() {
		setOffsetGoal(mEndPos - mWidth / 2);
	}

	private void setOffsetGoalEndNoUpdate() {
		setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
	}

	/**
	 * Ignored during a drag. Clamps the goal so the view's center stays within the waveform: with
	 * mMaxPos 1000 and mWidth 400, a goal of 900 becomes 800, and a negative goal becomes 0.
	 */
	private void setOffsetGoalNoUpdate(int offset) {
		if (mTouchDragging) {
			return;
		}

		mOffsetGoal = offset;
		if (mOffsetGoal + mWidth / 2 > mMaxPos)
			mOffsetGoal = mMaxPos - mWidth / 2;
		if (mOffsetGoal < 0)
			mOffsetGoal = 0;
	}

	private void setOffsetGoalStart() {
		setOffsetGoal(mStartPos - mWidth / 2);
	}

	private void setOffsetGoalStartNoUpdate() {
		setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
	}

	/**
	 * Clamps a pixel position to 0..mMaxPos, keeping dragged markers on the waveform.
	 */
	private int trap(int pos) {
		if (pos < 0)
			return 0;
		if (pos > mMaxPos)
			return mMaxPos;
		return pos;
	}

	/**
	 * Pushes the current positions and scroll to the waveform and lays out markers and time labels
	 * in absolute screen coordinates.
	 */
	private void updateDisplay() {
		int width;

		width = mWaveformView.secondsToPixels(1);
		// Keeps the end marker at least one second's worth of pixels from the waveform's start.
		if (mEndPos < width) {
			mEndPos = width;
		}

		mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
		mWaveformView.invalidate();

		// Markers sit vertically centered on the waveform's bottom edge.
		mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				getStartX(), mWaveformView.getMeasuredHeight()
						- mStartMarker.getMeasuredHeight() / 2));

		mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				getEndX(), mWaveformView.getMeasuredHeight()
						- mEndMarker.getMeasuredHeight() / 2));

		mStartMarker.setVisibility(View.VISIBLE);
		mEndMarker.setVisibility(View.VISIBLE);

		// Time labels are left-aligned at the marker position rather than centered on it.
		mStarttime
				.setLayoutParams(new AbsoluteLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						mStartPos- mOffset + Util.dip2px(mContext, 30), 0));

		mEndtime.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, mEndPos
						- mOffset + Util.dip2px(mContext, 30), 0));
		mStarttime.setVisibility(View.VISIBLE);
		mEndtime.setVisibility(View.VISIBLE);

	}

	// WaveformListener //
	@Override
	public void waveformDraw() {
		// The first draw means decoding has finished and the waveform is ready, so the progress
		// dialog closes once.
		if (mInFirst) {
			dismissProgress(mContext);
			mInFirst = false;
		}
		// mWidth is only known after layout, so it is refreshed on every draw.
		mWidth = mWaveformView.getMeasuredWidth();
		if (mOffsetGoal != mOffset) {

			updateDisplay();

		} else if (mFlingVelocity != 0) {

			updateDisplay();
		}
	}

	@Override
	public void waveformTouchStart(float x) {
		mTouchDragging = true;
		mTouchStart = x;
		mTouchInitialOffset = mOffset;
		mFlingVelocity = 0;
	}

	@Override
	public void waveformTouchMove(float x) {
		// Scrolls only when the waveform is wider than the view. Moving the finger left scrolls
		// right: initial offset 100, start x 300, now 250 gives offset 150, then capped so mOffset
		// + mWidth does not pass mMaxPos.
		if (mWidth < mMaxPos) {
			mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
			if (mOffset + mWidth > mMaxPos) {
				mOffset = mMaxPos - mWidth;
			}
			updateDisplay();
		}
	}

	@Override
	public void waveformTouchEnd() {
		mTouchDragging = false;
		mOffsetGoal = mOffset;
	}

	/**
	 * The fling velocity is stored negated and triggers a redraw; no scroll animation is driven
	 * here.
	 */
	@Override
	public void waveformFling(float x) {
		mTouchDragging = false;
		mOffsetGoal = mOffset;
		mFlingVelocity = (int) (-x);
		updateDisplay();

	}

	// MarkerListener //
	@Override
	public void markerFocus(MarkerView marker) {
		if (marker == mStartMarker) {
			setOffsetGoalStartNoUpdate();
		} else {
			setOffsetGoalEndNoUpdate();
		}

		mHandler.postDelayed(new Runnable() {
			public void run() {
				updateDisplay();
			}
		}, 100);
	}

	@Override
	public void markerKeyUp() {
		updateDisplay();
	}

	@Override
	public void markerTouchEnd(MarkerView marker) {
		if (mMovable) {
			mTouchDragging = false;
			if (marker == mStartMarker) {
				setOffsetGoalStart();
			} else {
				setOffsetGoalEnd();
			}
		}

		String mStarttimeString = mStarttime.getText().toString();
		String mEndtimeString = mEndtime.getText().toString();

		String mStarttimeStrings[] = mStarttimeString.split(":");
		String mEndtimeStrings[] = mEndtimeString.split(":");

		int mStarttimeInt = 60 * Integer.parseInt(mStarttimeStrings[0])
				+ Integer.parseInt(mStarttimeStrings[1]);
		int mEndtimeInt = 60 * Integer.parseInt(mEndtimeStrings[0])
				+ Integer.parseInt(mEndtimeStrings[1]);
		select_time = mEndtimeInt - mStarttimeInt;
		selectTtime.setText("已选" + select_time / 1.0+"秒");
		Log.i("aaa", "markerTouchEnd  mStarttime="+mStarttimeInt+" mEndtime="+mEndtimeInt);
	}

	@Override
	public void markerTouchMove(MarkerView marker, float x) {
		if (mMovable) {
			float delta = x - mTouchStart;
			if (marker == mStartMarker) {
				mStartPos = trap((int) (mTouchInitialStartPos + delta));
				if (mStartPos != 0) {
					mEndPos = trap((int) (mTouchInitialEndPos + delta));

				}
			} else {
				mEndPos = trap((int) (mTouchInitialEndPos + delta));
				if (mEndPos < mStartPos)
					mEndPos = mStartPos;
				if ((mEndPos - mStartPos) > mLimitPos) {
					mStartPos = mEndPos - mLimitPos;
				}
			}
			updateDisplay();
		}
	}

	@Override
	public void markerTouchStart(MarkerView marker, float x) {
		if ((mPlayer != null && mPlayer.isPlaying())) {
			mMovable = false;
		} else {
			mTouchDragging = true;
			mTouchStart = x;
			mTouchInitialStartPos = mStartPos;
			mTouchInitialEndPos = mEndPos;
			mMovable = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_FIRST_USER child result is passed on unchanged to this activity's own caller.
		if (resultCode == RESULT_FIRST_USER) {
			setResult(resultCode, data);
			finish();
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// DIY_BG_CODE is the request code used by onAddBG to pick a background track.
			case Constant.RequestCode.DIY_BG_CODE:
				if (data != null) {
					mBgInfo = (Ring.RingInfo) data.getSerializableExtra("info");
				}
				break;
			}
		}
	}

	@Override
	public void onAudioResampleDone(int result, String path) {
		if (result == 0) {
			mSourcePath = mResultPath;
			mResamplePath = mResultPath;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initWaveform();
				}
			});

		} else {
			if (mInFirstDecode) {
				mixingFailFile("onDecodeDone", result);
			} else {
				mixingFail("onDecodeDone", result);
			}
			mOperability = false;
		}
		mInFirstDecode = false;
	}

	@Override
	public void onAudioMixDone(int result, String path) {

		// Only a successful mix clears mInClipping; the mixed file at mResultPath is then handed
		// to onFinish.
		if (result == 0) {
			mInClipping = false;
			onFinish();
		} else {
			mixingFail("onAudioResampleDone", result);
			mOperability = false;
		}
	}

	@Override
	public void onDecodeDone(int result, String path) {
		// In a save (mIsFinish) the trimmed decode is done: mix if a background exists, else
		// finish. During the load, the decoded file becomes the source and is resampled into a
		// fresh decode path.
		if (result == 0) {
			if (mIsFinish) {
				dismissProgress(mContext);
				if (onAudioMix()) {
					return;
				}
				onFinish();
			} else {
				mSourcePath = mResultPath;
				mResultPath = initPathName(mInfo.getTrack(),
						Constant.Path.DEFAULT_DATA_MIXING_DECODE);
				onAudioResample();
			}
		} else {
			if (mInFirstDecode) {
				mixingFailFile("onDecodeDone", result);
			} else {
				mixingFail("onDecodeDone", result);
			}
			mIsFinish = false;
			mOperability = false;
		}
		mInFirstDecode = false;
	}

	@Override
	public void onEncodeDone(int result, String path) {
		// The first encode of a save is followed by a decode trimmed to whole seconds; casting
		// truncates, so a marker at 12.7 s cuts at 12. The second encode, started by onFinish,
		// completes the save.
		if (result == 0) {
			if (mIsCompress) {
				onFinish();
			} else {
				mSourcePath = mResultPath;
				mResultPath = initPathName(mInfo.getTrack(),
						Constant.Path.DEFAULT_DATA_MIXING_DECODE);
				mAudioKit.decode(mSourcePath, mResultPath,
						(int) mWaveformView.pixelsToSeconds(mStartPos),
						(int) mWaveformView.pixelsToSeconds(mEndPos));
			}
		} else {
			mixingFail("onAudioResampleDone", result);
			mOperability = false;
		}
	}

	/**
	 * 音频重采样
	 */
	public void onAudioResample() {
		// Resamples mSourcePath into mResultPath using the app's fixed AudioKit constants; the
		// result arrives in onAudioResampleDone.
		AudioParams params = new AudioParams();
		params.setSampleRate(Constant.AudioKit.SAMPLE_RATE);
		params.setChannels(Constant.AudioKit.CHANNELS);
		params.setSampleFmt(Constant.AudioKit.SAMPLE_FMT);
		mAudioKit.audioResample(mSourcePath, mResultPath, params);
	}

	/**
	 * Opens the import screen with type 3; the picked track returns through onActivityResult under
	 * DIY_BG_CODE.
	 */
	public void onAddBG(View view) {
		Intent intent = new Intent(mContext, ImportActivity.class);
		intent.putExtra("type", 3);
		ActivityManager.showActivity(mContext, intent, Constant.RequestCode.DIY_BG_CODE);
	}

	/**
	 * Takes the file name between the last slash and the last dot as the track name, e.g.
	 * "/a/b/song.wav" gives "song", and points the track at the result file.
	 */
	public void onFinish() {
		String name = mResultPath.substring(
				mResultPath.lastIndexOf("/") + 1,
				mResultPath.lastIndexOf("."));
		mInfo.setTrack(name);
		mInfo.setPlayurl(mResultPath);
		
		// Callers from the mixer or the lines screen get the track back with RESULT_FIRST_USER.
		if (AudioMixActivity.isFromAudioMix() || LinesShowOperationActivity.isFromLinesShow()) {
			Intent intent = new Intent();
			intent.putExtra("info", mInfo);
			setResult(RESULT_FIRST_USER, intent);
			finish();
		} else if (ActivitiesWebViewActivity.isFromWeb()){
             FileUtil.uploadFileForShareThread(mContext, mResultPath, (String)SharedPreferencesManager.readObject(mContext, "web_to_diy_json"));
		} else if (mInfo.getRingSource()==8) {//如果本身是diy的就要显示修改之后的录音文件了
			String diyPath = initPathName(name, Constant.Path.DEFAULT_DATA_DIY);
			if (new File(mResultPath).renameTo(new File(diyPath))) {
				mInfo.setPlayurl(diyPath);
			}
			RingManager.updateDiyPath(mContext, mInfo);
			
				this.setResult(RESULT_OK, new Intent());
				this.finish();
		} else {
			// Any other track becomes a new DIY ring in two passes: first it is encoded into the
			// DIY folder under the dialog name, and onEncodeDone then calls onFinish again, which
			// takes the else branch and stores the record.
			mInfo.setRingSource(4);
			if (!mIsCompress) {
				mIsCompress = true;
				mSourcePath = mResultPath;
				mResultPath = initPathName(mContent,
						Constant.Path.DEFAULT_DATA_DIY);
				mAudioKit.encode(mSourcePath, mResultPath, false, 0, false, 0,
						64000);
			} else {

				mInfo.setDiySourcePath(mSourcePath);
			
				// Only the last four characters of the play URL are compared, case-insensitively,
				// against ".mp3".
				if (mInfo.getPlayurl().substring(mInfo.getPlayurl().length() - 4)
						.equalsIgnoreCase(".mp3")) {
					AppManager.makeText(mContext, "这首歌曲格式不正确，换一首吧！");
				} else {
					RingManager.addDiy(mContext, mInfo,false);
					ImportActivity.isImport = false;
					Intent intent = new Intent();
					intent.setClass(mContext, MyRingActivity.class);
					ActivityManager.showActivity(mContext, intent);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AppManager.makeText(mContext, "保存成功");
							
						}
					});
				finish();
					
				}
			}

		}
	}

	/**
	 * Save button handler. The dialog's confirm action requires a non-empty name and a selection
	 * of at least 3 seconds read from the labels, then starts the save chain by encoding with
	 * 22050 as the last argument, where the final pass in onFinish uses 64000.
	 */
	public void onFinish(View view) {
		if (mOperability) {
			if (!mInClipping) {
				
				final SaveDialog saveDialog = new SaveDialog(mContext);
				saveDialog
						.setLeftOnclickListener(new SaveDialog.onLeftOnclickListener() {

							@Override
							public void onLeftClick() {
								saveDialog.dismiss();
							}
						});
				saveDialog
						.setRightOnclickListener(new SaveDialog.onRightOnclickListener() {

							@Override
							public void onRightClick() {

								mContent = saveDialog.getContent();

								if (TextUtils.isEmpty(mContent)) {
									Toast.makeText(mContext, "您的大作还没有名字呢!",
											Toast.LENGTH_LONG).show();
								}

								else {

									String mStarttimeString = mStarttime
											.getText().toString();
									String mEndtimeString = mEndtime.getText()
											.toString();

									String mStarttimeStrings[] = mStarttimeString
											.split(":");
									String mEndtimeStrings[] = mEndtimeString
											.split(":");

									int mStarttimeInt = 60 * Integer
											.parseInt(mStarttimeStrings[0])
											+ Integer
													.parseInt(mStarttimeStrings[1]);
									int mEndtimeInt = 60 * Integer
											.parseInt(mEndtimeStrings[0])
											+ Integer
													.parseInt(mEndtimeStrings[1]);

									select_time = mEndtimeInt - mStarttimeInt;
									if (select_time < 3) {

										Toast.makeText(mContext,
												"铃声最短时长不能少于3秒!",
												Toast.LENGTH_LONG).show();

									} else {
										mInClipping = true;
										mIsFinish = true;
										mResultPath = initPathName(
												mInfo.getTrack(),
												Constant.Path.DEFAULT_DATA_MIXING_ENCORD);
										showProgress(R.string.are_clipping);
										mAudioKit.encode(mSourcePath,
												mResultPath, false, 0, false, 0,
												22050);
									}

								}

							}
						});
				saveDialog.show();

			}

		}
	}

	/**
	 * Play is ignored after any failed pipeline step.
	 */
	public void onPlay(View view) {
		if (mOperability) {
			play();
		}
	}
}
