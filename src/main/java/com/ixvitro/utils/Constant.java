/*
 * Shared constants for the app: cache file names, ad types, result and statistic codes, order
 * states and actions, storage paths, audio format, request codes, asset page URLs and extra keys.
 * Nearly all are compile-time values. The Path group instead reads the external storage directory
 * once, when that nested class is first loaded, and builds every folder path from it.
 */
package com.ixvitro.utils;

import android.os.Environment;

public class Constant {
	
	/**
	 * Unlike the other file names, CACHE_MY_AVATAR and PHOTO are not final, so code can reassign
	 * them at runtime.
	 */
	public static String CACHE_MY_AVATAR = "my_avatar.jpg";
	 public static String PHOTO = "photo.jpg";
	 public static final String CACHE_DIY_BG = "cache_diy_bg";
	 
	 public static final int IS_SYN = 0;
	 public static final int NO_SYN = 1;
	 
	public static final String AD_OBJECT = "ad_object";
	
	public static class AdType{
		public static final int MARKETING 	= 1;
		public static final int FLOATING_WINDOW 		= 2;
		public static final int DIY_BG 		= 3;
	}
	public static final int CONTACT_ME = 0;
	public static final int CONTACT_NONE = -1;
	
	public static class Code {  
		public static final int SUCCESS = 1;
		public static final int FAIL = 0;
		
		public static final int SMS_IS_SEND = 2002;
		public static final int SMS_IS_UM_BACK = 2008;
	}
	
    /**
     * The ring-setting points follow one pattern: a base ending in 0 for set, 1 for fail and 2 for
     * valid. For example, SMS uses 210/211/212 and calls use 200/201/202.
     */
    public static class Point {  
        public static final int CHECK_IN = 1; 
        public static final int CRBT_SET = 220; 
        public static final int CRBT_FAIL = 221; 
        public static final int GO_ORDER = 30; 
        
        public static final int CLICK_PAY = 31; 
        public static final int PAY_SUCCESS = 32; 
        
    	public static final int SMS_SET = 210;
    	public static final int SMS_FAIL = 211;
    	public static final int SMS_VALID= 212;
    	public static final int CALL_SET = 200;
    	public static final int CALL_FAIL = 201;
    	public static final int CALL_VALID= 202;
    }

	public static class IndexContentType {
		public static final int THEME = 1;
		public static final int TOP = 2;
		public static final int SORT = 3;
		public static final int SPECIFIC = 4;
	}
	
	public static class WebToAppAction {
		public static final String RING_SET = "ring";
		public static final String DIY = "diy";
	}

	public static class UnsubscribeType {
		public static final int DEFAULT = 0;
		public static final int NO_CHECK = 1;
	}

	public static class OpenCrbtType {
		public static final int CRBT = 1;
		public static final int DIY = 2;
	}

	/**
	 * The six values combine two facts: value / 2 gives the payment state (0 none, 1 interim, 2
	 * expired), and value % 2 gives the probation state (0 expired, 1 ongoing). For example, 5
	 * gives 5 / 2 = 2 (payment expired) and 5 % 2 = 1 (probation ongoing). This nested name
	 * matches the bean OrderState, so code importing both has to qualify one.
	 */
	public static class OrderState {
		public static final int NOPAY_AND_PROBATION_EXPIRED = 0;
		public static final int NOPAY_AND_DURING_PROBATION = 1;
		public static final int PAY_INTERIM_AND_PROBATION_EXPIRED = 2;
		public static final int PAY_INTERIM_AND_DURING_PROBATION = 3;
		public static final int PAY_EXPIRED_AND_PROBATION_EXPIRED = 4;
		public static final int PAY_EXPIRED_AND_DURING_PROBATION = 5;
	}

	public static class OrderType {
		public static final int PREPAYMENT = 3;
	}

	public static class OrderOperate {
		public static final int BIND_NUMBER 			= 1;
		public static final int UPGRADE_ACCOUNT 		= 3;
		public static final int AGREEMENT 				= 4;
		public static final int UNSUBSCRIBE_ACCOUNT 	= 5;
		public static final int CRBT 					= 6;
		public static final int DIY 					= 7;
		public static final int MORE					= 8;
	}
	
