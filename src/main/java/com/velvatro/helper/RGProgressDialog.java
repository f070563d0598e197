/*
 * A progress dialog that back presses and outside touches can't cancel; tapping it the number of
 * times given at construction cancels it, and each earlier tap shows a toast with the taps left.
 */
package com.velvatro.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.Toast;

class RGProgressDialog extends ProgressDialog {
    private Context _context;
    private int _clickTimes = 0;
    private int _cancelClickTimes;
    public RGProgressDialog(Context context,int cancelClickTimes) {
        super(context);
        _context =context;
        _cancelClickTimes = cancelClickTimes;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN counts. With a threshold of 3, taps one and two show 2 and 1 left,
            // and the third tap cancels.
            _clickTimes++;
            if (_clickTimes >= _cancelClickTimes) {
                this.cancel();
                return true;
            } else {
                Toast.makeText(this._context,"再点" + (_cancelClickTimes - _clickTimes) + "次退出",Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
