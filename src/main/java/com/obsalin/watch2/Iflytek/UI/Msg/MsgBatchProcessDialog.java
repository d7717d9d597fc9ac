/*
 * Shows a dialog with a close area and two batch actions, and forwards the chosen action to the
 * listener given at construction. The two callbacks carry no data, and the dialog dismisses itself
 * right after calling one. Any follow-up, such as a confirmation, is left to the caller in its own
 * windows.
 */
package com.obsalin.watch2.Iflytek.UI.Msg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;

public class MsgBatchProcessDialog extends Dialog {

    public interface MsgBatchProcessListener {
        void onMarkAllMsgAsRead();
        void onDeleteAllMsg();
    }

    private MsgBatchProcessListener msgBatchProcessListener;

    private RelativeLayout rlClose;
    private TextView tvMarkAllMsgAsRead;
    private TextView tvDeleteAllMsg;


    public MsgBatchProcessDialog(Context context, MsgBatchProcessListener msgBatchProcessListener) {
        super(context, R.style.custom_dialog_loading);
        this.msgBatchProcessListener = msgBatchProcessListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_batch_process_dialog);
        // The back key and outside taps cannot close this dialog, so rl_close or one of the two
        // actions is the only way out.
        setCancelable(false);

        rlClose = (RelativeLayout) findViewById(R.id.rl_close);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("msgBatchProcessListener", "onClose");
                dismiss();
            }
        });

        tvMarkAllMsgAsRead = (TextView) findViewById(R.id.tv_mark_all_msg_as_read);
        tvDeleteAllMsg = (TextView) findViewById(R.id.tv_delete_all_msg);

        tvMarkAllMsgAsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap is ignored and the dialog stays open, because
                // dismiss sits inside the check; the delete action below behaves the same way.
                if (msgBatchProcessListener != null) {
                    msgBatchProcessListener.onMarkAllMsgAsRead();
                    dismiss();
                }
            }
        });

        tvDeleteAllMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgBatchProcessListener != null) {
                    msgBatchProcessListener.onDeleteAllMsg();
                    dismiss();
                }
            }
        });
    }

}