	/**
	 * OrderAction numbers differ from OrderOperate for the same names after 4 (for example, CRBT
	 * is 7 here and 6 there), so the two sets cannot be mixed.
	 */
	public static class OrderAction {
		public static final int BIND_NUMBER = 1;
		public static final int ACCOUNT_SERVICE = 2;
		public static final int UPGRADE_ACCOUNT = 3;
		public static final int AGREEMENT = 4;
		public static final int CALL = 5;
		public static final int MSG = 6;
		public static final int CRBT = 7;
		public static final int ACTIVITY = 8;
		public static final int MORE = 9;
	}
	public static class Statue {
		public static final int OPEN_MONTH =1;
		public static final int OPEN_CRBT =2;
		public static final int OPEN_DIY =3;
		public static final int BANDING_SUCCESS =4;
		public static final int CAOZUO_FAIL =5;
		public static final int PHONENUM_ERROR =6;
	}
	
	/**
	 * WebSearchType and VersionType are inner classes, but their fields are compile-time
	 * constants, so they are read as Constant.VersionType.X without an instance.
	 */
	public class WebSearchType {
		public static final int BAIDU			= 0x1;
		public static final int XINLANG			= 0x2;
	}
	
	public class VersionType {
		public static final String ALL_NATIONWIDE      ="1";
		public static final String WIRE_RING         ="2";
		public static final String MUSTI_TONE_DIY    ="3";
		public static final String MICO_CRBT        ="5";
		public static final String GXDX    = "6";
		public static final String EXPERIENCE = "7";
	}
	
	public static class Path {
		/**
		 * Read once at class load. A later change in the storage location is not reflected in any
		 * of the paths below.
		 */
		public static final String RootPath = Environment
				.getExternalStorageDirectory().getAbsolutePath();
		
		public static final String pathSrc = "/XuanLing";

		public static final String DEFAULT_DATA_BASEPATH = RootPath + pathSrc;

		public static final String DEFAULT_DATA_DBPATH = DEFAULT_DATA_BASEPATH + "/DB";

		public static final String DEFAULT_DATA_MUSICPATH = DEFAULT_DATA_BASEPATH + "/MUSIC";

		public static final String DEFAULT_DATA_MIXING = DEFAULT_DATA_BASEPATH + "/SOUND_MIXING";
		
		public static final String DEFAULT_DATA_MIXING_DECODE = DEFAULT_DATA_MIXING + "/DECODE";
		
		/**
		 * Resolves to the same folder as DEFAULT_DATA_MIXING_DECODE followed by "/CLIPPING".
		 */
		public static final String DEFAULT_DATA_MIXING_DECODE_CLIPPING = DEFAULT_DATA_MIXING + "/DECODE/CLIPPING";

		public static final String DEFAULT_DATA_MIXING_ENCORD = DEFAULT_DATA_MIXING + "/ENCORD";
		
		public static final String DEFAULT_DATA_MIXING_RECORD = DEFAULT_DATA_MIXING + "/RECORD";
		
		public static final String DEFAULT_DATA_MIXING_WAVE = DEFAULT_DATA_MIXING + "/WAVE";
		
		public static final String DEFAULT_DATA_CACHEPATH = DEFAULT_DATA_BASEPATH + "/CACHE";
		
		public static final String DEFAULT_DATE_APK = DEFAULT_DATA_BASEPATH + "/APK";
		
		public static final String DEFAULT_DATE_EXCEPTION = DEFAULT_DATA_BASEPATH + "/EXCEPTION";
		
		public static final String DEFAULT_DATA_DIY = DEFAULT_DATA_BASEPATH + "/DIY";
		
		public static final String DEFAULT_DATA_RING_PATH = DEFAULT_DATA_BASEPATH + "/URL";
	}
	
	
	
    /**
     * Mono audio at 22050 Hz with 16-bit samples gives 22050 × 1 × 16 / 8 = 44100 bytes per
     * second.
     */
    public static class AudioKit {
    	
    	public static final int SAMPLE_RATE = 22050;
	         			
    	public static final int CHANNELS = 1;
    	
    	public static final int SAMPLE_FMT = 16;
    	
    }
    
