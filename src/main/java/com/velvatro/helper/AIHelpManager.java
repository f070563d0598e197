/*
 * Lazily created singleton tied to the AIHelp support SDK: it implements the SDK's initialization
 * callback and keeps the current language for help screens, while init and onAIHelpInitialized
 * only write log lines.
 */
package com.velvatro.helper;

import android.util.Log;

import net.aihelp.common.Const;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelpManager implements OnAIHelpInitializedCallback {
    public final static String TAG = "AIHelpManager";
    private static AIHelpManager _instance;
    /**
     * Starts at the SDK's Const.CORRECT_LANGUAGE and is replaced only by updateLanguage, which
     * stores whatever it is given, null included.
     */
    private String _language = Const.CORRECT_LANGUAGE;

    public static AIHelpManager getInstance() {
        if (_instance == null) {
            _instance = new AIHelpManager();
        }
        return _instance;
    }

    public void init() {
        Log.d(TAG, "init: " + Const.CORRECT_LANGUAGE);
    }

    @Override
    public void onAIHelpInitialized() {
        Log.d(TAG, "onAIHelpInitialized");
    }

    public void updateLanguage(String language) {
        Log.d(TAG, "updateLanguage: " + language);
        _language = language;
    }

    public void updateUserInfo(String userId, String userName, String gameName, String vipLevel, String powerScore) {
    }

    public void showSingleFAQ(String singleFAQId) {
    }

    public void showURL(String url) {
    }

    public void showElva(String allFAQId, String autoStart, String singleFAQId, String transCSBtnText,
                         String autoStartText, String params) {
    }
}
