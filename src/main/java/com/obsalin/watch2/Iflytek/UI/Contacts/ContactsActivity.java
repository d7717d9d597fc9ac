/*
 * Lists the current watch's contacts and lets an admin add, edit and save them. onCreate wires a
 * RecyclerView to ContactsAdapter, subscribes to the contacts model's list-changed event, and asks
 * for the list. The adapter only gets data through refreshContacts, from the model's current list.
 * Adding and editing open ContactsSetActivity with request code 3, and a RESULT_OK marks the list
 * as changed. A changed list triggers a refresh on resume and a save prompt on back; a save with
 * finish code 10000 closes the screen. onDestroy removes the subscription, stored under
 * toString(), and clears the model's current list.
 */
package com.obsalin.watch2.Iflytek.UI.Contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Contacts.ContactsInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ContactsActivity extends BaseActivity
{
    /**
     * Only set by a RESULT_OK from ContactsSetActivity and never reset here; once true, every
     * onResume refreshes and back asks whether to save.
     */
    private boolean contactListChanged = false;

    private LoadingDialog loadingDialog;

    private ContactsAdapter contactsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts_activity);

        // Updates the model's max contact number map before the list is requested.
        AppManager.getInstance().getContactsModel().updateMaxContactNumMap(this);

        setToolbarTitle(R.string.device_contacts);

        // A RecyclerView with some commonly used features
        RecyclerView rvContacts = (RecyclerView) findViewById(R.id.rv_contacts);
        if (rvContacts != null) {
            rvContacts.setHasFixedSize(true);
            rvContacts.setLayoutManager(new LinearLayoutManager(this));
            rvContacts.addItemDecoration(new RecyclerViewListDecoration(this, 1));
            // Starts with no data, so getItemCount returns 0 until refreshContacts gives it the
            // model's list.
            contactsAdapter = new ContactsAdapter(null);
            contactsAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, int index) {
                    WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
                    // Admin status is read when the row is tapped; for non-admins a tap does
                    // nothing.
                    if (currentWatchInfo != null && currentWatchInfo.isAdmin()) {
                        Intent intent = new Intent(ContactsActivity.this, ContactsSetActivity.class);
                        intent.putExtra("INTENT_KEY_CONTACTS_ID", contactsAdapter.getItem(index).getId());
                        // Both the contact id and the row index are passed; request code 3 is also
                        // used when adding a contact.
                        intent.putExtra("INTENT_KEY_CONTACT_INDEX", index);
                        startActivityForResult(intent, 3);
                    }
                }
            });
            rvContacts.setAdapter(contactsAdapter);
        }

        TextView tvAddContacts = (TextView) findViewById(R.id.tv_add_contacts);
        if(tvAddContacts != null) {
            WatchInfo currentWatchInfo =AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
            // Non-admins get neither the add text nor the confirm icon, so they cannot add or save
            // from this screen.
            if(currentWatchInfo != null && currentWatchInfo.isAdmin()){
                tvAddContacts.setVisibility(View.VISIBLE);

                ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
                if(ivConfirm != null){
                    ivConfirm.setVisibility(View.VISIBLE);

                    ivConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestSaveAllContacts();
                        }
                    });
                }
            }
        }

        // Any change event refreshes from the model's current list; the Integer value is ignored.
        // requestGetContactsList's own listener never touches the adapter, so fetched data only
        // appears through this event.
        Subscription subscription = AppManager.getInstance().getContactsModel().getContactsInfoListChangedEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshContacts();
            }
        });
        // Stored under this activity's toString(), the same key that onDestroy removes.
        SubscriptionUtility.add(toString(), subscription);

        // request
        requestGetContactsList();
    }

    @Override
    protected void onDestroy()
    {
        // The subscription is removed before super.onDestroy, so change events stop reaching this
        // activity's adapter.
        SubscriptionUtility.remove(toString());

        super.onDestroy();

        AppManager.getInstance().getContactsModel().setCurrentWatchInfoList(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // When returning from ContactsSetActivity, onActivityResult runs before onResume, so the
        // flag is already set by this point.
        if (contactListChanged){
            // update list
            refreshContacts();
        }
    }

    @Override
    public void onBackPressed()
    {
        // With unsaved changes, cancel drops them and closes the screen; confirm saves and closes
        // only if the save succeeds.
        if(contactListChanged){
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(getString(R.string.save_contacts_confirm))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestSaveAllContacts();
                        }
                    })
                    .show();
        }else{
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other request code, or a cancelled result, leaves the flag as it was.
        if(requestCode == 3 && resultCode == Activity.RESULT_OK){
            contactListChanged = true;
        }
    }

    public void onClickTvAddContacts(View view)
    {
        List<ContactsInfo> contactList = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();
        // If no list is loaded yet the limit check is skipped and the editor opens anyway; if the
        // model reports enough contacts, the limit message is shown and nothing opens.
        if(contactList != null)
        {
            if (AppManager.getInstance().getContactsModel().hasEnoughNum()) {
                RequestDialogUtil.showCheck(ContactsActivity.this, R.string.contacts_number_cannot_above_30);
                return;
            }
        }

        Intent intent = new Intent(ContactsActivity.this, ContactsSetActivity.class);
        // Passes "-1" as the contact id instead of an existing contact's id; a RESULT_OK from this
        // editor marks the list as changed, just like an edit.
        intent.putExtra("INTENT_KEY_CONTACTS_ID", "-1");

        startActivityForResult(intent, 3);
    }

    private void refreshContacts()
    {
        // Gives the adapter the model's list object and redraws every row; a null list shows no
        // rows.
        contactsAdapter.setDataSet(AppManager.getInstance().getContactsModel().getCurrentWatchInfoList());
        contactsAdapter.notifyDataSetChanged();
    }


    private void requestGetContactsList()
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                // Request is in progress
                if(rr.state == OurRequest.ResRequestState.Getting){
                    loadingDialog = LoadingDialogUtil.showDialog(ContactsActivity.this, loadingDialog);
                }else if (rr.isFinished()){  // Req is finished
                    // Close loading dialog
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // Check finish code
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(ContactsActivity.this, R.string.get_contacts_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getContactsModel().requestResGetContactsList(rr);
    }

    private void requestSaveAllContacts()
    {
        // The dialog is shown before the request starts, so the listener below only has to handle
        // the finished state.
        loadingDialog = LoadingDialogUtil.showDialog(this, loadingDialog);

        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                // Req is finished
                if(rr.state != OurRequest.ResRequestState.Getting && rr.isFinished()){
                    // Close loading dialog
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // Check finish code
                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(ContactsActivity.this, R.string.save_contacts_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getContactsModel().requestResSaveAllContacts(rr);
    }
}
