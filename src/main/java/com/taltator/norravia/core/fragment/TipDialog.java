/*
 * Builds a two-button question dialog from the dialog_tip layout. The Builder collects the text,
 * the two labels and their callbacks, and build() inflates the layout and wires each view. The
 * caller must call show() on the result. Neither button closes the dialog by itself, so each
 * callback decides whether to cancel it, as BaseThirdChannel.loginBindFail does.
 */
package com.taltator.norravia.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltator.norravia.core.R;

/**
 * A question with a left and a right button; with setClose(false) it has no close button and
 * cannot be dismissed otherwise.
 */
public class TipDialog extends Dialog {

    public interface OnLeftClickCallBack {
        void onLeftClick(TipDialog dialog);
    }

    public interface OnRightClickCallBack {
        void onRightClick(TipDialog dialog);
    }

    /**
     * Private, so a dialog is only made through Builder.build, which sets the content view before
     * any view lookup.
     */
    private TipDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * True by default: back cancels the dialog and the close icon shows. False removes both
         * ways out and leaves only the two buttons.
         */
        private boolean close = true;
        private String text, leftText, rightText;
        private OnLeftClickCallBack leftCallBack;
        private OnRightClickCallBack rightCallBack;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setClose(boolean close) {
            this.close = close;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setOnLeftClickListener(String leftText, OnLeftClickCallBack callBack) {
            this.leftText = leftText;
            this.leftCallBack = callBack;
            return this;
        }

        public Builder setOnRightClickListener(String rightText, OnRightClickCallBack callBack) {
            this.rightText = rightText;
            this.rightCallBack = callBack;
            return this;
        }

        public TipDialog build() {
            final TipDialog dialog = new TipDialog(activity);
            dialog.setContentView(R.layout.dialog_tip);
            dialog.setCancelable(close);
            // Touching outside never dismisses, even when close is true.
            dialog.setCanceledOnTouchOutside(false);
            ((TextView) dialog.findViewById(R.id.tv_tip_text)).setText(text);
            View ivClose = dialog.findViewById(R.id.iv_close);
            ivClose.setVisibility(close ? View.VISIBLE : View.GONE);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses cancel() rather than dismiss(), so a cancel listener the caller adds
                    // also runs.
                    dialog.cancel();
                }
            });
            Button left = dialog.findViewById(R.id.btn_left);
            left.setText(leftText);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners must be set before a button is tapped, because each callback
                    // is called as given.
                    leftCallBack.onLeftClick(dialog);
                }
            });
            Button right = dialog.findViewById(R.id.btn_right);
            right.setText(rightText);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightCallBack.onRightClick(dialog);
                }
            });
            return dialog;
        }
    }
}
