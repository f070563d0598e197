/*
 * Static bridge between the Cocos JavaScript layer and native Android. Most methods either pass
 * straight to a helper singleton (payments, platform login and share, ads, push, support,
 * statistics, ping), read device or system state and return it as a primitive or JSON string, or
 * launch an activity. Results that arrive later go back to script as a
 * `window.AppNativeJSCallback.*` call string given to RGCocosCallbackHelper.callCocosCreatorFunc.
 * Work that touches the activity is posted with runOnUiThread on MelraTixHelper's current
 * activity. Shared static state includes two one-shot login flags, the cached country, a pid array
 * used by both memory queries, and the "WB_CACHE" preferences read and written by SyncGameData,
 * clearHeadCache and checkLocalHeadPic.
 */
package com.cocos.helper;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.MelraTix.MelraTixHelper;
import com.RGInerface.RGInterface;
import com.android.os.utils.AndroidOsUtil;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.velvatro.helper.AIHelpManager;
import com.velvatro.helper.AdHelper;
import com.velvatro.helper.AdMobLovinHelper;
import com.velvatro.helper.PayHelper;
import com.velvatro.helper.PingHelper;
import com.velvatro.helper.PlatformHelper;
import com.velvatro.helper.PushHelper;
import com.velvatro.helper.RGUpgradeHelper;
import com.velvatro.helper.StatisticsHelper;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.dalrafen.prisonbreak.R;
import com.util.AudioSensor;
import com.util.GetDevice;
import com.util.RGCommonUtil;
import com.util.permission.PermissionSupervisor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;


public class RGAndroidCocosHelper
{
	/**
	 * Fully qualified class name, used as the log tag by most methods in this class.
	 */
	private static final String TAG = RGAndroidCocosHelper.class.getName();
	/**
	 * Holds the id last passed in by setMsgBoxId; it stays -1 until the first call.
	 */
	public static int CurrentJSMsgBoxId = -1;

	/**
	 * Platform tag. It is the first argument of the ad-video and conversion-data script callbacks
	 * and the suffix of the fallback server id.
	 */
	public static final String curtPlatForm = "android";
	/**
	 * One-shot guard for callOnEnterGame. It is read and written only inside runnables posted to
	 * the UI thread, so those checks run one after another.
	 */
	private static boolean hasCalledEnterGame = false;
	/**
	 * GetDeepLinkData returns this as it is. It is an empty string until some code assigns it.
	 */
	public static String DeepLink = "";
	/**
	 * Stays true until the first callOnReadyToLogin runnable has run on the UI thread.
	 */
	private static boolean isFirstCallReadyLogin = true;


