/*
 * Builds JavaScript calls to functions on window.AppNativeJSCallback and hands each one to
 * callCocosCreatorFunc, which queues it for evaluation on the Cocos GL thread. Most string
 * arguments pass through escapeJs so that quotes, backslashes and control characters cannot end
 * the JS string literal early. A few values (the token in PFLoginCallBackNew, ReportNetLog and
 * checkNeedConsume) are URI-encoded with Uri.encode instead, so the script side receives
 * percent-encoded text. The only shared state is curEvalScript, written by the queued runnable,
 * and useHeadImgCache, read by savedLocalHeadPathCallBack.
 */
package com.cocos.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.MelraTix.MelraTixHelper;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class RGCocosCallbackHelper {

    private final static String TAG = RGCocosCallbackHelper.class.getCanonicalName();
    /**
     * Inserted into scripts without escaping, so it must stay free of quotes and backslashes.
     */
    private final static String curPlatForm = "android";

    /**
     * Holds the script that evalString is currently running on the GL thread, and null between
     * evaluations; only the runnable in callCocosCreatorFunc writes it.
     */
    public static String curEvalScript = null;
    /**
     * When true, savedLocalHeadPathCallBack also stores the head image path in shared preferences
     * before notifying the script side.
     */
    static boolean useHeadImgCache = true;

    private static String escapeJs(String value)
    {
        if (value == null)
            return "null";
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == 0x7f) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Pads the hex to four digits; every character that reaches here is at most
                // 0x2029, so the hex never exceeds four digits.
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Returns as soon as the runnable is posted; the script runs later on the GL thread, so
     * callers get no result and no error back.
     */
    public static void callCocosCreatorFunc(final String vScript)
    {
        MelraTixHelper.getCurrentActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Set before evaluation and reset afterwards, so it is non-null only while this
                // script is being evaluated.
                curEvalScript = vScript;
                Cocos2dxJavascriptJavaBridge.evalString(vScript);
                curEvalScript = null;
            }
        });
    }

    public static void getDeviceIdCallback(String deviceId)
    {
        // The device id is escaped, and the third argument is always the fixed text localDeviceId.
        callCocosCreatorFunc("window.AppNativeJSCallback.js_rgGetDeviceId(\""
                + curPlatForm
                + "\" ,\""
                + escapeJs(deviceId)
                + "\",\""
                + "localDeviceId"
                +"\");");
    }

    public static void OnShowCallback()
    {
        // When the MelraTixHelper flag is off, no script is sent at all.
        if(!MelraTixHelper.onShowActive)
            return;

        callCocosCreatorFunc("window.AppNativeJSCallback.js_rgOnShowCallback();");
    }

    public static void OnHideCallback()
    {
        if(!MelraTixHelper.onHideActive)
            return;

        callCocosCreatorFunc("window.AppNativeJSCallback.js_rgOnHideCallback();");
    }

    public static void ShowADCallBack(String adData) {
        // Intentionally does nothing.
    }

    public static void PayCallBack(String payData) {
        // payData sits inside single quotes; escapeJs escapes single quotes as well, so the
        // literal stays closed.
        callCocosCreatorFunc("window.AppNativeJSCallback.js_PayCallBack('" + escapeJs(payData) + "');");
    }

    public static void FixOrderOnlineCallBack(String proid, String payData) {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_fixLostOrderFromOrderData('"+escapeJs(proid) + "', '" + escapeJs(payData) +"');");
    }

    public static void resendGoodsListCallBack(String goodslist) {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_payResendListCallBack('"+escapeJs(goodslist)+"');");
    }

    public static void appRequestCallBack(String resultStr) {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_appRequestCallBack('"+escapeJs(resultStr)+"');");
    }

    public static void savedLocalHeadPathCallBack(String localHeadPath, String url) {
        if (useHeadImgCache) {
            // commit() writes synchronously before the script is queued, so the path is stored
            // even if the JS callback never runs.
            SharedPreferences preferences = MelraTixHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LOCAL_HEADIMG_CACHE", localHeadPath);
            editor.commit();
        }
        callCocosCreatorFunc("window.AppNativeJSCallback.js_savedLocalHeadPathCallBack('"+curPlatForm+"','"+escapeJs(localHeadPath)+"','"+escapeJs(url)+"');");
    }

    public static void GetWXCodeCallBack(String code, String error)
    {
        // The status is derived from error: an empty error gives "success" and anything else gives
        // "failed". A null error throws at isEmpty before anything is queued.
        callCocosCreatorFunc("window.AppNativeJSCallback.js_wxLoginResultCallback(\""
                +curPlatForm
                + "\" ,\""
                + (error.isEmpty()?"success":"failed")
                + "\",\'"
                + escapeJs(code)
                +"\',\""
                + escapeJs(error)
                +"\");");
    }

    public static void GetPFCodeCallBack(String code, String error)
    {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_pfLoginResultCallback(\""
                +curPlatForm
                + "\" ,\""
                + (error.isEmpty()?"success":"failed")
                + "\",\'"
                + escapeJs(code)
                +"\',\""
                + escapeJs(error)
                +"\");");
    }
    /**
     * Here status depends on nickname rather than an error: an empty nickname gives "success". The
     * token is URI-encoded, not escaped, so "a b" arrives as "a%20b" and the script side has to
     * decode it.
     */
    public static void PFLoginCallBackNew(
            String pfcode, String token,String nickname
    )
    {
        String result=(nickname.isEmpty()?"success":"failed");
        String token_encode=Uri.encode(token);
        // Only exceptions thrown while building or posting the script are caught; a null nickname
        // throws before this block is reached.
        try{
            callCocosCreatorFunc(
                    "window.AppNativeJSCallback.js_pfLoginResultCallback("
                            +"\""+ escapeJs(pfcode)+"\""
                            + " ,\""
                            + result
                            + "\",\""
                            + token_encode
                            +"\",\""
                            + escapeJs(nickname)
                            +"\");"
            );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void PFLoginCallBack(
            String pfcode, String token,String nickname
    )
    {
        // Uses the same status rule as PFLoginCallBackNew but targets js_pfLoginCallback and
        // passes the token escaped instead of encoded.
        callCocosCreatorFunc("window.AppNativeJSCallback.js_pfLoginCallback(\""
                +escapeJs(pfcode)
                + "\" ,\""
                + (nickname.isEmpty()?"success":"failed")
                + "\",\'"
                + escapeJs(token)
                +"\',\""
                + escapeJs(nickname)
                +"\");");
    }

    public static void LoginGuestCallBack(String userid, String error)
    {
        // error only selects the status; just the userid is passed through.
        callCocosCreatorFunc("window.AppNativeJSCallback.js_pfLoginGuestCallback(\""
                + (error.isEmpty()?"success":"failed")
                + "\",\'"
                + escapeJs(userid)
                +"\');");
    }

    public static void PauseGame()
    {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_pauseGame()");
    }

    public static void ResumeGame()
    {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_resumeGame()");
    }

    public static void SetFastLineHost(String host)
    {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_findBestConnectIpCallback(\""+curPlatForm+"\",\""+escapeJs(host)+"\");");
    }

    public static void SetFastDonwloadURL(String url)
    {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_findBestCDNCallback(\""+curPlatForm+"\",\""+escapeJs(url)+"\");");
    }

    public static void ReportError(String errorStr) {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_errorReport(\"" + escapeJs(errorStr) + "\");");
    }
    public static void ReportNetLog(String errorStr) {
        // The percent-encoded output uses no quotes or backslashes, so it can go inside the
        // double-quoted literal without escapeJs.
        String encodeStr=Uri.encode(errorStr);
        callCocosCreatorFunc("window.AppNativeJSCallback.js_ReportNetLog(\"" + encodeStr + "\");");
    }

    public static void openGameMsgBox(String title, String text)
    {
        String script = "window.AppNativeJSCallback.js_openMsgBox(\""+escapeJs(title)+"\",\""+escapeJs(text)+"\");";
        Log.d("openGameMsgBox", script);
        callCocosCreatorFunc(script);
    }

    public static void closeGameMsgBox(int msgId)
    {
        // An int needs no quoting or escaping, so msgId is concatenated directly.
        String script = "window.AppNativeJSCallback.js_closeMsgBox("+msgId+");";
        Log.d("js","script = "+script);
        callCocosCreatorFunc(script);
    }

    public static void checkNeedConsume(String resendOrderList)
    {
        // The order list is URI-encoded, so the script side receives percent-encoded text.
        String orderstr=Uri.encode(resendOrderList);
        callCocosCreatorFunc("window.AppNativeJSCallback.js_checkConsumedOrders(\""
                + orderstr
                + "\");");
    }

    public static void UserLogoutCallBack()
    {
        Log.d(TAG,"UserLogoutCallBack");
        callCocosCreatorFunc("window.AppNativeJSCallback.js_userLogoutCallback();");
    }

    public static void SyncFacebookHeadInfo()
    {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_syncFacebookHeadInfo()");
    }

    public static void Rg_sendBI(String activeKey, Map<String, String> paramsMap)
    {
        // A null paramsMap throws here, before any script is built.
        Log.d(TAG, "Rg_sendBI   activeKey :  " + activeKey + "    paramsMap: " + paramsMap.toString());

        // Builds a flat JSON object by hand. Keys and values are quoted as JSON strings, and a
        // null value becomes the text null inside quotes. An empty map gives "" rather than "{}".
        // For example, {a=1,b=2} becomes {"a":"1","b":"2"}, with order following the map's
        // iteration order.
        String json = "";
        for(Map.Entry<String, String> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (json.length() > 0) {
                json += ",";
            }
            else if(json.length() == 0) {
                json = "{";
            }

            json += JSONObject.quote(String.valueOf(key)) + ":" + JSONObject.quote(String.valueOf(value));
        }

        if (json.length() > 0) {
            json += "}";
        }

        String script = "window.AppNativeJSCallback.js_nativeCallBI(\""
                + curPlatForm
                + "\" ,\""
                + escapeJs(activeKey)
                + "\"";

        // The JSON text is escaped a second time because it is passed as a JS string and not as an
        // object literal; {"a":"1"} appears in the script as {\"a\":\"1\"}. An empty map sends an
        // empty string.
        script += ",\"" + escapeJs(json) + "\"";

        script += ");";
        Log.d(TAG, "script: " + script);
        callCocosCreatorFunc(script);
    }

    public static void showWaitingAniView() {
        // curPlatForm goes inside single quotes here, not double quotes as in the other callbacks.
        callCocosCreatorFunc("window.AppNativeJSCallback.js_showWaitingAniView('"+curPlatForm+"');");
    }

    public static void hideWaitingAniView() {
        callCocosCreatorFunc("window.AppNativeJSCallback.js_hideWaitingAniView('"+curPlatForm+"');");
    }

    public static void recognizeFromMicrophone(String result) {
        // The script is logged before it is queued, so the log shows the escaped text.
        String script = "window.AppNativeJSCallback.js_RecognizeFromMicrophone('" + escapeJs(result) + "');";
        Log.d(TAG, "script: " + script);
        callCocosCreatorFunc(script);
    }

    public static void recognizingFromMicrophone(String result) {
        String script = "window.AppNativeJSCallback.js_RecognizingFromMicrophone('" + escapeJs(result) + "');";
        Log.d(TAG, "script: " + script);
        callCocosCreatorFunc(script);
    }
    public static void logAdRevenueCallBack(String data)
    {
        // data is escaped and passed as a single single-quoted string argument.
        callCocosCreatorFunc("window.AppNativeJSCallback.js_logAdRevenueCallBack('" + escapeJs(data) + "');");
    }
}
