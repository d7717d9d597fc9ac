/*
 * A styled confirmation dialog with a title, an optional message, up to two buttons and an
 * optional four-column icon grid, assembled through Builder. Builder fills a DialogParams object,
 * and create() hands it to the protected constructor. create() also applies the cancel and
 * listener settings directly to the dialog. The view-bound parts (title, message, emergency
 * styling, buttons, adapter) are applied only in onCreate, once the layout exists. Afterwards the
 * same params object stays the source of truth: the button setters write their listeners back into
 * it and the shared click handler reads them from there.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;

public class ConfirmDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvMessage;
    private LinearLayout llDialog;
    private Button btnPositive;
    private Button btnNegative;
    private RecyclerView rvDialog;
    private View buttonDivider;
    /**
     * Held for the dialog's lifetime. onCreate binds the views from it, and
     * setPositiveButton/setNegativeButton overwrite its listener fields.
     */
    private DialogParams params;

    /**
     * One handler serves both buttons. It calls the listener stored in params, which the setters
     * also update. A button with a null listener just closes the dialog.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnPositive) {
                if (params.positiveButtonListener != null) {
                    params.positiveButtonListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            } else if (v == btnNegative) {
                if (params.negativeButtonListener != null) {
                    params.negativeButtonListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        }
    };

    /**
     * Protected, so instances come from Builder.create(), which applies the params fields that
     * onCreate does not read (cancel flags and dialog listeners).
     */
    protected ConfirmDialog(DialogParams params) {
        super(params.context, R.style.custom_dialog_loading);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);
        // find View Element
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        llDialog = (LinearLayout) findViewById(R.id.ll_dialog);
        btnPositive = (Button) findViewById(R.id.btn_positive);
        btnNegative = (Button) findViewById(R.id.btn_negative);
        rvDialog = (RecyclerView) findViewById(R.id.rv_dialog);
        buttonDivider = findViewById(R.id.button_divider);

        // bind params data to view
        setTitle(params.title);
        setMessage(params.message);
        // Must run after the view lookups above: it colours tvTitle and, in emergency mode, swaps
        // the llDialog background.
        setIsEmergency(params.isEmergency);
        // The button setters use btnPositive, btnNegative and buttonDivider without null checks,
        // so they can only run once setContentView and the lookups have completed.
        setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
        setNegativeButton(params.negativeButtonText, params.negativeButtonListener);
        setRecyclerView(params.adapter);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title leaves the layout's own text. The view check makes a call before onCreate
        // do nothing.
        if (title != null && tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        if (tvMessage != null) {
            // A null or empty message hides the TextView entirely, so a title-only dialog has no
            // blank gap.
            if (TextUtils.isEmpty(message)) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(message);
                tvMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setIsEmergency(boolean isEmergency) {
        // Only the emergency case changes the background. The normal case leaves the layout's
        // background and sets just the title colour.
        if (isEmergency) {
            if (llDialog != null) {
                llDialog.setBackgroundResource(R.drawable.border_emergency);
            }
            if (tvTitle != null) {
                tvTitle.setTextColor(params.context.getResources().getColor(R.color.red_e20101));
            }
        } else {
            if (tvTitle != null) {
                tvTitle.setTextColor(params.context.getResources().getColor(R.color.blue_2f7ffd));
            }
        }
    }

    public void setPositiveButton(CharSequence positiveButtonText,
                                  DialogInterface.OnClickListener positiveButtonListener) {
        params.positiveButtonListener = positiveButtonListener;
        // The handler is attached even when the button ends up hidden. A visible button with a
        // null listener simply dismisses the dialog.
        btnPositive.setOnClickListener(mButtonHandler);
        // The divider follows the positive button only: hiding the positive button also hides the
        // divider, whatever the negative button's state.
        if (TextUtils.isEmpty(positiveButtonText)) {
            btnPositive.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            btnPositive.setText(positiveButtonText);
            btnPositive.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setNegativeButton(CharSequence negativeButtonText,
                                  DialogInterface.OnClickListener negativeButtonListener) {
        params.negativeButtonListener = negativeButtonListener;
        btnNegative.setOnClickListener(mButtonHandler);
        if (TextUtils.isEmpty(negativeButtonText)) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativeButtonText);
            btnNegative.setVisibility(View.VISIBLE);
        }
    }

    public void setRecyclerView(RecyclerView.Adapter adapter) {
        if (rvDialog != null) {
            // The layout manager, four icons per row, is set on every call, before the adapter is
            // set or the grid is hidden.
            rvDialog.setLayoutManager(new GridLayoutManager(params.context, 4));
            // A null adapter hides the grid, so dialogs without icons show only text and buttons.
            if (adapter == null) {
                rvDialog.setVisibility(View.GONE);
            } else {
                rvDialog.setAdapter(adapter);
                rvDialog.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plain holder for every Builder setting. All fields start as null or false, so an untouched
     * Builder produces a dialog with no message, no visible buttons and no icon grid.
     */
    public static class DialogParams {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean isEmergency;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        /**
         * Both default to false, so unless Builder sets them, neither the back key nor an outside
         * tap cancels the dialog.
         */
        public boolean isCancelable;
        public boolean isCanceledOnTouchOutside;
        public RecyclerView.Adapter adapter;
        public DialogInterface.OnClickListener onClickListener;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;

        public DialogParams() {
            context = null;
            title = null;
            message = null;
            isEmergency = false;
            positiveButtonText = null;
            positiveButtonListener = null;
            negativeButtonText = null;
            negativeButtonListener = null;
            isCancelable = false;
            isCanceledOnTouchOutside = false;
            adapter = null;
            onClickListener = null;
            onCancelListener = null;
            onDismissListener = null;
            onKeyListener = null;
        }
    }

    public static class Builder {
        private DialogParams params;

        /**
         * The context is stored first because the int overloads resolve string resources through
         * it, e.g. setTitle(R.string.x) calls context.getText.
         */
        public Builder(Context context) {
            params = new DialogParams();
            params.context = context;
        }

        public Builder setTitle(String title) {
            this.params.title = title;
            return this;
        }

        /**
         * Resolved immediately with getText, so any styling in the string resource is kept as a
         * CharSequence.
         */
        public Builder setTitle(int textId) {
            this.params.title = this.params.context.getText(textId);
            return this;
        }

        public Builder setMessage(String message) {
            this.params.message = message;
            return this;
        }

        public Builder setMessage(int textId) {
            this.params.message = this.params.context.getText(textId);
            return this;
        }

        public Builder setIsEmergency(boolean isEmergency) {
            this.params.isEmergency = isEmergency;
            return this;
        }

        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            this.params.positiveButtonText = this.params.context.getText(textId);
            this.params.positiveButtonListener = listener;
            return this;
        }

        /**
         * A null or empty text hides this button once the dialog is created, but the listener is
         * still stored.
         */
        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.params.positiveButtonText = text;
            this.params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            this.params.negativeButtonText = this.params.context.getText(textId);
            this.params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.params.negativeButtonText = text;
            this.params.negativeButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.params.isCancelable = isCancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.params.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        /**
         * The adapter fills the icon grid. Passing null keeps the grid hidden.
         */
        public Builder setAdapter(RecyclerView.Adapter adapter, DialogInterface.OnClickListener onClickListener) {
            this.params.adapter = adapter;
            this.params.onClickListener = onClickListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.params.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.params.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.params.onKeyListener = onKeyListener;
            return this;
        }

        /**
         * Applies the settings that need no views directly to the new dialog. Title, message,
         * buttons and adapter are bound later in onCreate, which runs when the dialog is first
         * shown.
         */
        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(params);
            // set cancel properties
            dialog.setCancelable(params.isCancelable);
            dialog.setCanceledOnTouchOutside(params.isCanceledOnTouchOutside);
            // set listener
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            // Only the key listener is guarded. The cancel and dismiss listeners above are set
            // even when null.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }

        /**
         * Shorthand for create() followed by show(). The dialog is returned so the caller can
         * dismiss it later.
         */
        public ConfirmDialog show() {
            ConfirmDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
