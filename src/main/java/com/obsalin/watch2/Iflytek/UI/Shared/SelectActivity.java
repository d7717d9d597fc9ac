/*
 * Shows a list of strings from the intent and lets the user pick one row or toggle many, depending
 * on INTENT_KEY_IS_SINGLE_SELECT, which defaults to single. The choice lives in selectedPosition
 * or selectedPositionList and starts from the intent's values. toggle updates it and rebinds the
 * list so the markers follow. The toolbar confirm icon returns the choice with RESULT_OK under the
 * key it was read from and then finishes.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;

import java.util.ArrayList;

/**
 * 通用选择界面：单选（INTENT_KEY_SELECTED_POSITION）或多选（INTENT_KEY_SELECTED_POSITION_LIST），
 * 点标题栏的确认返回所选位置
 */
public class SelectActivity extends BaseActivity {

    private boolean isSingleSelect;
    private ArrayList<String> contentList;
    private int selectedPosition;
    private ArrayList<Integer> selectedPositionList;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_activity);

        Intent intent = getIntent();
        // The title is a string resource id and falls back to app_name.
        setToolbarTitle(intent.getIntExtra("INTENT_KEY_TITLE_RES_ID", R.string.app_name));
        isSingleSelect = intent.getBooleanExtra("INTENT_KEY_IS_SINGLE_SELECT", true);
        // A missing list shows an empty screen instead of failing.
        contentList = intent.getStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST");
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        // Defaults to 0, so single mode starts with the first row selected when the caller passed
        // nothing.
        selectedPosition = intent.getIntExtra("INTENT_KEY_SELECTED_POSITION", 0);
        // Used only in multi mode; positions stay in the order they were added, not sorted.
        selectedPositionList = intent.getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST");
        if (selectedPositionList == null) {
            selectedPositionList = new ArrayList<>();
        }

        // The shared toolbar's next-step icon doubles as the confirm button.
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if (isSingleSelect) {
                    data.putExtra("INTENT_KEY_SELECTED_POSITION", selectedPosition);
                } else {
                    // The list is returned in the order positions were added.
                    data.putIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST", selectedPositionList);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });

        RecyclerView rvSelect = (RecyclerView) findViewById(R.id.rv_select);
        rvSelect.setLayoutManager(new LinearLayoutManager(this));
        rvSelect.addItemDecoration(new RecyclerViewListDecoration(this, 1));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                // Each row uses select_item, which has a title and a selection marker.
                View view = getLayoutInflater().inflate(R.layout.select_item, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.tv_item_title)).setText(contentList.get(position));
                // The marker's selected state is reset on every bind because holders are reused.
                holder.itemView.findViewById(R.id.iv_item_selected).setSelected(isSelected(position));
                // A new listener is set on each bind and reads the holder's current position when
                // clicked.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return contentList.size();
            }
        };
        rvSelect.setAdapter(adapter);
    }

    private boolean isSelected(int position) {
        // Single mode compares against one index; multi mode looks the position up in the list.
        return isSingleSelect ? position == selectedPosition : selectedPositionList.contains(position);
    }

    private void toggle(int position) {
        if (isSingleSelect) {
            // Single mode replaces the choice, so tapping the selected row keeps it selected.
            selectedPosition = position;
        } else if (selectedPositionList.contains(position)) {
            // Integer.valueOf makes this a remove by value; remove(int) would remove by index, so
            // for [3, 5] removing 3 must drop the value 3, not index 3.
            selectedPositionList.remove(Integer.valueOf(position));
        } else {
            // Appends, so the returned list keeps the order of the clicks.
            selectedPositionList.add(position);
        }
        // A full rebind lets both the old and the new marker update in single mode.
        adapter.notifyDataSetChanged();
    }
}
