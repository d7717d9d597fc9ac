/*
 * Shows a list of titled phone numbers in a dialog and places a call to the tapped number. The
 * dialog builds a RecyclerView over the list it is given, and the inner adapter binds each item's
 * title and content, treating the content as the number. A tap closes the dialog first. On API 23
 * and later it calls only if CALL_PHONE is already granted; otherwise it hands the number to
 * MainActivity to request the permission, after an explanatory ConfirmDialog when the system asks
 * for a rationale.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;

import java.util.List;

/**
 *
 * 选择拨打电话窗口
 *
 */
public class SelectPhoneDialog extends Dialog {
    /**
     * Used for the layout manager, the divider, the permission check and to start the call;
     * permission requests only go through when it is a MainActivity.
     */
    private Context context;
    private List<RecyclerViewItem> list;

    /**
     * Items are shown in list order; a null list gives an empty dialog, because the adapter then
     * reports zero items.
     */
    protected SelectPhoneDialog(Context context, List<RecyclerViewItem> list) {
        super(context, R.style.custom_dialog_loading);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_phone_dialog);

        RecyclerView rvPhone = (RecyclerView) findViewById(R.id.rv_phone);

        rvPhone.setHasFixedSize(true);
        rvPhone.setLayoutManager(new LinearLayoutManager(context));
        rvPhone.addItemDecoration(new RecyclerViewListDecoration(context, LinearLayoutManager.VERTICAL));
        rvPhone.setAdapter(new CallAdapter(list));
    }

    /**
     * Binds each item's title and number, and turns a tap into either a call or a permission
     * request.
     */
    private class CallAdapter extends RecyclerView.Adapter<CallAdapter.ViewHolder> {
        private List<RecyclerViewItem> list;

        public CallAdapter(List<RecyclerViewItem> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_phone_dialog_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.tvTitle.setText(list.get(position).getTitle());
            holder.tvNumber.setText(list.get(position).getContent());

            // The listener keeps the position passed at bind time and reads the item at that index
            // when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before any branch runs, so the dialog closes even when no call is
                    // started.
                    SelectPhoneDialog.this.dismiss();

                    // The content is appended after "tel:" unchanged; for example, content 123
                    // gives the URI tel:123.
                    Uri uri = Uri.parse("tel:" + list.get(position).getContent());
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);

                    // Runtime permissions apply from API 23; below that the call starts at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            context.startActivity(intent);
                        } else {
                            // The cast requires the dialog's context to be an Activity whenever
                            // CALL_PHONE is not yet granted.
                            if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                    Manifest.permission.CALL_PHONE)) {
                                new ConfirmDialog.Builder(context)
                                        .setTitle(R.string.hint)
                                        .setMessage(R.string.tour_permission_hint)
                                        .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // MainActivity receives the number as a string; with
                                                // any other context the tap does nothing beyond
                                                // closing both dialogs.
                                                if(context instanceof MainActivity) {
                                                    ((MainActivity)context).requestCallPhonePermission(list.get(position).getContent().toString());
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                if(context instanceof MainActivity) {
                                    ((MainActivity)context).requestCallPhonePermission(list.get(position).getContent().toString());
                                }
                            }
                        }
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list==null? 0:list.size() ;
        }

        protected class ViewHolder extends RecyclerView.ViewHolder{
            private TextView tvTitle;
            private TextView tvNumber;

            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
                tvNumber = (TextView) itemView.findViewById(R.id.tv_item_number);
            }
        }
    }
}
