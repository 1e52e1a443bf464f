/*
 * Plays rings through the one PlayerEngine shared by the app, either as a single track or as a
 * playlist. Each single-track play first resolves a playable url on a worker thread. Back on the
 * main thread it installs a fresh engine listener. That listener drives PlayState, the progress
 * arc on mCircleView, the PlayListener callbacks and the buffering dialog. All state is static and
 * shared by every caller, so the view and listener setters should be called before play. The
 * context stored by play must be an Activity, because the callbacks and the dialog helpers cast
 * it.
 */
package com.ixvitro.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.torvira.api.bean.Ring;
import com.torvira.api.bean.Ring.RingInfo;
import com.torvira.api.bean.RingUrl;
import com.torvira.api.bean.RingUrlInfo;
import com.torvira.comm.bean.Playlist;
import com.torvira.comm.bean.PlaylistEntry;
import com.torvira.comm.bean.Track;
import com.torvira.media.PlayerEngine;
import com.torvira.media.PlayerEngineListener;
import com.ixvitro.ApplicationContext;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.util.FileUtil;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.PlayCircleView;
import com.ixvitro.xuanling.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class PlayRingManager {

	/**
	 * Progress arc for the current ring; a stream error with no retry sets it to null, so later
	 * progress draws nothing until setCircleView is called again.
	 */
	static PlayCircleView mCircleView;

	/**
	 * Written only by the engine listeners; stop() reads it to decide whether the engine needs
	 * resetting.
	 */
	public static int PlayState = State.START;

	static PlayListener mListener;

	/**
	 * Fetched once when the class loads; every task and control method drives this same engine,
	 * and each task replaces its listener.
	 */
	private static PlayerEngine mPlayerEngine = ApplicationContext
			.getInstance().getPlayerEngineManager();

	/**
	 * The ring last passed to play or playOnline; cleared when playback stops, and read by the
	 * stream-error retry and by getPlayUri/getPlayId.
	 */
	static Ring.RingInfo mTrack;

	/**
	 * Set by each PlayTask; when true, a recovered stream error opens the clipping activity
	 * instead of replaying.
	 */
	static Boolean mIscut = false;

	static Context mContext;



	/**
	 * Resolves the play url in doInBackground, then on the main thread installs the listener and
	 * starts the engine.
	 */
	static class PlayTask extends AsyncTask<RingInfo, Void, Track> {

		boolean mIsCache = true;

		// A continue request belongs to this run alone, whatever its outcome.
		final boolean mContinue = mIsContinue;

		/**
		 * Field initializers run before this body, so mContinue has already captured the pending
		 * continue flag before it is cleared here, and the next play starts without it.
		 */
		public PlayTask(boolean isCache, Boolean iscut) {
			this.mIsCache = isCache;
			mIsContinue = false;
			PlayRingManager.mIscut = iscut;
		}

		@Override
		public Track doInBackground(RingInfo... tracks) {

			// Resolution order: a non-empty playurl is used as is; else a downloaded file for the
			// trackid; else the url list from RingManager.
			RingInfo track = tracks[0];
			if (track != null) {
				String path = track.getPlayurl();
				if (TextUtils.isEmpty(path)
						&& !TextUtils.isEmpty(track.getTrackid())) {

					if (DownloadManager.getInstance().isExistFile(
							track.getTrackid())) {
						path = DownloadManager.getInstance().getDownloadPath(
								track);

					} else {

						RingUrl item = RingManager.getFileUrlList(mContext,
								track);

						if (AsyncTaskManager.isSuccess(item)) {
							List<RingUrlInfo> list = item.getList();
							if (!ListUtil.isEmpty(list)) {
								// the first entry of type 1 or 2 decides the url
								path = "";
								for (RingUrlInfo urlInfo : list) {
									if (urlInfo.getType() == 1
											|| urlInfo.getType() == 2) {
										path = urlInfo.getUrl();
										if (TextUtils.isEmpty(path)) {
											path = "";
										}
										break;
									}
								}
								if (!TextUtils.isEmpty(path)) {
									track.setPlayurl(path);
									// The found url is handed to PlayManager from this worker
									// thread, and null is returned, so onPostExecute does nothing
									// and this engine is not started.
									PlayManager.getPlayInstance().play(mContext, track, mIscut);
									return null;
								}
							} else {
								path = "";
							}
						} else {
							path = null;
						}
					}
				}
				// Only an existing local file replaces playurl; otherwise the track keeps the url
				// it came with, and onPostExecute branches on that value.
				if (FileUtil.isExists(path)) {
					track.setPlayurl(path);
				}
			}

			return track;
		}

		@Override
		protected void onPostExecute(final Track result) {

			// A null result means either a null input or a hand-off to PlayManager.
			if (result != null) {

				if (mListener != null) {
					mListener.onStart();
				}
				// Replaces any earlier listener, so only the newest play gets callbacks.
				mPlayerEngine.setListener(new PlayerEngineListener() {

					private int errorCount;
					int duration;

					@Override
					public void onTrackChanged(PlaylistEntry entry,
							boolean firstInList) {
						if (mCircleView != null) {
							mCircleView.setArcAngle(0);
						}

					}

					@Override
					public void onTrackBuffering(int bufferPercentage) {
						// False comes back when the activity is finishing or the dialog exists but
						// is not showing, for example after the user cancelled it; playback is
						// then stopped.
						boolean cancel = dismissPlayProgress(mContext);
						if (!cancel) {
							stop();
						}

					}

					/** 插放停止 */
					@Override
					public void onTrackStop(boolean bFinished) {
						// Resets the engine, then clears mTrack, so getPlayUri and getPlayId
						// return null once the ring ends.
						stop();


						PlayState = State.STOP;
						dismissPlayProgress(mContext);
						if (mListener != null) {
							mListener.onComplete();
						}
						mTrack = null;

						if (mCircleView != null) {
							if (bFinished) {
								mCircleView.setArcAngle(0);
							} else {
								mCircleView.setArcAngle(0);
							}
						}

					}

					/** 播放开始 */
					@Override
					public boolean onTrackStart() {

						PlayState = State.START;

						if (mCircleView != null) {
							mCircleView.postInvalidate();
						}

						return true;
					}

					/** 插放进度 */
					@Override
					public void onTrackProgress(int nSeconds) {
						PlayState = State.PLAY;
						dismissPlayProgress(mContext);
						if (mListener != null) {
							mListener.onProgress(nSeconds);
						}


						// The ring's own duration, in milliseconds, is used only when it is
						// positive and the current url is not a local file. Otherwise the engine's
						// duration is used. Example: 30000 ms gives 30 s; at 12 s the fraction is
						// 0.4, so the arc gets 40.
						if (((RingInfo) result).getDuration() > 0 && mTrack != null
								&& !FileUtil.isExists(mTrack.getPlayurl())) {
							duration = ((RingInfo) result).getDuration() / 1000;
						} else {
							duration = getPlayingDuration();

						}
						float fraction = (float) nSeconds / (float) duration;

						int percent = (int) (fraction * 100);

						if (percent != Integer.MAX_VALUE && mCircleView != null) {
							mCircleView.setArcAngle(percent);
						}
						// Playback stops once the hosting activity is finishing, even while
						// progress keeps arriving.
						if (((Activity) mContext).isFinishing()) {
							stop();
						}
					}

					/** 暂停 */
					@Override
					public void onTrackPause() {
						PlayState = State.PAUSE;

						if (mCircleView != null) {
							mCircleView.postInvalidate();
						}

					}

					/** 流异常 */
					@Override
					public void onTrackStreamError() {

						if (mTrack != null) {
							String filePath = mTrack.getPlayurl();

							// A url carrying ".tmpmusic" is retried from the file without it, for
							// example "a.mp3.tmpmusic" becomes "a.mp3", but only if that file
							// exists and this listener has retried fewer than three times.
							if (filePath.contains(".tmpmusic") && errorCount < 3) {
								filePath = filePath.replace(".tmpmusic", "");
								if (FileUtil.isExists(filePath)) {
									mTrack.setPlayurl(filePath);
									if (mIscut) {
										ActivityManager.showClippingActivity(mContext, mTrack, 0x1111);
									}else {
										play(mContext, mTrack, false);
										errorCount++;
									}
									return;
								}
							} else {
								AppManager.makeText(mContext,
										R.string.ring_play_fail);
							}
						}

						// Reached when nothing was retried: the dialog closes and the arc is reset
						// and dropped.
						dismissPlayProgress(mContext);
						if (mCircleView != null) {
							mCircleView.setArcAngle(0);
							mCircleView = null;
						}

					}

				});

				// A null url means nothing could be found, so the fail message is shown. An empty
				// url means the lookup gave no usable entry, so the unsupported message is shown.
				// Any other url is played.
				if (result.getPlayurl() == null) {
					if (mCircleView != null) {
						mCircleView.setArcAngle(0);
					}
					AppManager.makeText(mContext, R.string.ring_play_fail);
					dismissPlayProgress(mContext);

					if (mListener != null) {
						mListener.onFailed();
					}

				} else if (result.getPlayurl().equals("")) {
					AppManager.makeText(mContext, R.string.ring_nonsupport_play);
					dismissPlayProgress(mContext);
					if (mListener != null) {
						mListener.onFailed();
					}

				} else {
					// A continue request keeps the playlist already open in the engine and only
					// resumes it.
					if (!mContinue) {
						// The engine's playlist is replaced by a one-track playlist in mode 4.
						Playlist playlist = new Playlist();
						playlist.setPlaymode(4);
						playlist.addTrack(result);
						mPlayerEngine.openPlaylist(playlist);
					}
					mPlayerEngine.play();

				}
			}
		}
	}

	/**
	 * Same flow as PlayTask, but it leaves mIscut alone and hands a found url back to playOnline.
	 */
	static class PlayOnlineTask extends AsyncTask<RingInfo, Void, Track> {

		boolean mIsCache = true;

		// A continue request belongs to this run alone, whatever its outcome.
		final boolean mContinue = mIsContinue;

		/**
		 * As in PlayTask, mContinue captures the flag before this body clears it.
		 */
		public PlayOnlineTask(boolean isCache) {
			this.mIsCache = isCache;
			mIsContinue = false;
		}

		@Override
		public Track doInBackground(RingInfo... tracks) {

			RingInfo track = tracks[0];
			if (track != null) {
				String path = track.getPlayurl();
				if (TextUtils.isEmpty(path)
						&& !TextUtils.isEmpty(track.getTrackid())) {

					if (DownloadManager.getInstance().isExistFile(
							track.getTrackid())) {
						path = DownloadManager.getInstance().getDownloadPath(
								track);
						Log.e("gbf","url====>"+path);
					} else {

						RingUrl item = RingManager.getFileUrlList(mContext,
								track);
						Log.e("gbf","url====>"+item);
						if (AsyncTaskManager.isSuccess(item)) {
							List<RingUrlInfo> list = item.getList();
							if (!ListUtil.isEmpty(list)) {
								// the first entry of type 1 or 2 decides the url
								path = "";
								for (RingUrlInfo urlInfo : list) {
									if (urlInfo.getType() == 1
											|| urlInfo.getType() == 2) {
										path = urlInfo.getUrl();
										if (TextUtils.isEmpty(path)) {
											path = "";
										}
										break;
									}
								}
								if (!TextUtils.isEmpty(path)) {
									track.setPlayurl(path);
									// The track now has a non-empty playurl, so the task started
									// here skips the lookup and returns the track for playback.
									playOnline(mContext, track);
									return null;
								}
							} else {
								path = "";
							}
						} else {
							path = null;
						}
					}
				}
				if (FileUtil.isExists(path)) {
					track.setPlayurl(path);
				}
			}

			return track;
		}

		@Override
		protected void onPostExecute(final Track result) {

			if (result != null) {

				if (mListener != null) {
					mListener.onStart();
				}

				mPlayerEngine.setListener(new PlayerEngineListener() {

					private int errorCount;
					int duration;

					@Override
					public void onTrackChanged(PlaylistEntry entry,
							boolean firstInList) {
						if (mCircleView != null) {
							mCircleView.setArcAngle(0);
						}

					}

					@Override
					public void onTrackBuffering(int bufferPercentage) {
						boolean cancel = dismissPlayProgress(mContext);
						if (!cancel) {
							stop();
						}

					}

					/** 插放停止 */
					@Override
					public void onTrackStop(boolean bFinished) {
						stop();


						PlayState = State.STOP;
						dismissPlayProgress(mContext);
						if (mListener != null) {
							mListener.onComplete();
						}
						mTrack = null;

						if (mCircleView != null) {
							if (bFinished) {
								mCircleView.setArcAngle(0);
							} else {
								mCircleView.setArcAngle(0);
							}
						}

					}

					/** 播放开始 */
					@Override
					public boolean onTrackStart() {

						PlayState = State.START;

						if (mCircleView != null) {
							mCircleView.postInvalidate();
						}

						return true;
					}

					/** 插放进度 */
					@Override
					public void onTrackProgress(int nSeconds) {
						PlayState = State.PLAY;
						dismissPlayProgress(mContext);
						if (mListener != null) {
							mListener.onProgress(nSeconds);
						}


						if (((RingInfo) result).getDuration() > 0 && mTrack != null
								&& !FileUtil.isExists(mTrack.getPlayurl())) {
							duration = ((RingInfo) result).getDuration() / 1000;
						} else {
							duration = getPlayingDuration();

						}
						float fraction = (float) nSeconds / (float) duration;

						int percent = (int) (fraction * 100);
						if (percent != Integer.MAX_VALUE && mCircleView != null) {
							mCircleView.setArcAngle(percent);
						}
						if (((Activity) mContext).isFinishing()) {
							stop();
						}
					}

					/** 暂停 */
					@Override
					public void onTrackPause() {
						PlayState = State.PAUSE;

						if (mCircleView != null) {
							mCircleView.postInvalidate();
						}

					}

					/** 流异常 */
					@Override
					public void onTrackStreamError() {

						if (mTrack != null) {
							String filePath = mTrack.getPlayurl();

							if (filePath.contains(".tmpmusic") && errorCount < 3) {
								filePath = filePath.replace(".tmpmusic", "");
								if (FileUtil.isExists(filePath)) {
									mTrack.setPlayurl(filePath);

									// Retries through playOnline, never through the clipping
									// activity.
									playOnline(mContext, mTrack);
									errorCount++;
									return;
								}
							} else {
								AppManager.makeText(mContext,
										R.string.ring_play_fail);
							}
						}

						dismissPlayProgress(mContext);
						if (mCircleView != null) {
							mCircleView.setArcAngle(0);
							mCircleView = null;
						}

					}

				});

				if (result.getPlayurl() == null) {
					if (mCircleView != null) {
						mCircleView.setArcAngle(0);
					}
					AppManager.makeText(mContext, R.string.ring_play_fail);
					dismissPlayProgress(mContext);

					if (mListener != null) {
						mListener.onFailed();
					}

				} else if (result.getPlayurl().equals("")) {
					AppManager.makeText(mContext, R.string.ring_nonsupport_play);
					dismissPlayProgress(mContext);
					if (mListener != null) {
						mListener.onFailed();
					}

				} else {
					if (!mContinue) {
						Playlist playlist = new Playlist();
						playlist.setPlaymode(4);
						playlist.addTrack(result);
						mPlayerEngine.openPlaylist(playlist);
					}
					mPlayerEngine.play();

				}
			}
		}
	}

	/**
	 * Plays a whole playlist; it does no background work and uses the list given to the
	 * constructor.
	 */
	static class PlayListTask extends AsyncTask<Playlist, Void,  Track> {

		boolean mIsCache = true;

		Playlist mPList = null;

		public PlayListTask(boolean isCache, Playlist plist) {
			this.mIsCache = isCache;
			mPList = plist;
		}

		@Override
		protected Track doInBackground(Playlist... tracks) {
			return null;
		}

		@Override
		protected void onPostExecute(Track result) {
			// The list passed to execute is ignored; mPList is opened in mode 4 and started before
			// the listener is set.
			mPList.setPlaymode(4);
			mPlayerEngine.openPlaylist(mPList);
			mPlayerEngine.play();

			mPlayerEngine.setListener(new PlayerEngineListener() {

				private int errorCount;

				@Override
				public void onTrackChanged(PlaylistEntry entry,
						boolean firstInList) {
				}

				@Override
				public void onTrackBuffering(int bufferPercentage) {
					boolean cancel = dismissPlayProgress(mContext);
					if (!cancel) {
						stop();
					}

				}

				/** 插放停止 */
				@Override
				public void onTrackStop(boolean bFinished) {
					// Unlike the single-track listeners, it leaves the engine, mTrack, the arc and
					// the dialog untouched on stop.
					PlayState = State.STOP;
					System.out.println("stop");
					if (mListener != null) {
						mListener.onComplete();
					}

				}

				/** 播放开始 */
				@Override
				public boolean onTrackStart() {

					// onStart is reported here, from the engine, instead of from onPostExecute.
					PlayState = State.START;
					if (mListener != null) {
						mListener.onStart();
					}
					return true;
				}

				/** 插放进度 */
				@Override
				public void onTrackProgress(int nSeconds) {
					PlayState = State.PLAY;
					if (mListener != null) {
						mListener.onProgress(nSeconds);
					}
				}

				/** 暂停 */
				@Override
				public void onTrackPause() {
					PlayState = State.PAUSE;
				}

				/** 流异常 */
				@Override
				public void onTrackStreamError() {

					if (mTrack != null) {
						String filePath = mTrack.getPlayurl();

						if (filePath.contains(".tmpmusic") && errorCount < 3) {
							filePath = filePath.replace(".tmpmusic", "");
							if (FileUtil.isExists(filePath)) {
								mTrack.setPlayurl(filePath);

								// The retry goes through the single-track play path with iscut
								// false.
								play(mContext, mTrack, false);
								errorCount++;
								return;
							}
						} else {
							AppManager.makeText(mContext,
									R.string.ring_play_fail);
						}
					}

				}

			});

		}
	}



	
	public static void play(Context context, Ring.RingInfo item, Boolean iscut) {
		play(context, item, true, iscut);
	}

	/**
	 * Unless a continue request is pending, current playback stops first. mContext and mTrack are
	 * stored before the task runs because its listener reads them.
	 */
	public static void play(Context context, Ring.RingInfo item, boolean isCache, Boolean iscut) {
		if (!mIsContinue) {

			stop();
		}
		
		mContext = context;
		mTrack = item;
		new PlayTask(isCache, iscut).execute(item);
	}

	public static void play(Context context, List<Ring.RingInfo> items) {
		play(context, items, true);
	}

	/**
	 * The rings are appended in order; mContext is not updated here.
	 */
	public static void play(Context context, List<Ring.RingInfo> items,
			boolean isCache) {
		Playlist playList = new Playlist();

		for (Track ring : items) {
			playList.addTrack(ring);
		}
		new PlayListTask(isCache, playList).execute(playList);
	}

	public static void playOnline(Context context, RingInfo item) {
		PlayRingManager.playOnline(context, item, true);
	}

	public static void playOnline(Context context, RingInfo item,
			boolean isCache) {
		if (!mIsContinue) {

			stop();
		}
		
		mContext = context;
		mTrack = item;
		new PlayOnlineTask(isCache).execute(item);
	}

	/**
	 * Set only by play(context, isContinue, iscut). While it is set, play and playOnline skip
	 * stop(), and the task keeps the engine's open playlist and just resumes it.
	 */
	private static boolean mIsContinue = false;

	/**
	 * Replays the stored mTrack, with the continue flag read by the overload it calls.
	 */
	public static void play(Context context, boolean isContinue, Boolean iscut) {
		mIsContinue = isContinue;
		play(context, mTrack, iscut);
	}

	/**
	 * If the engine's first playlist track has the same trackid, playback resumes. Otherwise a
	 * ".tmpmusic" url is cleared so PlayTask looks it up again, and the ring plays with the last
	 * stored mContext.
	 */
	public static void play(RingInfo info) {
		Playlist playList = mPlayerEngine.getPlaylist();
		if (playList != null
				&& !playList.isEmpty()
				&& info.getTrackid().equals(
						playList.getTrack(0).getTrack().getTrackid())) {
			play();
			
		} else {
			if (info.getPlayurl() != null && info.getPlayurl().contains(".tmpmusic")) {
				info.setPlayurl(null);
			}

			play(mContext, info, false);
		}
	}

	/**
	 * Does nothing unless the engine is playing or prepared.
	 */
	public static void pause() {
		if (mPlayerEngine.isPlaying() || mPlayerEngine.isPrepared()) {
			mPlayerEngine.pause();
		}
	}

	/**
	 * Also resets when PlayState is PLAY or PAUSE while the engine reports neither state; in START
	 * or STOP with an idle engine it does nothing.
	 */
	public static void stop() {
		if (mPlayerEngine.isPlaying() || mPlayerEngine.isPrepared()
				|| PlayState == State.PLAY || PlayState == State.PAUSE) {
			mPlayerEngine.Reset();
			mPlayerEngine.stop();
		}
	}

	public static void play() {
		mPlayerEngine.play();
	}

	public static boolean isPlaying() {
		return mPlayerEngine.isPlaying();
	}

	public static void seekTo(int position) {
		mPlayerEngine.seekTo(position);
	}

	/**
	 * Converts milliseconds to whole seconds by integer division, so 59999 gives 59.
	 */
	public static int getPlayingDuration() {

		return mPlayerEngine.getDuration() / 1000;
	}

	public static int getPlayingSecond() {

		return mPlayerEngine.getCurrentPosition() / 1000;
	}
	
	public static void setVolume(int nPercent){
		mPlayerEngine.SetVolume(nPercent);
	}

	public static void setCircleView(PlayCircleView circleView) {
		mCircleView = circleView;
	}

	public static void setPlayListener(PlayListener playListener) {
		mListener = playListener;
	}

	public static String getPlayUri() {

		return mTrack != null ? mTrack.getPlayurl() : null;
	}

	public static String getPlayId() {

		return mTrack != null ? mTrack.getTrackid() : null;
	}

	public static Track getPlayTrack() {
		return mTrack;
	}

	/**
	 * The player view is hidden first. A contact id of 0 selects the system default ringtone,
	 * otherwise the contact's own ringtone. The uri string, not the file path, is played, and only
	 * if the file it maps to exists. Any exception is printed and swallowed, leaving viewHidden
	 * unchanged.
	 */
	public static void playRingtone(Context context, ContactInfo contactInfo,
			View viewHidden, View viewPlayer) {
		android.net.Uri uri = null;
		viewPlayer.setVisibility(View.GONE);
		try {

			if (contactInfo.get_id() == 0) {
				uri = RingtoneManager.getActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE);
			} else {
				uri = ContactsManager.getContactRingUri(context,
						contactInfo.getContactId());
			}

			String filePath = RingManager.searchRingDate(context, uri);

			if (!TextUtils.isEmpty(filePath) && FileUtil.isExists(filePath)) {
				playRingtone(context, null, uri.toString(), viewHidden);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A uri equal to the playing one, ignoring case, toggles pause and resume. Any other uri
	 * builds a new ring: trackid "-1" and kind 2 without an id, or the id and kind 4 with one. The
	 * view is shown whenever uri is non-null.
	 */
	private static void playRingtone(Context context, String id, String uri,
			View view) {

		if (uri != null) {
			if (!uri.equalsIgnoreCase(getPlayUri())) {
				RingInfo ring = new RingInfo();
				ring.setPlayurl(uri);
				if (TextUtils.isEmpty(id)) {
					ring.setTrackid("-1");
					ring.setRingKind(2);
				} else {
					ring.setTrackid(id);
					ring.setRingKind(4);
				}
				play(context, ring, false);
			} else {
				if (PlayRingManager.isPlaying()) {
					PlayRingManager.pause();
				} else {
					PlayRingManager.play();
				}
			}
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * A null info only hides viewHidden; viewPlayer keeps its visibility.
	 */
	public static void playRingtone(Context context, RingInfo info,
			View viewHidden, View viewPlayer) {
		viewHidden.setVisibility(View.GONE);
		if (info != null) {
			playRingtone(context, info.getTrackid(), info.getPlayurl(),
					viewPlayer);
		}
	}

	/**
	 * The url is opened as a local file, so it must be a file path. The result is in milliseconds,
	 * and it is 0 when url is empty or the file cannot be read or prepared. The player is released
	 * in every case.
	 */
	public static long getDuration(Context context, String url) {
		int duration = 0;
		if (!TextUtils.isEmpty(url)) {
			MediaPlayer mp = new MediaPlayer();
			try (FileInputStream inputStream = new FileInputStream(url)) {
				mp.setDataSource(inputStream.getFD());
				mp.prepare();
				duration = mp.getDuration();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mp.release();
			}

		}
		return duration;
	}

	/**
	 * The one shared dialog; it is set to null after a dismiss, so the next show builds a new one.
	 */
	static ProgressDialog progressDialog;
	/**
	 * Cleared by each show and set when the user cancels the dialog.
	 */
	public static boolean isProgressCancel;

	/**
	 * Does nothing while the activity is finishing; the dialog work is posted to its UI thread.
	 */
	public static void showPlayProgress(final Context context) {
		isProgressCancel = false;
		if (!((Activity) context).isFinishing()) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A dialog belongs to the window of its activity, so it is rebuilt whenever a
					// different activity asks for it.
					if (progressDialog == null
							|| context != progressDialog.getOwnerActivity()) {
						progressDialog = new ProgressDialog(context);
						progressDialog.setMessage(context
								.getString(R.string.ring_is_buffering));
						progressDialog
								.setOnCancelListener(new OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										isProgressCancel = true;
										stop();
										if (mCircleView != null) {
											mCircleView.setArcAngle(0);
										}
									}
								});

					}
					progressDialog.show();
				}
			});
		}
	}

	/**
	 * Returns true when there is no dialog or a showing one was dismissed. Returns false when the
	 * activity is finishing or the dialog exists but is hidden; buffering listeners stop playback
	 * on false.
	 */
	public static boolean dismissPlayProgress(Context context) {
		boolean dismiss = true;
		if (!((Activity) context).isFinishing()) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				} else {
					dismiss = false;
				}
			}
		} else {
			dismiss = false;
		}
		return dismiss;
	}

	/**
	 * Values held in PlayState; START is also its starting value.
	 */
	public static class State {
		public static final int START = 0;
		public static final int PLAY = 1;
		public static final int PAUSE = 2;
		public static final int STOP = 3;
	}

	/**
	 * onStart and onComplete must be implemented. onProgress gets whole seconds, and onFailed is
	 * called when the resolved url is null or empty.
	 */
	public static abstract class PlayListener {
		public void onProgress(int second) {}

		public abstract void onComplete();

		public abstract void onStart();
		
		public void onFailed(){};
	}
}
