/*
 * Runs on the thread created by OrderManager.check and decides, for one order action, whether to
 * open the order screen, open the phone check screen, show a toast, or only call the listener's
 * onFinish. run() copies the action onto the owning OrderCheckThread, folding action 6 into 5. It
 * then loads the user, CrbtSpinfo and CrbtState, and passes them to check() with a checkcode flag
 * chosen from the user and the ring. check() reads owner.action and the static
 * OrderManager.mAction together. Several paths end without calling onFinish, so a caller cannot
 * count on it.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.util.Log;

import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.User;
import com.torvira.api.bean.UserLimitConfigItem;
import com.ixvitro.util.Util;
import com.ixvitro.xuanling.R;

class OrderCheckRunnable implements Runnable {
	private final int orderAction;

	private final Context context;
	private final Ring.RingInfo info;

	private final OrderManager.OrderCheckListener listener;

	/**
	 * Shared with the thread that runs this: run() writes its action field, and check() reads it
	 * back rather than orderAction.
	 */
	final OrderCheckThread owner;

	OrderCheckRunnable(OrderCheckThread owner, int action, Context context, Ring.RingInfo info,
			final OrderManager.OrderCheckListener listener) {
		this.owner = owner;
		this.orderAction = action;

		this.context = context;
		this.info = info;

		this.listener = listener;
	}

	@Override
	public void run() {
		owner.action = orderAction;

		// Action 6 is handled as 5 in every case of check(), but OrderManager.mAction still holds
		// 6, so the checkcode branch can tell them apart: 5 picks limit item 8, 6 picks limit item
		// 10.
		if (orderAction == 6) {
			owner.action = 5;
		}

		final User user = UserManager.getUser(context);
		final CrbtSpinfo spinfo = UserManager.getCrbtSpinfo(context);
		final CrbtState state = UserManager.getCrbtState(context);

		// If any of the three is missing, only a toast is shown and the listener is never called;
		// the message depends on whether UserManager reports a login.
		if (!(user != null && spinfo != null && state != null)) {
			Log.e("aaa", "user != null && spinfo != null && state != null " + (user == null) + " " + (spinfo == null)
					+ " " + (state == null));
			if (UserManager.isLogin) {
				AppManager.makeText(context, R.string.str_link_server);
			} else {
				AppManager.makeText(context, R.string.str_server_exption);
			}
		} else {

			// A ring whose track id equals the configured coprinfo id always takes the
			// non-checkcode path, even for a user flagged as true mobile.
			if (Util.isYXSCoprinfo(context) && info != null
					&& Util.getCoprinfoId(context).equals(info.getTrackid())) {
				check(context, user, spinfo, false);
				return;
			}

			if (!user.getIstruemobile()) {
				check(context, user, spinfo, false);
			} else {
				check(context, user, spinfo, true);
			}
		}
	}

	/**
	 * checkcode false routes most actions to phone number checking; checkcode true orders directly
	 * unless the SP info or user limits block it.
	 */
	private void check(final Context context, final User user, final CrbtSpinfo spinfo, boolean checkcode) {
		if (!checkcode) {
			// Outside action 5, result code 1003 sends the user to phone check before any
			// per-action handling runs.
			if (owner.action != 5) {
				if (spinfo.getRes() == 1003) {
					OrderManager.startPhoneNumCheckActivity(context, owner.action);
					return;
				}
			}
			switch (owner.action) {
			case 2: {
				if (!AppManager.isAllNationwide()) {
					listener.onFinish();
				}
				break;
			}
			case 1:
			case 8:
				OrderManager.startPhoneNumCheckActivity(context, owner.action);
				break;
			case 7: {
				// Limit config 9 is preferred, with 7 as fallback. With no config or ulcoperating
				// 0, the SP check-phone mode decides: 2 or 4 orders at once, anything else goes to
				// phone check. Example: 9 missing, 7 with ulcoperating 3 gives startOrder.
				UserLimitConfigItem config = (UserLimitConfigItem) UserLimitManager.getUserLimitMap().get(9);
				if (config == null) {
					config = (UserLimitConfigItem) UserLimitManager.getUserLimitMap().get(7);
				}
				if (config == null || config.getUlcoperating() == 0) {
					switch (spinfo.getCheckphonemode()) {
					case 2:
					case 4:
						OrderManager.startOrder(context, owner.action);
						break;
					default:
						OrderManager.startPhoneNumCheckActivity(context, owner.action);

						break;
					}
				} else {
					switch (config.getUlcoperating()) {
					case 1:
					case 2:
						OrderManager.startPhoneNumCheckActivity(context, owner.action);
						break;
					case 3:
					case 4:
						OrderManager.startOrder(context, owner.action);
						break;
					case 0:
					default:
						break;
					}
				}
				break;
			}
			case 3: {
				switch (spinfo.getCheckphonemode()) {
				case 3:
				case 4:
					OrderManager.startOrder(context, owner.action);
					break;
				default:
					OrderManager.startPhoneNumCheckActivity(context, owner.action);
					break;
				}
				break;
			}
			case 5: {
				switch (OrderManager.mAction) {
				case 5:
					break;
				case 6: {
					break;
				}
				default:
					break;
				}
				listener.onFinish();
				break;
			}
			default:
				break;
			}

		} else {
			// Result 1002 or 1003, month type -1, or action 7 without DIY or online support all
			// stop here with a toast.
			if (OrderManager.isNotSupport(spinfo, owner.action)) {
				AppManager.makeText(context, R.string.str_sp_notsupport);
				return;
			}
			switch (owner.action) {
			case 1:
			case 3:
			case 4: {
				OrderManager.startOrder(context, owner.action);
				break;
			}
			case 5: {
				// Stays 0 when mAction is neither 5 nor 6, and that id is then passed to isLimit.
				int limitItemId = 0;

				switch (OrderManager.mAction) {
				case 5:
					limitItemId = 8;
					break;
				case 6:
					limitItemId = 10;
					break;
				default:
					break;
				}

				boolean limit = UserLimitManager.isLimit(context, limitItemId);

				// When limited, config 8 (fallback 7) decides: missing or 0 orders, 3 or 4 orders,
				// 1, 2 or any other value ends with no order and no onFinish.
				if (limit) {
					UserLimitConfigItem config = (UserLimitConfigItem) UserLimitManager.getUserLimitMap().get(8);
					if (config == null) {
						config = (UserLimitConfigItem) UserLimitManager.getUserLimitMap().get(7);
					}

					if (config == null || config.getUlcoperating() == 0) {
						OrderManager.startOrder(context, owner.action);
					} else {
						switch (config.getUlcoperating()) {
						case 0:
						case 1:
						case 2:
							break;
						case 3:
						case 4:
							OrderManager.startOrder(context, owner.action);
							break;
						default:
							break;
						}
					}
				} else {
					listener.onFinish();
				}
				break;
			}
			case 7: {
				if (spinfo.getCrbtType() == -1) {
					AppManager.makeText(context, R.string.str_sp_notsupport);

					return;
				} else {
					boolean iscrbt = OrderManager.isOpenCrbt();
					boolean isdiy = OrderManager.isOpenDiy();

					// The limit check with item 9 applies only when both CRBT and DIY are open; if
					// either is closed, the order starts at once.
					if (iscrbt) {
						if (isdiy) {
							boolean limit = UserLimitManager.isLimit(context, 9);
							if (limit) {
								UserLimitConfigItem config = (UserLimitConfigItem) UserLimitManager.getUserLimitMap().get(9);
								if (config == null) {
									config = (UserLimitConfigItem) UserLimitManager.getUserLimitMap().get(7);
								}
								if (config == null || config.getUlcoperating() == 0) {
									OrderManager.startOrder(context, owner.action);
								} else {
									switch (config.getUlcoperating()) {
									case 0:
									case 1:
									case 2:
										break;
									case 3:
									case 4:
										OrderManager.startOrder(context, owner.action);
										break;
									default:
										break;
									}
								}
							} else {
								listener.onFinish();
							}
						} else
							OrderManager.startOrder(context, owner.action);
					} else {
						OrderManager.startOrder(context, owner.action);
					}
				}
				break;
			}
			case 8: {
				listener.onFinish();
				break;
			}
			default:
				break;
			}
		}
	}

}
