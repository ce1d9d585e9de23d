/*
 * A dialog whose dismiss can first hide the soft keyboard opened by the view focused inside it.
 * Callers turn this on with setNeedCloseInput, and it is off by default.
 */
package com.caldanor.travel.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardCloseDialog extends Dialog {

    boolean isNeedCloseSoftKeyboard=false;

    public SoftKeyboardCloseDialog(Context context) {
        super(context);
    }

    public SoftKeyboardCloseDialog(Context context, int theme) {
        super(context, theme);
    }

    public SoftKeyboardCloseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        // This runs before super.dismiss so the focused view and its window token are read while
        // the dialog window is still shown. With no focused view, nothing is hidden.
        if(isNeedCloseSoftKeyboard){
            InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus != null) {
                mInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }

        super.dismiss();
    }

    public void setNeedCloseInput(boolean isNeedCloseInput){
        this.isNeedCloseSoftKeyboard=isNeedCloseInput;
    }
}