	/**
	 * Fixed answers to script: canUseNewPayFlow always returns true and needRealNameVerify always
	 * returns false.
	 */
	public static boolean canUseNewPayFlow() {
		return true;}
	public static boolean needRealNameVerify() {
		return false;}
	/**
	 * The check-and-set happens inside the posted runnable, so repeated calls from the script
	 * thread are handled in order on the UI thread. Only the first call reaches onEnterGame.
	 */
	public static void callOnEnterGame()
	{
		MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(hasCalledEnterGame)
					return;

				hasCalledEnterGame = true;
				MelraTixHelper.getCurrentActivity().onEnterGame();
			}
		});
	}

	/**
	 * Unlike callOnEnterGame, this forwards every call and only marks whether it is the first one.
	 */
	public static void callOnReadyToLogin(){
		Log.d("RGAndroid","OnReadyToLogin");
		MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is read before it is cleared. Three calls therefore pass true, false,
				// false to OnReadyToLogin.
				boolean isFirstCall = isFirstCallReadyLogin;
				if (isFirstCallReadyLogin){
					isFirstCallReadyLogin = false;
				}
				MelraTixHelper.getCurrentActivity().OnReadyToLogin(isFirstCall); 			}
		});
	}


	/**
	 * Asks PlatformHelper for its server flag. Any exception falls back to "app" + curtPlatForm,
	 * which gives "appandroid".
	 */
	public static String GetPlatformSID(){
		String sID = "";
		try {
			sID = PlatformHelper.getInstance().getServerFlag();
		}catch (Exception e){
			e.printStackTrace();
			sID = "app"+curtPlatForm;
		}
		return sID;
	}

	/**
	 * Returns the fixed channel string "global_googleplay".
	 */
	public static String GetChannelId(){
		String channel = "";
		try {
			channel = "global_googleplay";
		}catch (Exception e){
			e.printStackTrace();
			channel = "app_"+curtPlatForm;
		}
		return channel;
	}

	/**
	 * Reads versionName for this app's own package. If the package lookup throws
	 * NameNotFoundException, it returns "".
	 */
	public static String GetVersionName(){
		String versionName = "";
		try {
			PackageInfo info = MelraTixHelper.getContext().getPackageManager().getPackageInfo(MelraTixHelper.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Posts to the UI thread and asks AdHelper to play an ad for vAdPlatform. The callback turns
	 * each result value into a quoted script argument after the platform tag.
	 */
	public static void rg_seeAdVideoWithAdType(final String vAdPlatform){
		MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RGInterface.CallBackFunction callBackFunction = new RGInterface.CallBackFunction() {
					@Override
					public void callBackFunc(Object... data) {
						// Example: data ("1","reward") builds
						// window.AppNativeJSCallback.js_FreeVidewResultCallback("android"
						// ,"1","reward");. Values are inserted between double quotes as they are,
						// so each one must already be valid inside a JavaScript string literal.
						String script = "window.AppNativeJSCallback.js_FreeVidewResultCallback(\""+curtPlatForm+"\" ";
						for (Object o : data) {
							script += ","+"\""+o.toString()+"\"";
						}
						script += ");";
						Log.d(TAG, "rg_seeAdVideoWithAdType: "+script);
						RGCocosCallbackHelper.callCocosCreatorFunc(script);
					}
				};
				AdHelper.getInstance().rg_doWatchAdMob(vAdPlatform,callBackFunction);
			}
		});
	}

	/**
	 * Same shape as rg_seeAdVideoWithAdType. Conversion-data values from StatisticsHelper become
	 * quoted arguments of js_getAFConversionData, after the platform tag.
	 */
	public static void rg_getAFConversionData(){
		MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RGInterface.CallBackFunction callBackFunction = new RGInterface.CallBackFunction() {
					@Override
					public void callBackFunc(Object... data) {
						String script = "window.AppNativeJSCallback.js_getAFConversionData(\""+curtPlatForm+"\" ";
						for (Object o : data) {
							script += ","+"\""+o.toString()+"\"";
						}
						script += ");";
						Log.d(TAG, "script: "+script);
						RGCocosCallbackHelper.callCocosCreatorFunc(script);
					}
				};
				StatisticsHelper.getInstance().getAppSflyerUserConversionDataStr(callBackFunction);
			}
		});
	}
	
	
	/**
	 * Both methods only set a flag on MelraTixHelper to true. Nothing in this class clears either
	 * flag.
	 */
	public static void ActiveOnShow(){
		MelraTixHelper.onShowActive = true;
	}

	public static void ActiveOnHide(){
		MelraTixHelper.onHideActive = true;
	}

	/**
	 * The log shows fixed text, not the kbType value. The style itself is applied by RGCommonUtil.
	 */
	public static void setKeyBoardStyle(String kbType){
		Log.d("setKeyBoardStyle","kbType=====");
		RGCommonUtil.getInstance().setKeyBoardStyle(kbType);
	}
	public static void resetKeyBoardStyle(){
		RGCommonUtil.getInstance().resetKeyBoardStyle();
	}


	/**
	 * Reads the pushed ids through the application context. A null or an empty result both become
	 * "", so script never receives null.
	 */
	public static String GetPushClickData(){
		Context appCtx =  MelraTixHelper.getContext();
		String info = PushHelper.getAllPushedIds(appCtx.getApplicationContext());
		if (info == null || info.isEmpty()){
			info = "";
		}
		return info;
	}

	/**
	 * Prefers the stored id from readDeviceID and falls back to getDeviceId when that id is blank
	 * after trimming (for example "  "). The result reaches script through getDeviceIdCallback; it
	 * is not returned.
	 */
	public static void GetDeviceID(){
		String androidId = GetDevice.readDeviceID(MelraTixHelper.getContext());
		if (androidId.trim().isEmpty()){
			androidId = GetDevice.getDeviceId(MelraTixHelper.getContext());
		}
		RGCocosCallbackHelper.getDeviceIdCallback(androidId);
		Log.d("GetDeviceID",androidId);
	}
	
	
	/**
	 * This method and the login, guest and head-info methods after it forward to PlatformHelper's
	 * singleton and return its answer unchanged.
	 */
	public static void PFLogin(String loginType){
		PlatformHelper.getInstance().LoginPF(loginType);
	}

	public static boolean needGuestLogin(){
		return PlatformHelper.getInstance().needGuestLogin();
	}

	public static boolean IsGuestUser(){
		return PlatformHelper.getInstance().isGuestUser();
	}

	public static String GetFBGameHeadInfo(){
		String info = PlatformHelper.getInstance().getFBGameHeadInfo();
		return info;
	}


	/**
	 * Cache for GetDeviceCountry. While it is null, each call recomputes it. Once it is non-null,
	 * even an empty string, it is returned without further lookups.
	 */
	private static String _country = null;
	/**
	 * 获取设备国家编码
	 *
	 * @return 国家编码
	 */
	public static String GetDeviceCountry() {
		if (_country == null)
		{
			// The SIM country is only checked when GetReleaseState reports a non-debuggable build.
			// Debuggable builds go straight to the locale fallbacks.
			if (GetReleaseState())//正式环境
			{
				try{
					// Any exception here is ignored and leaves _country null, so the locale
					// fallback below runs.
					TelephonyManager telephonyManager = ((TelephonyManager) MelraTixHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE));
					if (telephonyManager != null) {
						_country = telephonyManager.getSimCountryIso();
					}
				}catch(Exception e){}
			}

			// On API 24 and later this uses the first entry of the default LocaleList; older
			// versions use Locale.getDefault.
			if (TextUtils.isEmpty(_country)) {
				  Locale locale = null;
				  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					  LocaleList localeList = LocaleList.getDefault();
					  locale = localeList.get(0);
				  } else {
					  locale = Locale.getDefault();
				  }
			    _country = locale.getCountry();
			}
			// Last fallback is the locale of the resources configuration. An exception here leaves
			// the value empty or null.
			if (TextUtils.isEmpty(_country)) {
				try
				{
					_country = MelraTixHelper.getContext().getResources().getConfiguration().locale.getCountry();
				}
				catch(Exception e)
				{}
			}
			// Normalises case, because the SIM ISO code is lowercase. For example "us" becomes
			// "US", which matches the locale form.
			if(_country != null)
			{
				_country = _country.toUpperCase();
			}
		}
	    return _country;
	}


	/**
	 * 获取设备当前语言环境
	 * 
	 * @return 获取设备当前语言环境
	 */
	public static String GetDeviceLanguage() {
		// Joins language and country with a hyphen. English in the United States gives "en-US"; a
		// locale with no country gives "en-".
		Locale locale = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
		  LocaleList localeList = LocaleList.getDefault();
		  locale = localeList.get(0);
		} else {
		  locale = Locale.getDefault();
		}
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	public static String GetStoreCurrentyCode(){
		return PayHelper.getInstance().getCurrencyCode();
	};

	/**
	 * Derives the split APK path by replacing "base" in the installed APK path, so ".../base.apk"
	 * becomes ".../split_padpack.apk". Every occurrence of "base" in the path is replaced. The
	 * result is also stored in padPackPath.
	 */
	public static String getPADPackPath(){
		String cnt = MelraTixHelper.getCurrentActivity().getPackageResourcePath();
		padPackPath =  cnt.replace("base","split_padpack");
		Log.d("PAD",padPackPath);
		return padPackPath;
	}

	/**
	 * Last value computed by getPADPackPath. It is null until that method has been called.
	 */
	public static String padPackPath;

	/**
	 * The consume and pay methods below pass their arguments unchanged to PayHelper's singleton.
	 */
	public static void ConsumeGoods(String goodsInfo){
		PayHelper.getInstance().consumeGoods(goodsInfo);
	}

	public static void ConsumeOneGoods(String goodsInfo){
		PayHelper.getInstance().consumeOneGoods(goodsInfo);
	}

	public static void ConsumeOneGoodsBySku(String goodsInfo){
		PayHelper.getInstance().consumeOneGoodsBySku(goodsInfo);
	}

	public static void ConsumeOneGoodsBySign(String goodsInfo, String sign){
		PayHelper.getInstance().consumeOneGoodsBySign(goodsInfo,sign);
	}

	/**
	 * Passes isCar and viewRatio unchanged to RGCommonUtil's image picker.
	 */
	public static void OpenUploadHeadView(int isCar,float viewRatio){
		RGCommonUtil.getInstance().showSelectImage(isCar,viewRatio);
	}

	/**
	 * Only acts when RGCocosCallbackHelper.useHeadImgCache is set. It writes "" instead of
	 * removing the key; checkLocalHeadPic treats "" as no cached image. commit writes
	 * synchronously before returning.
	 */
	public static void clearHeadCache(){
		if (RGCocosCallbackHelper.useHeadImgCache) {
			SharedPreferences preferences = MelraTixHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("LOCAL_HEADIMG_CACHE","");
			edit.commit();
		}
	}
	
	/**
	 * If a cached head-image path exists, it asks script to upload it again and then clears the
	 * cache, so each cached path is sent once. The path is inserted between single quotes as it
	 * is.
	 */
	public static void checkLocalHeadPic(){
		if (RGCocosCallbackHelper.useHeadImgCache) {
			//LOCAL_HEADIMG_CACHE
			SharedPreferences preferences = MelraTixHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
			String imgLoc = preferences.getString("LOCAL_HEADIMG_CACHE", "");
			if (!imgLoc.equals("")) {
				Log.d(TAG, "js_reUploadHeadPic begin");
				RGCocosCallbackHelper.callCocosCreatorFunc("window.AppNativeJSCallback.js_reUploadHeadPic('" + imgLoc + "');");
				clearHeadCache();
			}
		}

	}

	public static void PayByProductId(String productId,String orderNo, String serverID, int isLocalSID, String extstr, String mycountry, String extData){
		PayHelper.getInstance().PayWithProductId(productId,orderNo, serverID, isLocalSID, extstr,mycountry,extData);
	}

	public static String GetStorePriceById(String productId){
		return PayHelper.getInstance().getPriceById(productId);
	}

	public static String getCurrencyById(String productId){
		return PayHelper.getInstance().getCurrencyByGoodsId(productId);
	}

	public static String GetStorePriceValById(String productId){
		return PayHelper.getInstance().getPriceValById(productId);
	}
	public static String GetStorePriceByGoodsId(String goodsId){
		return PayHelper.getInstance().getPriceByGoodsId(goodsId);
	}

	public static String GetStorePriceValByGoodsId(String goodsId){
		return PayHelper.getInstance().getPriceValByGoodsId(goodsId);
	}
	/**
	 * Converts PayHelper's rate to a string by concatenating it with "".
	 */
	public static String GetStorePriceRate(){
		return PayHelper.getInstance().getPriceValRate()+"";
	}
	public static String getPricePos(){
		return PayHelper.getInstance().getPriceCodePos();
	}
	public static String getStoreCurrencySign(){ return PayHelper.getInstance().getStoreCurrencySign();}

	public static void CheckLostOrders(){
		PayHelper.getInstance().checkLostOrders();
	}

	public static int getOrderListSize(){
		 return PayHelper.getInstance().getOrderListSize();
	}

	/**
	 * Share and PFShare call two overloads of PlatformHelper.Share; PFShare also passes the
	 * platform string.
	 */
	public static void Share(final String sceneInfo, final String imgName, final String shareType){
		PlatformHelper.getInstance().Share(sceneInfo,imgName, shareType);
	}

	public static void PFShare(final String platformStr, final String sceneInfo, final String imgName, final String shareType){
		PlatformHelper.getInstance().Share(platformStr, sceneInfo, imgName ,shareType);
	}

	public static boolean CanPFLogin(String platformStr){
		return PlatformHelper.getInstance().canLogin(platformStr);
	}
	public static void GetPFCode(String platformStr){
		PlatformHelper.getInstance().getLoginCode(platformStr);
	}
	public static void LoginGuest(){
		PlatformHelper.getInstance().loginGuest();
	}

	public static void LoginSNSPF(String platformStr){
		PlatformHelper.getInstance().LoginSNS(platformStr);
	}

	/**
	 * The device-id methods below pass through to PlatformHelper's device-id cache.
	 */
	public static String GetDeviceIdCache() {
	    String deviceid = PlatformHelper.getInstance().getDeviceIdCache();
		return deviceid;
	}

	public static void ResetDeviceIDCache() {
		PlatformHelper.getInstance().resetDeviceIDCache();
	}

	public static String GetRealDeviceID(){
		return PlatformHelper.getInstance().getRealDeviceID();
	}

	/**
	 * The WeChat and QQ shortcuts call the generic methods with the fixed platform keys "appwx"
	 * and "appqq".
	 */
	public static boolean CanWxLogin(){
		return PlatformHelper.getInstance().canLogin("appwx");
	}

	public static void GetWXCode(){
		PlatformHelper.getInstance().getLoginCode("appwx");
	}
	public static boolean CanQQLogin(){
		return PlatformHelper.getInstance().canLogin("appqq");
	}

	public static void GetQQCode(){
		PlatformHelper.getInstance().getLoginCode("appqq");
	}

	public static boolean CanPFShare(String platformStr){
		return PlatformHelper.getInstance().CanPFShare(platformStr);
	}

	/**
	 * Returns true when the app is not marked debuggable. If reading the flags throws, the build
	 * is treated as a release build.
	 */
	public static boolean GetReleaseState(){
		boolean IsTestState = false;
		try
		{
			// Example: flags that include FLAG_DEBUGGABLE make the masked value non-zero, so
			// IsTestState is true and the method returns false.
			IsTestState = (0 != (MelraTixHelper.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}
		catch (Exception e)
		{
			IsTestState = false;
		}
		Log.d("DebugState",IsTestState?"True":"False");
		return !IsTestState;
	}

	public static boolean IsInChina(){
		return PingHelper.getInstance().isInChina();
	}

	public static void showElva(String productId,String appKey, String serverId, String gg, String patType, String roleId){
		AIHelpManager.getInstance().showElva(productId,appKey,serverId,gg,patType,roleId);
	}

	/**
	 * The three support-screen methods post their calls to AIHelpManager on the UI thread.
	 */
	public static void setElvaLanguage(final String lang){
		MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AIHelpManager.getInstance().updateLanguage(lang);
			}
		});
	}
	public static void openEvalFormId(final String formId){
		MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AIHelpManager.getInstance().showURL(formId);
			}
		});
	}
	public static void showSingleFAQ(final String faqId){
		MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AIHelpManager.getInstance().showSingleFAQ(faqId);
			}
		});
	}
	/**
	 * The try block only covers getting the activity and posting the runnable. Exceptions thrown
	 * later inside run are not caught here.
	 */
	public static void CopyTopasteboard(final String copyStr){
		try {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) MelraTixHelper.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", copyStr);
					clipboard.setPrimaryClip(clip);
				}
			};
			MelraTixHelper.getCurrentActivity().runOnUiThread(runnable);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Both save methods hand the request, with the file name or image path, to
	 * PermissionSupervisor against the current activity.
	 */
	public static void saveScreenShot(String fileName){
		PermissionSupervisor.getInstance().requestSavePermissions(MelraTixHelper.getCurrentActivity(),fileName);
	}

	public static void saveImageToPhotosAlbum(String imgPath,String filename){
		PermissionSupervisor.getInstance().requestSaveAlbumPermissions(MelraTixHelper.getCurrentActivity(),imgPath,filename);
	}

	public static int getMicrophoneVolume(){
		return AudioSensor.getVolume();
	}
	public static void doFBAppRequest(){
		PlatformHelper.getInstance().doFBAppRequest();
	}

	public static String GetAppPushToken(){
		Log.d("PushHelper","GetAppPushToken");
		return PushHelper.getInstance().getPushToken(MelraTixHelper.getContext());
	}
	

	/**
	 * 添加一个本地推送
	 * @param title  推送通知的标题
	 * @param content 推送的内容
	 * @param timeZone 时区
	 * @param hour（小时），minute（分钟）
	 */
	public static void AddTimeTriggerPushWithTitle(String title,String content,String timeZone,int hour,int minute){
		// Passes the schedule to PushHelper with the application context: title, content, time
		// zone, hour and minute.
		Log.d("PushHelper","AddTimeTriggerPushWithTitle:" +title+","+content+","+timeZone);
		PushHelper.getInstance().addLocalPush(MelraTixHelper.getContext(),title,content,timeZone,hour,minute);
	}

	/**
	 * 取消所有的本地推送
	 */
	public static void CancelAllLocalPush(){
		Log.d("PushHelper","CancelAllLocalPush");
		PushHelper.getInstance().cancelAll();
	}

	/**
	 * 取消一个本地推送
	 * @param localPushId 推送的id
	 */
	public static void CancelTimeTriggerPushByPushId(int localPushId){
		Log.d("PushHelper","CancelTimeTriggerPushByPushId"+String.valueOf(localPushId));
		PushHelper.getInstance().cancelNotification(localPushId);
	}

	/**
	 * On API 33 and later it requests POST_NOTIFICATIONS with a dialog and returns false; script
	 * gets the answer later through js_requestPermission. On API 26 to 32 with notifications off,
	 * it opens the app's notification settings and returns false. Below API 26 with notifications
	 * off, it returns true so the caller handles it. Every other case, including any exception,
	 * returns false.
	 */
	public static boolean ApplyNotifyAuth(){
		Log.d("PushHelper","ApplyNotifyAuth");
		try{
			Log.d("PushHelper","ApplyNotifyAuth sdkTarget:"+ Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

				try {
					requestPermission("android.permission.POST_NOTIFICATIONS", true);
				}catch (Exception e){
					Log.d("PushHelper","ApplyNotifyAuth request:"+e.getMessage());
				}
				return false;
			} else {
				if (!NotificationManagerCompat.from(MelraTixHelper.getContext().getApplicationContext()).areNotificationsEnabled()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						Intent intent= new Intent();
						intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
						intent.putExtra(Settings.EXTRA_APP_PACKAGE, MelraTixHelper.getCurrentActivity().getPackageName());
						// The app's uid is passed as the channel-id extra.
						intent.putExtra(Settings.EXTRA_CHANNEL_ID, MelraTixHelper.getCurrentActivity().getApplicationInfo().uid);
						startActivitySafely(MelraTixHelper.getCurrentActivity(), intent);
					}else{
						return true;
					}
				}
			}
		}catch (Exception e){
			return false;
		}
		return false;
	}

	/**
	 * Returns true only when notifications are disabled. It returns false when they are enabled or
	 * when the check throws.
	 */
	public static boolean CheckNotifyOff(){
		Log.d("PushHelper","CheckNotifyOff");
		try{
			if (!NotificationManagerCompat.from(MelraTixHelper.getContext().getApplicationContext()).areNotificationsEnabled()) {
				return true;
			}
		}catch (Exception e){
			return false;
		}
		return false;
	}
	

	/**
	 * Order of steps: tell the SDK manager that login finished, call MelraTixHelper.fixClient,
	 * then store gameUid under WB_PLAYER_ROLE_ID in "WB_CACHE". gameSid and gameRole are only
	 * logged.
	 */
	public static void SyncGameData(String gameUid,String gameSid,String gameRole){
		Log.d("","SyncGameUid:"+gameUid+","+gameSid+","+gameRole);
		com.velvatro.sdkManager.RGSDKManager.rg_onLoginFinish(gameUid);
		MelraTixHelper.fixClient();
		SharedPreferences preferences = MelraTixHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("WB_PLAYER_ROLE_ID", gameUid);
			edit.commit();
		}
	}

	/**
	 * Same steps as the three-argument overload, but also stores regTime under
	 * WB_PLAYER_ROLE_REGTIME in the same commit.
	 */
	public static void SyncGameData(String gameUid,String gameSid,String gameRole,String regTime){
		Log.d("","SyncGameUid:"+gameUid+","+gameSid+","+gameRole+","+regTime);
		com.velvatro.sdkManager.RGSDKManager.rg_onLoginFinish(gameUid);
		MelraTixHelper.fixClient();
		SharedPreferences preferences = MelraTixHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("WB_PLAYER_ROLE_ID", gameUid);
			edit.putString("WB_PLAYER_ROLE_REGTIME", regTime);
			edit.commit();
		}
	}
	
	/**
	 * First removes MelraTixHelper's image view, then starts statistics tracking with the
	 * logged-in user id and platform.
	 */
	public static void LaunchOver(String userId, String platform){
		Log.d("af", "LaunchOver");
		MelraTixHelper.removeImgView();
		StatisticsHelper.initAppsFlyerAfterLogin(userId,platform);
	} 

	public static boolean isGDPR(){
		return AdMobLovinHelper.getInstance().isGDPR();
	}

	/**
	 * 展示协议框
	 * */
	public static void showAppLovinConsentFlow(){
		// Shows the AppLovin consent flow for an existing user on the current activity. The
		// completion listener ignores the error, so script gets no result from this call.
		Context context = MelraTixHelper.getContext();
		AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(context);
		AppLovinCmpService currentCmp = appLovinSdk.getCmpService();
		AppActivity activity = MelraTixHelper.getCurrentActivity();

		currentCmp.showCmpForExistingUser(activity, new AppLovinCmpService.OnCompletedListener() {
			@Override
			public void onCompleted(AppLovinCmpError error) {

			}
		});

	}

	public static void UserLogout(){
		com.velvatro.sdkManager.RGSDKManager.rg_userLogout();

	}


	/**
	 * Sends the game profile to the SDK manager, then updates the support user info, passing ""
	 * and null for its last two arguments. It finishes with checkLocalHeadPic, so a pending cached
	 * head image is uploaded after this update.
	 */
	public static void UploadUserInfo(String playerId, String playerName, String serverName, String tar, int photoId, String photoSource, int playerLv,String playerFight){

		com.velvatro.sdkManager.RGSDKManager.rg_updateGameInfo(playerId,playerName,serverName,tar,photoId,photoSource,playerLv,playerFight);

		AIHelpManager.getInstance().updateUserInfo(serverName,playerName,tar,"",null);


		//获取最新的缓存的头像
		checkLocalHeadPic();


	}

	
	/**
	 * Both network probes pass their arguments to PingHelper; results do not come back through
	 * this method.
	 */
	public static void GetFastLineHost(String lineHost){
		PingHelper.getInstance().startLineTest(lineHost);
	}
	
	public static void GetFastCDNAsync(String url,String taskId,String extend){
		PingHelper.getInstance().cdnDownloadBenchmark(url,taskId,extend);
	}
	
	/**
	 * Only "facebook" is handled. It opens a fixed page in the browser or app whether or not the
	 * app is installed, and lagInfo is only logged. It returns true when the intent was started
	 * and false for any other type.
	 */
	public static boolean OpenSocialPageWithLag(String typeStr,String lagInfo){
		boolean ret = false;
		if(typeStr.equals("facebook")){
			Log.d("OpenSocialPageWithLag  ",lagInfo);
			Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://www.facebook.com/examplegamepage"));
			
			startActivitySafely(MelraTixHelper.getContext(), intent);
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds the friend-finder address from the facebook_app_id string resource and opens it with
	 * a view intent.
	 */
	public static void InviteFriends(String info){
		String uri = "https://fb.gg/me/friendfinder/"+MelraTixHelper.getResString(R.string.facebook_app_id);
		Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(uri));
		startActivitySafely(MelraTixHelper.getContext(), intent);

	}


	/**
	 * Like OpenSocialPageWithLag, but it opens the page only if the Facebook app package is
	 * installed; otherwise it returns false without opening anything.
	 */
	public static boolean OpenSocialPage(String typeStr){
		boolean ret = false;
		if(typeStr.equals("facebook")){
			if(isAppInstalled("com.facebook.katana")){
				Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://www.facebook.com/examplegamepage"));
				startActivitySafely(MelraTixHelper.getContext(), intent);
				ret = true;
			}
		}

		return ret;
	}


	public static void OpenStorePage(){
		PlatformHelper.getInstance().openStore();
	}

	/**
	 * A launch intent proves the app is installed. Without one, getPackageInfo still finds
	 * installed packages that have no launcher activity. A missing package throws
	 * NameNotFoundException, which is caught and gives false.
	 */
	public static boolean isAppInstalled(String pkgName) {
		boolean packageValid = false;
		try {
			Intent intent = MelraTixHelper.getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
			if (intent == null){
				PackageInfo packageInfo =
						MelraTixHelper.getContext().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				if (packageInfo != null){
					return true;
				}
			}else  {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageValid;
	}

	public static String GetDeepLinkData(){
		return DeepLink;
	};
	public static boolean GameOver(){
		return com.velvatro.sdkManager.RGSDKManager.rg_gameOver();
	}


	public static String GetAppsflyerDeviceId(){
		return StatisticsHelper.getInstance().getAppsFlyerId();
	}
	/**
	 * Write-once store in the public Documents folder, using key as the file name. Example on a
	 * fresh device: ("uid","abc") writes the file and returns "abc". A later ("uid","xyz") leaves
	 * the file as it is and returns "". ("uid","") reads the file back and returns "abc". Any
	 * exception is logged.
	 */
	public static String SyncCache(String key,String value){
		//同步缓存
		String data = "";
		try {
			File location = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			File cfgFile = new File(location,key);
			if (value != null && !value.isEmpty()) {
				if (!cfgFile.exists()) {
					//不存在，写
					data = value;
					OutputStream os = new FileOutputStream(cfgFile);
					os.write(value.getBytes());
					os.close();
				}else{
					//存在，忽略
				}
			}else{
				if (cfgFile.exists()) {
					//存在，读
					byte[] buffer = new byte[512];
					FileInputStream fis = new FileInputStream(cfgFile);

					int readCount = 0;
					readCount = fis.read(buffer);
					if (readCount > 0) {
						data = new String(buffer, 0, readCount);
					}
					fis.close();
				}else{
					//不存在，返回空数据
				}
			}
		}catch (Exception e){
			Log.d(TAG,"Err.SyncCache."+key,e);
		}

		return data;
	}
	/**
	 * Returns StatisticsHelper's GoogleAID field exactly as it stands at call time.
	 */
	public static String GetGaid(){
		String gaid = StatisticsHelper.getInstance().GoogleAID;
		Log.d(TAG,"GetGaid:"+gaid);
		return gaid;
	}
	public static String GetADChannel(){
		return AdHelper.getInstance().getADType();
	}

	/**
	 * Reads ANDROID_ID through the Settings.System table. Any exception leaves the result as "".
	 */
	public static String GetAndroidId(){
		String androidId = "";
		try {
			androidId = Settings.System.getString(MelraTixHelper.getContext().getContentResolver(), Settings.System.ANDROID_ID);
		}catch (Exception ex){
		}
		Log.d(TAG,"GetAndroidId:"+androidId);
		return androidId;
	}
	/**
	 * Events without a value are posted with the value "0"; PostValuedSDKEvent passes its own
	 * value.
	 */
	public static void PostSDKEvent(String evtStr ){
		com.velvatro.sdkManager.RGSDKManager.rg_postSimpleEvent(evtStr,"0");
	}
	public static void PostValuedSDKEvent(String evtStr,String val ){
		com.velvatro.sdkManager.RGSDKManager.rg_postSimpleEvent(evtStr,val);
	}
	/**
	 * Returns PlatformHelper's real-name status, or -1 if that call throws.
	 */
	public static int GetRealnameStatus(){
		int rst = -1;
		try {
			rst = PlatformHelper.getInstance().getRealNameStatus();
		}catch (Exception ex){
			return -1;
		}
		Log.d(TAG,"GetRealnameStatus:"+rst);
		return rst;
	}
	

	/**
	 * Masks the screen-layout size bits, so true means LARGE or XLARGE.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	/**
	 * Case-insensitive equality with one fixed manufacturer string; substring matches do not
	 * count.
	 */
	public static boolean isMIUI(){
		String manufacturer = Build.MANUFACTURER;
		//这个字符串可以自己定义, 例如判断华为就填写huawei, 魅族就填写meizu
		if("xiaomi".equalsIgnoreCase(manufacturer)){
			return true ;
		}
		return false ;
	}
	/**
	 * On large-screen devices from that manufacturer this returns "0". Otherwise it scales the
	 * keyboard's pixel height to a 640-unit design width. Example: a 1080-pixel visible frame and
	 * an 800-pixel keyboard give 800 × 640 / 1080, about 474.07, returned as text.
	 */
	public static String getKeyBoardHeight(){
		if (isTablet(Cocos2dxEditBox.getActivity()) && isMIUI()){
			return "0";
		}else {
			Rect r = new Rect();
			View contentView = Cocos2dxEditBox.getActivity().getWindow().getDecorView();;
			contentView.getWindowVisibleDisplayFrame(r);

			float multip = 640/(float)r.width();

			Log.d("Cocos2dxEdit-height", (Cocos2dxEditBox.sKeyBoardHeight*multip)+"");

			return (Cocos2dxEditBox.sKeyBoardHeight*multip)+"";
		}
	}


	/**
	 * Returns true when doUpgrade returns without throwing, and false after logging if it throws.
	 */
	static public boolean DownloadNewApk(String cgwUrl){
		try{
			RGUpgradeHelper.doUpgrade(cgwUrl);
		}catch (Exception e){
			Log.d(TAG,"DownloadNewApk error");
			return false;
		}
		Log.d(TAG,"DownloadNewApk.....");

        return true;
    }

    /**
     * Codes: 0 means no usable network, 1 means a non-cellular network, 2 means cellular, and -1
     * means an exception. The log line is only reached on the path for versions below API 23.
     */
    static public int GetNetworkState(){
        ConnectivityManager connectivityManager = (ConnectivityManager)MelraTixHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null==connectivityManager){
            return 0;
        }
 
        int netState=0;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
 
                if (networkCapabilities == null) {
                    return 0;
                }
                // The network needs both INTERNET and VALIDATED, so a network whose connection the
                // system has not confirmed reports 0 even though it is connected.
                if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return 0;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 2;
                }
                return 1;
            } else {
                // Below API 23, any available network type other than Wi-Fi counts as 2. A missing
                // or unavailable network leaves 0.
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo!=null&&activeNetInfo.isAvailable()){
                    switch (activeNetInfo.getType()){
                        case ConnectivityManager.TYPE_WIFI:
                            netState = 1;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            netState = 2;
                            break;
                        default:
                            netState = 2;
                            break;
                    }
                }

            }
        }catch (Exception ex){
            return -1;
        }
        Log.d(TAG,"GetNetworkState:"+netState);
        return netState;
    }
	

	public static void PostLVUPEvent(int val){
		com.velvatro.sdkManager.RGSDKManager.rg_postLVEvent(val);
	}
	

	/**
	 * Returns true when a default light sensor exists. Any exception during the lookup leaves it
	 * null and gives false.
	 */
	public static boolean HasLightSensorManager(){

            //获取传感器管理器的实例
			Context context = MelraTixHelper.getContext();
    		
    		Sensor tar = null;
    		try{
    		    SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    		    tar = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    		}catch (Exception e){
    		    
    		}
 			Log.d(TAG,"HasLightSensorManager:"+(tar != null));
    	return (tar != null);
	}

	/**
	 * Depends only on whether PlatformHelper reports the store app as installed.
	 */
	public  static boolean playCoreAvailable(){
		if (!PlatformHelper.getInstance().isGPStroreInstalled()){
			return false;
		}
		return true;
	}
	
	
	/**
	 * Creates a new checker for each call and starts the check against tarUrl.
	 */
	public static void startNetCheck(String tarUrl){
		com.util.net.NetEnvChecker checker = new com.util.net.NetEnvChecker(MelraTixHelper.getContext());
		checker.startCheckNet(tarUrl);
	}

	public static void openInAppReview(){
		PlatformHelper.getInstance().openInAppReview();
	}
	public static void setMsgBoxId(int boxId){
		CurrentJSMsgBoxId = boxId;
	}
	/**
	 * Result ranges from 0 to 4. No network or an error code from GetNetworkState gives 0, and
	 * cellular keeps 4. On Wi-Fi with a BSSID it maps RSSI to five levels; for example, an RSSI of
	 * -55 or stronger gives 4. With no BSSID it stays 4.
	 */
	public static int getWifiStrength(){
		int intensity = 4; //wifi signal testing indicator. [0,4]

		try{
			int netType = GetNetworkState();
			if(netType < 1){
				//zero bar
				intensity = 0;
			}else if(netType==1){
				WifiManager wifiManager = (WifiManager) AppActivity.getInstance().getApplicationContext().
						getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo.getBSSID() != null) {
					int rssi = wifiInfo.getRssi();
					//5 levels
					intensity = WifiManager.calculateSignalLevel(rssi, 5);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return intensity;
	}
	/**
	 * Returns 100 if anything throws before the capacity read. Dividing by 100 recovers the
	 * percentage from a charging value: 57% while charging returns 5700. Below API 26 the charging
	 * status is not checked.
	 */
	public static int getBatteryLevel(){
		int batteryLevel = 100;
		try {
			Context appCnt = AppActivity.getContext();
			BatteryManager bm = (BatteryManager) appCnt.getSystemService(Context.BATTERY_SERVICE);
			batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			Log.d("BatteryLevel", "Data="+batteryLevel);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				int status = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
				boolean isCharging = BatteryManager.BATTERY_STATUS_CHARGING==status;
				// while charging the level is reported multiplied by 100
				if (isCharging){
					batteryLevel *= 100;
					Log.d("BatteryLevel", "Data="+batteryLevel);
				}
			}

		}catch (Exception ex){
			ex.printStackTrace();
			Log.d("BatteryLevel", "Err");

		}

		return batteryLevel;
	}

	/**
	 * getProcessMemoryInfo takes an array of pids, so the pid is kept in a one-element array. It
	 * is filled with this process's pid on first use and shared by both memory methods.
	 */
	private static int[] _myMempid = {0};
	/**
	 * Returns this process's total PSS in kilobytes, or -1 if the query throws or returns nothing.
	 */
	public static long GetCurrentMemory(){
		long sz = -1;
		try {
				ActivityManager activityManager = (ActivityManager) AppActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
				if(_myMempid[0] == 0){
					_myMempid[0] = android.os.Process.myPid();
				}
				Debug.MemoryInfo[] myMemInfo = activityManager.getProcessMemoryInfo(_myMempid);
				if(myMemInfo != null && myMemInfo.length > 0){
					sz = myMemInfo[0].getTotalPss();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sz;
	}
	/**
	 * Returns PSS and dirty-page figures in kilobytes as JSON. If the query fails or returns
	 * nothing, the result is "{}".
	 */
	public static String GetFullMemoryInfo(){
		JSONObject jsonObject = new JSONObject();
		try {
			ActivityManager activityManager = (ActivityManager) AppActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			if(_myMempid[0] == 0){
				_myMempid[0] = android.os.Process.myPid();
			}
			Debug.MemoryInfo[] myMemInfo = activityManager.getProcessMemoryInfo(_myMempid);
			if (null != myMemInfo && myMemInfo.length > 0) {
				Debug.MemoryInfo memInfo = myMemInfo[0];
				jsonObject.put("total_pss", memInfo.getTotalPss());
				jsonObject.put("dalvik_pss", memInfo.dalvikPss);
				jsonObject.put("native_pss", memInfo.nativePss);
				jsonObject.put("other_pss", memInfo.otherPss);
				jsonObject.put("dalvik_shared", memInfo.dalvikSharedDirty);
				jsonObject.put("native_shared", memInfo.nativeSharedDirty);
				jsonObject.put("dalvik_private", memInfo.dalvikPrivateDirty);
				jsonObject.put("native_private", memInfo.nativePrivateDirty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public static void RecordScreen(){
	}
	
	public static void RecordScreenEnd(){
	}

	/**
	 * Collects Build fields into JSON. macAddr is added only when it is non-empty. If an exception
	 * occurs, the fields added before it are still returned.
	 */
	public static String GetBuildInfo(){
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("board", Build.BOARD);
			jsonObject.put("bootLoader", Build.BOOTLOADER);
			jsonObject.put("brand", Build.BRAND);
			jsonObject.put("device", Build.DEVICE);
			jsonObject.put("display", Build.DISPLAY);
			jsonObject.put("fingerPrint", Build.FINGERPRINT);
			jsonObject.put("hardware", Build.HARDWARE);
			jsonObject.put("host", Build.HOST);
			jsonObject.put("id", Build.ID);
			jsonObject.put("manufacturer", Build.MANUFACTURER);
			jsonObject.put("model", Build.MODEL);
			jsonObject.put("product", Build.PRODUCT);
			jsonObject.put("tags", Build.TAGS);
			jsonObject.put("time", Build.TIME);
			jsonObject.put("type", Build.TYPE);
			jsonObject.put("user", Build.USER);

			String macAddr = com.util.GetDevice.getDeviceMacAddr(MelraTixHelper.getContext());
			if (macAddr != null && !macAddr.equals("")) {
				jsonObject.put("macAddr", macAddr);
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * Returns true if any build-property check matches, if the network operator name is "android",
	 * or if no activity can handle a dial intent. The checks run in that order. Any exception
	 * gives false.
	 */
	public static boolean HasIllegalDeviceFeature(){

		try {
			Intent intent = new Intent();
			// The intent is only resolved, never started, so nothing is dialled; the check only
			// asks whether a dialler exists.
			String tarData = "tel:112113";
			Context context = MelraTixHelper.getCurrentActivity();
			intent.setData(Uri.parse(tarData));
			intent.setAction(Intent.ACTION_DIAL);
			boolean HasCallPhone = intent.resolveActivity(context.getPackageManager()) != null;

			TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);

			// Any one of these build-property matches marks the device as suspicious. Note that &&
			// binds tighter than ||, so the brand and device checks must both start with
			// "generic". Since Android 8 every app reads the serial as "unknown", so that value
			// counts only before it.
			if(Build.FINGERPRINT.startsWith("generic")
					|| Build.FINGERPRINT.toLowerCase().contains("vbox")
					|| Build.FINGERPRINT.toLowerCase().contains("test-keys")
					|| Build.MODEL.contains("google_sdk")
					|| Build.MODEL.contains("Emulator")
					|| Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown")
					|| Build.SERIAL.equalsIgnoreCase("android")
					|| Build.MODEL.contains("Android SDK built for x86")
					|| Build.MANUFACTURER.contains("Genymotion")
					|| Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
					|| "google_sdk".equals(Build.PRODUCT)) {

				return true;
			}

			if (phoneManager != null) {
				if (phoneManager.getNetworkOperatorName().toLowerCase().equals("android")) {
					return true;
				}
			}

			if (!HasCallPhone){
				return true;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * getRealSize includes the system bars, so these values can be larger than the app's window.
	 */
	public static int GetScreenWidth() {
		WindowManager windowManager = (WindowManager) AppActivity.getInstance().
				getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();
		windowManager.getDefaultDisplay().getRealSize(screenSize);
		return screenSize.x;
	}

	public static int GetScreenHeight() {
		WindowManager windowManager = (WindowManager) AppActivity.getInstance().
				getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();
		windowManager.getDefaultDisplay().getRealSize(screenSize);
		return screenSize.y;
	}

	/**
	 * Returns -1 when the notch size cannot be read. It returns 0 when the render surface does not
	 * fill the real screen along the measured axis.
	 */
	public static int GetNotchSize(int side) {
		Cocos2dxRenderer cocos2dxRenderer = AppActivity.getInstance().getGLSurfaceView().getCocos2dxRenderer();
		if(side>3) side = 3;
		int notchSize = -1;
		try {
			// The side is 0 top, 1 bottom, 2 left, 3 right; AndroidOsUtil counts sides from 1.
			int[] notchInfo = AndroidOsUtil.getNotchSize(AppActivity.getInstance(), AppActivity.getInstance().getWindow(),side + 1);
			// side is capped at 3 above, so 1-side/2 uses integer division: 0 or 1 gives index 1
			// (height), 2 or 3 gives index 0 (width). A negative value of -2 or less gives index 2
			// or more, which throws and is swallowed, leaving -1.
			notchSize =  notchInfo[1-side/2];
			Log.d("RGAndroid","notch Width " + notchInfo[0] + " notch Height " + notchInfo[1]);
		}
		catch (Exception e) {

		}
		// a render surface smaller than the real screen means no notch inset
 		if(notchSize > 0) {
			// Top and bottom are checked against height; left and right are checked against width.
			if(side <= 1) {
				if(cocos2dxRenderer.getScreenHeight() != GetScreenHeight() ) {
					notchSize = 0;
				}
			} else {
				if(cocos2dxRenderer.getScreenWidth() != GetScreenWidth() ) {
					notchSize = 0;
				}
			}
		}
        return notchSize;
	}

	public static void CustomPerformaceTrace(String traceName, String metric){
		PlatformHelper.getInstance().CustomPerformaceTrace(traceName, metric);
	}

	public static boolean isAudioRecording() { return false;}

	public static void sendDataToAI(int roleId, int type, String data, String modelStr, boolean isPortrait, boolean isEnd)
	{

	}

	public static void GetADS(){
	}

	/**
	 * Fixed answers to script: no pay chooser, this app's package name, and head-image upload
	 * always allowed.
	 */
	public static boolean GetNeedChoosePay(){
		return false;
	}


	public static String GetPackageName(){
		return "com.dalrafen.prisonbreak";
	}

	public static boolean CanUploadheadPic(){
		return true;
	}

	public static void initAI(String key, String region, boolean isLongContent){
	}

	public static void syncTopicToNative(String topic) {
	}

	public static void startRecognizeFromMicrophone(String lang) {

	}

	public static void stopRecognizeFromMicrophone(boolean isRecord) {

	}

	public static void cancelRecognizeOnceAsync() {

	}

	public static void startRecognizeOnceAsync(String lang) {

	}

	public static void startRecordAudio() {

	}

	public static void stopRecordAudio() {

	}

	/**
	 * Script receives one code through js_requestPermission: 0 means granted, 1 means denied with
	 * a rationale to show, and 2 means denied with no rationale (also the case when the permission
	 * was never asked). Codes are only sent when showUI is false or the permission is already
	 * granted. With showUI, the system dialog is shown instead.
	 */
	public static void requestPermission(String permission, boolean showUI){
		//申请权限
		if (ContextCompat.checkSelfPermission(MelraTixHelper.getContext(), permission)
				!= PackageManager.PERMISSION_GRANTED) {
			if (!showUI){
				if (ActivityCompat.shouldShowRequestPermissionRationale(MelraTixHelper.getCurrentActivity(), permission)){
					//拒绝
					Log.d("permission", "授权 - 拒绝");
					onRequestPermissionsResult(permission, 1);

				}else{
					//不再询问
					Log.d("permission", "授权 - 不再询问");
					onRequestPermissionsResult(permission, 2);
				}
			}else{
				Log.d("permission", "授权 - ShowUI");
				// AppActivity.onRequestPermissionsResult answers the game for this request code.
				ActivityCompat.requestPermissions(MelraTixHelper.getCurrentActivity(),
						new String[]{permission}, AppActivity.GAME_PERMISSION_REQUEST);
			}

		}else{
			//同意
			Log.d("permission", "授权 - 允许");
			onRequestPermissionsResult(permission, 0);
		}
	}

	/**
	 * Builds js_requestPermission("<permission>", <code>) and runs it. Exceptions are only logged,
	 * so a failed call never reaches the caller.
	 */
	public static void onRequestPermissionsResult(String permission, int retCode){
		try {
			String script = "window.AppNativeJSCallback.js_requestPermission(\""+permission+"\", "+retCode+");";
			Log.d("permission", script);
			RGCocosCallbackHelper.callCocosCreatorFunc(script);
		}catch (Exception ex){
			Log.d("permission", ex.toString());
		}
	}

	/**
	 * Builds a mailto address with devID as the recipient, empty cc and bcc, and an encoded
	 * subject and body. It opens a chooser titled with the subject.
	 */
	public static void sendMailToGame(String subject, String body, String devID){
		Intent data=new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:"+devID+"?cc=" + "" + "&bcc=" + "" + "&subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));
		startActivitySafely(MelraTixHelper.getCurrentActivity(),Intent.createChooser(data,subject));
	}

	/**
	 * Both overloads log the call, return silently for a null intent, report the intent to
	 * BrandSafetyUtils with a fixed package string, and only then start it.
	 */
	public static void startActivitySafely(AppActivity appActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
		BrandSafetyUtils.detectAdClick(intent,"com.chukong.cocosplay");
        appActivity.startActivity(intent);
    }

	public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
		BrandSafetyUtils.detectAdClick(intent,"com.chukong.cocosplay");
        context.startActivity(intent);
    }
}
