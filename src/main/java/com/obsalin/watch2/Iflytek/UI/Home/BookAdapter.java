/*
 * Binds a list of BookInfo to rows of R.layout.book_item. Each row puts the book number, filled
 * into a format string, in the title and the publisher in the content. A row click is passed with
 * its adapter position to a listener the host sets. The host owns the list and must notify the
 * adapter after replacing it.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Model.Study.BookInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

/**
 * 学习页的课本列表：册数与出版社
 */
public class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<BookInfo> list;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public BookAdapter(Context context, List<BookInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference; nothing is redrawn until the caller calls notifyDataSetChanged or
     * another notify method.
     */
    public void setDataSet(List<BookInfo> list) {
        this.list = list;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        BookInfo item = list.get(position);
        // The book_number resource is a format string, and getBook() fills its placeholder.
        holder.tvTitle.setText(String.format(context.getString(R.string.book_number), item.getBook()));
        holder.tvContent.setText(item.getPublish());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;

        ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after rows are built.
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the data
                    // is being changed.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
