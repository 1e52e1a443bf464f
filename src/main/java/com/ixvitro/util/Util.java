/*
 * Static helpers that share no state: a version comparison, a dp-to-pixel conversion, reads from
 * the "RINGINFO" preferences, a SIM prefix check, error text lookup, random code generation, and
 * an indeterminate progress dialog.
 */
package com.ixvitro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.torvira.api.bean.BaseModel;
import com.torvira.api.bean.OrderState;
import com.ixvitro.manager.RingManager;

import java.util.Random;

public class Util {
	public static final int TIME_UP = 3001;

	/**
	 * Returns true when verson2 is newer than verson1. For "1.2" and "1.10", the lengths match, 1
	 * equals 1, and 2 < 10 gives true. If the remote string has more parts it is newer without any
	 * comparison, so "1.9" against "1.0.0" is true. Fewer remote parts, equal versions, or a
	 * non-numeric part, whose exception is swallowed, all give false.
	 */
	public static boolean UpdateVersonName(String verson1, String verson2) {
		try {
			String[] localParts = verson1.split("\\.");
			String[] remoteParts = verson2.split("\\.");
			int localNum, remoteNum;
			if (remoteParts.length > localParts.length) {
				return true;
			}
			if (remoteParts.length == localParts.length) {
				for (int i = 0; i < localParts.length; i++) {
					localNum = Integer
							.parseInt(localParts[i]);
					remoteNum = Integer
							.parseInt(remoteParts[i]);
					if (localNum < remoteNum) {
						return true;
					}
					if (localNum > remoteNum) {
						return false;
					}
				}
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	 public static int dip2px(Context context, float dpValue) {   
		 final float scale = context.getResources().getDisplayMetrics().density;   
		 // Adds 0.5 so the cast rounds instead of truncating: 3 dp at density 1.5 gives 4.5 + 0.5
		 // = 5.
		 return (int) (dpValue * scale + 0.5f);    
	 } 
	 
	 
	 public static boolean isYXSCoprinfo(Context context){
		// A missing "ringType" defaults to 22, so the result is false unless a stored value above
		// 100 exists.
		return context.getSharedPreferences("RINGINFO",Context.MODE_PRIVATE).getInt("ringType", 22)>100;
	 }
	 
	 public static String getCoprinfoId(Context context){
		return context.getSharedPreferences("RINGINFO", Context.MODE_PRIVATE).getString("ringId", "");
	 }
	 

	 
	 public static boolean isCNM_SIM_CARD(Context context){
		 String sim = RingManager.getSim(context);
		 
		 if(sim!=null){
			 // Only these three prefixes give true; every other prefix, and a null SIM value,
			 // gives false.
			 if(sim.startsWith("46000")||sim.startsWith("46002")||sim.startsWith("46007")){
				 return true;
			 }else if(sim.startsWith("46001")){
				 return false;
			 }else if(sim.startsWith("46003")){
				 return false;
			 }
			 return false;
		 }else{
			 return false;
		 }
	 }
	 
	
	
	public static String errorPrompt(BaseModel result)
	{
		
		String msg = result.getMsg();
		int code = result.getCode();
		// The code is consulted only when the message is empty. For OrderState, getRes replaces
		// getCode. Only 2007 maps to fixed text; other codes return the empty or null message
		// unchanged.
		if (TextUtils.isEmpty(msg))
		{
			if ( result instanceof OrderState)
			{
				code = ((OrderState) result).getRes();
			}
			switch (code) {
			case 2007:
				msg = "号码归属与运营商版本不符";
				break;

			default:
				break;
			}
		}

		return msg;
	}
	
	
	public static final String randomString(int length) 
	{
		// A length below 1 returns null, not an empty string.
		if (length < 1) 
		{
			return null;
		}
		Random random = new Random();

		char[] numbersAndLetters = ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

		char[] randBuffer = new char[length];

		for (int i=0; i<randBuffer.length; i++) {

		// Each character is drawn independently and uniformly from the 36 digits and uppercase
		// letters.
		randBuffer[i] = numbersAndLetters[random.nextInt(numbersAndLetters.length)];
		}

		return new String(randBuffer);
	}
	
	public static void showProgressDialog(Context mContext, String string, boolean cancelable){
    	// The dialog is created and shown here and is not returned to the caller.
    	ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		progressDialog.setMessage(string);
		progressDialog.show();
    }
}
