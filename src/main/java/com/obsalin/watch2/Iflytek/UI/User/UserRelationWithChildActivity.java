/*
 * Lets the user pick or type their relation to the child, then either hands that text back to the
 * caller or saves it to the current watch. A two-column grid of eight preset relations copies the
 * tapped title into the text field. Focusing the field clears the grid highlight, so the confirm
 * button only ever reads the field. The intent extra picks the outcome: type 0 returns the text as
 * an activity result, and type 1 sends an edit request for the current watch and closes once the
 * server reports success.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

import java.util.ArrayList;
import java.util.List;

public class UserRelationWithChildActivity extends BaseActivity {

    /**
     * UI
     */
    private EditText etCustomRelationWithChild;


    /**
     * Utility
     */
    private List<RecyclerViewItem> relationList;
    /**
     * Shared by the request callbacks: it is shown or reused when the request reaches Getting, and
     * closed when the request finishes.
     */
    private LoadingDialog loadingDialog;

    /**
     *  Data
     */
    private String relationWithChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_relation_with_child);

        setToolbarTitle(R.string.relation_with_child);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        etCustomRelationWithChild = (EditText) findViewById(R.id.et_custom_relation_with_child);

        // Must run before the adapter is built, because both the adapter and the item click
        // listener read relationList.
        initRelationList();

        final RecyclerView rvRelation = (RecyclerView) findViewById(R.id.rv_relation_with_child);
        rvRelation.setHasFixedSize(true);
        // Two columns, so the eight presets lay out as four rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        rvRelation.setLayoutManager(gridLayoutManager);
        ((DefaultItemAnimator) rvRelation.getItemAnimator()).setSupportsChangeAnimations(false);


        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, relationList, 0,
                R.layout.user_relation_with_child_item);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Moving focus onto the grid takes it from the text field, whose focus listener
                // then hides the soft keyboard.
                rvRelation.requestFocus();
                // The preset's title becomes the relation. It is also copied into the text field,
                // because confirming reads only the field.
                relationWithChild = relationList.get(position).getTitle().toString();
                adapter.setSelectedPosition(position);
                etCustomRelationWithChild.setText(relationWithChild);
            }
        });
        rvRelation.setAdapter(adapter);

        // 0: choosing a relation while binding, 1: modifying the relation of the current watch
        final int type = getIntent().getIntExtra("INTENT_KEY_RELATION_TYPE", 0);
        // The toolbar's next-step icon acts as the confirm button on this screen.
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String relation = etCustomRelationWithChild.getText().toString();
                // Checks run in order and the first failure shows a dialog and stops. An empty
                // entry is rejected first, then anything not Chinese (e.g. "Dad"), then anything
                // over six characters (a seven-character entry fails here).
                if (TextUtils.isEmpty(relation)) {
                    RequestDialogUtil.showCheck(UserRelationWithChildActivity.this, R.string.empty_relation);
                } else if (!InputCheck.isChinese(relation)) {
                    RequestDialogUtil.showCheck(UserRelationWithChildActivity.this,
                            R.string.relation_must_be_chinese);
                } else if (relation.length() > 6) {
                    RequestDialogUtil.showCheck(UserRelationWithChildActivity.this,
                            R.string.relation_cannot_over_6);
                } else {
                    // Any type other than 0 or 1 passes validation and then does nothing.
                    if (type == 1) {
                        requestModifyRelation(relation);
                    } else if (type == 0) {
                        Intent intent = new Intent();
                        // The caller receives the validated text under this extra key in its
                        // activity result.
                        intent.putExtra("INTENT_KEY_BIND_RELATION", relation);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        etCustomRelationWithChild.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // -1 clears the grid highlight once the user starts editing their own
                    // relation.
                    adapter.setSelectedPosition(-1);
                    relationWithChild = etCustomRelationWithChild.getText().toString();
                } else {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard whenever the field loses focus, including when a grid
                    // item is tapped.
                    imm.hideSoftInputFromWindow(etCustomRelationWithChild.getWindowToken(), 0);
                }
            }
        });

    }

    /**
     * Builds the presets in display order, each pairing a localized title string with its icon.
     * The title text is what gets copied into the field and returned.
     */
    private void initRelationList() {
        relationList = new ArrayList<>();
        RecyclerViewItem father = new RecyclerViewItem();
        father.setTitle(getString(R.string.father));
        father.setIconResId(R.drawable.relation_father);
        relationList.add(father);

        RecyclerViewItem mother = new RecyclerViewItem();
        mother.setTitle(getString(R.string.mother));
        mother.setIconResId(R.drawable.relation_mother);
        relationList.add(mother);

        RecyclerViewItem grandFather = new RecyclerViewItem();
        grandFather.setTitle(getString(R.string.grandfather));
        grandFather.setIconResId(R.drawable.relation_grandfather);
        relationList.add(grandFather);

        RecyclerViewItem grandMother = new RecyclerViewItem();
        grandMother.setTitle(getString(R.string.grandmother));
        grandMother.setIconResId(R.drawable.relation_grandmother);
        relationList.add(grandMother);

        RecyclerViewItem MaternalGrandFather = new RecyclerViewItem();
        MaternalGrandFather.setTitle(getString(R.string.grandfather2));
        MaternalGrandFather.setIconResId(R.drawable.relation_grandfather2);
        relationList.add(MaternalGrandFather);

        RecyclerViewItem MaternalGrandMother = new RecyclerViewItem();
        MaternalGrandMother.setTitle(getString(R.string.grandmother2));
        MaternalGrandMother.setIconResId(R.drawable.relation_grandmother2);
        relationList.add(MaternalGrandMother);

        RecyclerViewItem brother = new RecyclerViewItem();
        brother.setTitle(getString(R.string.brother));
        brother.setIconResId(R.drawable.relation_brother);
        relationList.add(brother);

        RecyclerViewItem sister = new RecyclerViewItem();
        sister.setTitle(getString(R.string.sister));
        sister.setIconResId(R.drawable.relation_sister);
        relationList.add(sister);
    }

    /**
     * Sets the relation on the cached current WatchInfo in place and sends the whole object as an
     * edit request. The listener on rr reacts to each state change of that request.
     */
    private void requestModifyRelation(final String relationWithChild) {
        final ResRequest rr = new ResRequest();
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        watchInfo.setRelation(relationWithChild);
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // Reassigning loadingDialog keeps one reference, so the finish branch closes the
                // same dialog.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(UserRelationWithChildActivity.this,
                            loadingDialog);
                }else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // 10000 is the only finish code treated as success. Any other code is shown
                    // with a failure message that includes the code.
                    if (rr.finishCode == 10000) {
                        finish();
                    } else{
                        RequestDialogUtil.show(UserRelationWithChildActivity.this, R
                                .string.modify_relation_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener is added before the request is sent, so it is in place for every state
        // change the request reports.
        AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
    }
}
