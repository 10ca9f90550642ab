/*
 * Lets a listener intercept item events; returning true from onItemClick or onItemLongClick stops
 * BaseViewHolder from running its own handler.
 */
package com.melsabex.assistant.dadapter.common;

import android.view.View;

public interface ItemEventCallback {

    /**
     * 点击事件回调。实现类可控制是否需要执行BaseViewHolder的handleClickEvent方法
     */
    boolean onItemClick(View v, DataItem item, int position);

    /**
     * 长按
     */
    boolean onItemLongClick(View v, DataItem item, int position);

    /**
     * 子项的点击事件
     */
    boolean onItemChildClick(View v, DataItem item, int position);

}