    /**
     * CAMERA_CODE and CONTACT_ICON_CHANGE share 0x1114, and MIX_CODE_LINE and CAMERA_CROP_CODE
     * share 0x1115. A result handler therefore receives the same code for either member of each
     * pair. The top-level request codes below reuse 0x1111 to 0x1114 as well.
     */
    public static class RequestCode{
    	public static final int MIX_CODE = 0x1111; 
    	public static final int MIX_CODE_LINE = 0x1115; 
    	public static final int CONTACT_CODE = 0x1112; 
    	public static final int MESSAGE_REQUEST_CODE  = 0x1116; 
    	
    	public static final int CAMERA_CODE = 0x1114; 
    	public static final int CAMERA_CROP_CODE = 0x1115; 
    	public static final int CONTACT_ICON_CHANGE = 0x1114; 
    	
    	public static final int PHOTO_ALBUM_CODE = 0x1113; 
    	
    	public static final int RECORD_CODE = 0x1120; 
    	
    	public static final int LOCAL_DIY_EDIT_CODE = 0x1121; 
    	
    	public static final int VIP_SERVICE_CODE = 0x1122; 
    	
    	public static final int DIY_BG_CODE = 0x1123; 
    	
    	public static final int CHANGE_CRBT_CODE = 0x1117;
    	public static final int CHANGE_CALL_RING_CODE = 0x1118;
    	public static final int CHANGE_SMS_RING_CODE = 0x1119;
    	
    	public static final int CONTACT_SHARE_QQ = 0x1619;
    	public static final int CONTACT_SHARE_SINA = 0x80CD;
    }
    
	public static class SpecialmenuType{
		public static final int WO_CENTER = 0x2;
		
	}
    
    public static final String XUANLINGDIY_USERDEAL_PATH ="file:///android_asset/userdeal/xuanling.html";
    public static final String IXVITRO_USERDEAL_PATH = "file:///android_asset/userdeal/lingshengshezhi.html";
    public static final String YILING_USERDEAL_PATH = "file:///android_asset/userdeal/yiling.html";
    
	public static class CheckPhoneMode {
		public static final int MODE1 = 0x1;
		public static final int MODE2 = 0x2;
		public static final int MODE3 = 0x3;
		public static final int MODE4 = 0x4;
	}
	
	public static class Voice {
		public static final String GIRL = "2";
		public static final String BOY	= "4";
	}
	
	public static  final String CRBT_DEFAULT="0";

	public static final int CLIPPING_LENGTH_S = 48;
	
	public static final int CFLAG_LENGTH = 4;
	
	public static final int M_KB = 1024;
	
	public static final int SECOND_MS = 1000;
	
	/**
	 * Declares four file suffix constants in one statement.
	 */
	public static final String TEMPORARY_SUFFIX = ".tmpmusic",WAVE_SUFFIX = ".wav",RAW_SUFFIX = ".raw", MP3_SUFFIX = ".mp3" ;
	
    public static final int SELECT_RING_REQUEST_CODE = 0x1111;
    public static final int DIY_REQUEST_CODE = 0x1112;
    public static final int SELECT_BG_SOUND_REQUEST_CODE = 0x1113;
    public static final int INTENT_REQUEST_SENDSMS = 0x1114;
    
    /**
     * Timer lengths in milliseconds: 60 × 1000 = 60000 and 40 × 1000 = 40000.
     */
    public final static int DOWN_TIMER_START = 60*1000;
    public final static int DOWN_TIMER_RECORD_START = 40*1000;
    /**
     * User-facing invite text that ends with a download link.
     */
    public static final String INVITE_INFO = "我正在用【炫铃DIY】设置手机铃声哦，有了它就可以随时随地免流量畅享海量铃音不限次任意换。还能自己录制DIY彩铃和来电铃哦，推荐你也装一个玩玩，戳这里：http://download.example/pc/";
    
    /**
     * The string keys from here to the end are names used for extras or stored values.
     */
    public static final String INFORMATION = "information";
    
    public static final String GET_NUMBER = "get_number";
    
    public static final String PHONE_NUMBER = "phone_number";
    
    public static final String TYPE = "type";
    
    public static final String VCODE = "vcode";
    
    public static final String FIRST = "first";
}
