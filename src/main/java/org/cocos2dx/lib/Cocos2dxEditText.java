/*
 * Text field that the Cocos2dxEditBox singleton shows and hides for in-game text entry. show
 * applies a length limit, default text, caret position, IME action and input type, then makes the
 * view visible and attaches listeners; hide makes the box's default edit text invisible and
 * detaches them. While attached, every text change is forwarded whole to
 * Cocos2dxEditBox.onKeyboardInput. A global layout listener infers keyboard visibility from window
 * frame heights, stores the keyboard height in Cocos2dxEditBox static fields, and hides the box
 * when the keyboard closes. Outside chat mode, onDraw paints an underline beneath the text.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class Cocos2dxEditText extends EditText {

    /**
     * Default underline colour, parsed once for all instances.
     */
    private final static int DARK_GREEN = Color.parseColor("#1fa014");

    private final String TAG = "Cocos2dxEditText";

    private Paint mPaint;

    /**
     * Display height read at init; the keyboard counts as shown when the hidden part of the window
     * exceeds a quarter of it.
     */
    private int mScreenHeight;

    /**
     * Set by show; when false, any editor action hides the edit box.
     */
    private boolean mIsMultiLine = false;

    /**
     * Built once in initWithContext, so addListeners and removeListeners add and remove the same
     * instance; a new instance could not be removed.
     */
    private TextWatcher mTextWatcher = null;

    private int mLineColor = DARK_GREEN;

    /**
     * Used as both the paint's stroke width and the underline's distance above the bottom padding
     * line.
     */
    private float mLineWidth = 2;

    public Cocos2dxEditText(Context context) {
        super(context);
        initWithContext(context);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }


    public Cocos2dxEditText(Cocos2dxActivity context) {
        super(context);
        initWithContext(context);
    }


    /**
     * Every constructor calls this. It reads the display height from the context's window service,
     * prepares the underline paint, builds the watcher and registers the layout listener once per
     * view.
     */
    public void initWithContext(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        mPaint = new Paint();
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLineColor);

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged (Editable s) {
                // Sends the full current text, not the changed range, to the edit box.
                Cocos2dxEditBox.getInstance().onKeyboardInput(s.toString());
            }
        };
        registKeyboardVisible();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!Cocos2dxEditBox.isChatMode()) {
            // The underline sits at height minus half the bottom padding minus the line width; for
            // height 100, padding 20 and width 2 that is y 88.
            int bottomPadding = getPaddingBottom()/2;
            // Adding getScrollX keeps the line under the visible area when text scrolls sideways.
            canvas.drawLine(getScrollX(), getHeight() - bottomPadding - mLineWidth, getScrollX()
                    + getWidth(), getHeight() - bottomPadding - mLineWidth, mPaint);
        }

        // Called after the line is drawn, so the text paints over it.
        super.onDraw(canvas);
    }

    public void show(String defaultText, int maxLength, boolean multiline, boolean passwordEnable,
                     String confirmType, String inputType) {
        mIsMultiLine = multiline;

        // Replaces any earlier filters with one length filter, which also truncates the setText
        // call below.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        setFilters(FilterArray);
        setText(defaultText);
        // The filter may cut defaultText, so the caret goes to the end of the shorter one;
        // maxLength 5 with "abcdefg" stores "abcde" and selects 5.
        if (getText().length() >= defaultText.length()) {
            setSelection(defaultText.length());
        }
        else {
            setSelection(getText().length());
        }

        setConfirmType(confirmType);
        setInputType(inputType, mIsMultiLine);

        setVisibility(View.VISIBLE);
        requestFocus();
        // Listeners are attached after setText, so the default text is not forwarded as keyboard
        // input.
        addListeners();
    }

    public void hide() {
        // Hides the edit box's default edit text, not necessarily this view, then detaches this
        // view's listeners.
        Cocos2dxEditBox.getInstance().mDefaultEditText.setVisibility(View.INVISIBLE);
        removeListeners();
    }


    /**
     * Maps the confirm type to an IME action and the button title from string resources.
     * IME_FLAG_NO_EXTRACT_UI keeps the full-screen extract editor off. An unknown type clears the
     * title and leaves the IME options as they were.
     */
    private  void setConfirmType(String confirmType) {
        if (confirmType.contentEquals("done")){
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_DONE);
            Cocos2dxEditBox.getInstance().mDefaultButtonTitle =
                    Cocos2dxEditBox.getActivity().getResources().getString(R.string.done);
        }
        else if(confirmType.contentEquals("next")){
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_NEXT);
            Cocos2dxEditBox.getInstance().mDefaultButtonTitle =
                    Cocos2dxEditBox.getActivity().getResources().getString(R.string.next);
        }
        else if(confirmType.contentEquals("search")){
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_SEARCH);
            Cocos2dxEditBox.getInstance().mDefaultButtonTitle =
                    Cocos2dxEditBox.getActivity().getResources().getString(R.string.search);
        }
        else if(confirmType.contentEquals("go")){
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_GO);
            Cocos2dxEditBox.getInstance().mDefaultButtonTitle =
                    Cocos2dxEditBox.getActivity().getResources().getString(R.string.go);
        }
        else if(confirmType.contentEquals("send")){
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_SEND);
            Cocos2dxEditBox.getInstance().mDefaultButtonTitle =
                    Cocos2dxEditBox.getActivity().getResources().getString(R.string.send);
        }
        else {
            Cocos2dxEditBox.getInstance().mDefaultButtonTitle = null;
            Log.e(TAG,  "unknown confirm type " + confirmType);
        }
    }

    /**
     * The multiline flag only affects "text". An unknown type is logged and the previous input
     * type stays.
     */
    private void setInputType(String inputType, boolean multiline){
        if (inputType.contentEquals("text")){
            if (multiline){
                setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
            }else{
                setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
        else if(inputType.contentEquals("email")){
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        else if(inputType.contentEquals("number")){
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else if(inputType.contentEquals("phone")){
            setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else if(inputType.contentEquals("password")){
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else {
            Log.e(TAG, "unknown input type " + inputType);
        }
    }

    private void addListeners()
    {
        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // In single-line mode any editor action, such as done or next, closes the box.
                if (!mIsMultiLine) {
                    Cocos2dxEditBox.getInstance().hide();
                }
                // Returning false lets the default action handling continue.
                return false;
            }
        });

        this.addTextChangedListener(mTextWatcher);
    }

    private void removeListeners() {
        this.setOnEditorActionListener(null);
        this.removeTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    private boolean keyboardVisible = false;
    private void registKeyboardVisible() {
        final ViewTreeObserver observer = this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The decor view's visible frame top is used as the status bar height.
                Rect rect0 = new Rect();
                Cocos2dxActivity activity = Cocos2dxEditBox.getActivity();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect0);
                int _statusBarHeight = rect0.top;

                Rect r = new Rect();
                Cocos2dxEditText.this.getWindowVisibleDisplayFrame(r);
                int screenHeight = Cocos2dxEditText.this.getRootView().getHeight();
                // For root height 2000 with a visible frame from 60 to 1200, the difference is
                // 2000-1140-60 = 800. That is above a quarter of a 2000 display (500), so the
                // keyboard counts as shown.
                int heightDiff = screenHeight - (r.bottom - r.top) - _statusBarHeight;
                if (heightDiff > mScreenHeight / 4) {
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                    }
                }
                else {
                    // Only the change from shown to hidden calls hide, so repeated layouts while
                    // the keyboard is closed do not hide again.
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        Cocos2dxEditBox.getInstance().hide();
                    }
                }

                int visibleHeight = rect0.height();
                if (keyboardVisible) {
                    // The height stored while the keyboard was closed is the baseline. A baseline
                    // of 1940 and a visible height of 1140 give a keyboard height of 798.
                    // handleKeyboardVisible runs on every layout while shown.
                    Cocos2dxEditBox.sKeyBoardHeight = Cocos2dxEditBox.sRootViewVisibleHeight - visibleHeight - 2;
                    Cocos2dxEditBox.getInstance().handleKeyboardVisible();
                    Log.d(TAG,"KeyBoardHeight="+Cocos2dxEditBox.sKeyBoardHeight);
                    Log.d(TAG,"heightDiff="+heightDiff);
                } else {
                    // The current visible height becomes the baseline for the next keyboard
                    // height.
                    Cocos2dxEditBox.sRootViewVisibleHeight = visibleHeight;
                    Cocos2dxEditBox.sKeyBoardHeight = 0;
                    Log.d(TAG,"rootViewVisibleHeight="+visibleHeight);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch is reported to a touch-detection utility under a fixed tag before normal
        // dispatch.
        DetectTouchUtils.viewOnTouch("org.coco2dx", Cocos2dxEditText.this, me);

        return super.dispatchTouchEvent(me);
    }
}
