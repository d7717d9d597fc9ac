package com.obsalin.watch2.Iflytek.UI.Shared;

import android.support.v7.widget.RecyclerView;

/**
 * 标题栏弹出菜单（TitlePopMenu）中列表的适配器基类
 */
public abstract class PopMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
