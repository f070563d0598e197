// Stand-in for the engine's edit box: it hosts Cocos2dxEditText and sends input, keyboard height and completion to the game side.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class Cocos2dxEditBox {
    public static int sKeyBoardHeight = 0;
    public static int sRootViewVisibleHeight = 0;
    private static Cocos2dxEditBox sThis = null;

    private final Cocos2dxActivity mActivity;
    public Cocos2dxEditText mDefaultEditText;
    public String mDefaultButtonTitle = null;

    public Cocos2dxEditBox(Cocos2dxActivity activity, FrameLayout layout) {
        sThis = this;
        mActivity = activity;
        mDefaultEditText = new Cocos2dxEditText(activity);
        mDefaultEditText.setVisibility(View.INVISIBLE);
        layout.addView(mDefaultEditText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static Cocos2dxEditBox getInstance() {
        return sThis;
    }

    public static Cocos2dxActivity getActivity() {
        return sThis == null ? null : sThis.mActivity;
    }

    /** There is no chat mode here. */
    public static boolean isChatMode() {
        return false;
    }

    /** The entry the game's scripts call to open the edit box. */
    public static void show(final String defaultText, final int maxLength, final boolean multiline,
                            final boolean passwordEnable, final String confirmType, final String inputType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sThis.mDefaultEditText.show(defaultText, maxLength, multiline, passwordEnable, confirmType, inputType);
                sThis.inputMethodManager().showSoftInput(sThis.mDefaultEditText, 0);
            }
        });
    }

    public void hide() {
        mDefaultEditText.hide();
        inputMethodManager().hideSoftInputFromWindow(mDefaultEditText.getWindowToken(), 0);
        toGame("onKeyboardComplete(" + JSONObject.quote(mDefaultEditText.getText().toString()) + ")");
    }

    public void onKeyboardInput(String text) {
        toGame("onKeyboardInput(" + JSONObject.quote(text) + ")");
    }

    public void handleKeyboardVisible() {
        toGame("onKeyboardHeight(" + sKeyBoardHeight + ")");
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void toGame(final String call) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.Cocos2dxEditBox." + call + ";");
            }
        });
    }
}
