/*
 * Base for the list row holders here: the constructor finds the row's views through findViews,
 * runs setup, then stores the row's context and the shared item list, and subclasses fill the
 * views per position in bind.
 */
package com.drabeVan.dvr.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * BaseViewHolder为一个抽象类，继承自RecyclerView.ViewHolder，并实现OnClickListener。
 * 同时持有列表数据和上下文。
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * ViewHolder的父级数据
     */
    protected List<T> items;

    /**
     * 保持一个上下文引用
     */
    protected Context context;
    /**
     * 参数itemView即为每一个列表项子视图。
     */
    public BaseViewHolder(View itemView, List items) {
        super(itemView);
        /**
         * 基类构造中，调用了findViews成员函数，用于查找subview。它是个纯虚函数，
         * 所以需要子类来实现。
         */
        findViews(itemView);
        /**
         * 调用setup，由子类完成额外的初始化。
         */
        setup();
        // context and items are set only after findViews and setup return, so both are still null
        // inside those two hooks.
        context = itemView.getContext();
        this.items = items;
    }

    protected abstract void setup();

    /**
     * 派生类重载实现。
     */
    public abstract void findViews(View itemView);

    /**
     * bind是一个纯虚函数，用于绑定数据。具体的绑定由子类来实现。

     * @param position 列表项位置
     * @param model 要绑定的数据
     */
    public abstract void bind(int position, Object model) throws IllegalArgumentException;

}
