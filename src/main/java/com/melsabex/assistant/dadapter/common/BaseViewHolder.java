/*
 * Base class for list item holders that build their view lazily, remember the bound item and
 * position, and send clicks to an optional ItemEventCallback before their own handlers.
 * getView(inflater, parent) builds the view once and calls initView on it, and refresh then stores
 * each new item and position. onClick and onLongClick ask the callback first and fall back to
 * handleClickEvent or handleLongClickEvent only when the callback is absent or returns false. A
 * context, a host object and a free tag can be attached for subclasses to use.
 */
package com.melsabex.assistant.dadapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseViewHolder implements View.OnClickListener,View.OnLongClickListener{

    public static final int TYPE_LISTVIEW_HOLDER=1;
    public static final int TYPE_RECYCLEVIEW_HOLDER=2;

    protected View view=null;
    private Object mHost;
    protected DataItem curItem;// 当前数据项
    protected int curPos;// 当前位置
    protected Context context; // 上下文
    protected ItemEventCallback mEventCallBack;
    private Object tag;

    /** 由子类提供ViewHolder的view，没有则返回null */
    public abstract View getView();

    /** 获取ViewHolder内布局的R值 */
    public abstract int getResId();

    /**
     * ViewHolder统一获取view的接口，无需外部获取view之后在调用setView去初始化view。
     * 只需要重写getResId返回布局信息，inflate以及view的初始化都会在获取view时进行
     *
     * */
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // Once a view exists it is returned as is, so getView() and initView run only on the first
        // call for each holder.
        View view = this.view;
        if (view!=null) return view;
        // A view supplied by the subclass wins; the getResId layout is inflated only when
        // getView() returned null and an inflater is given, with attachToRoot false so the parent
        // only supplies layout params.
        this.view=getView();
        int rid = getResId();
        if (inflater!=null&&this.view==null) this.view = inflater.inflate(rid,parent,false);
        // initView runs even when no view was produced, so it can receive null.
        initView(this.view);
        return this.view;
    }

    /**
     * 初始化view，在此方法中setOnClickListener等初始化操作
     *
     * */
    public abstract void initView(View view);

    /** 是否用滑动删除布局。默认返回false */
    public boolean isMultilayer() {
        return false;
    }

    /**
     * 获取最上层view，具体实现由子类实现
     *
     * */
    public View getTopView() {
        return null;
    }

    /**
     * 获取中间层view，具体实现由子类实现
     *
     * */
    public View getMiddleView(){
        return null;
    }

    /**
     * 获取中间层view显示的宽度，由子类实现
     *
     * */
    public int getMiddleViewShowWidth(){
        return 0;
    }

    /** 更新ViewHolder持有的Item和位置 */
    public void refresh(DataItem curItem, int pos, int viewType, Object... data) {
        // Subclasses that override refresh should still set these, because onClick and onLongClick
        // pass curItem and curPos to the callback.
        this.curItem = curItem;
        this.curPos = pos;
    }

    public void manualRefresh(DataItem curItem, Object... data) {
    }

    /** ViewHolder进行绑定，初始化一些数据 */
    public void setContext(Context context) {
        this.context = context;
    }

    /** 绑定item的事件回调给View */
    public void setEventCallBack(ItemEventCallback callback) {
        this.mEventCallBack = callback;
    }

    public ItemEventCallback getEventCallBack() {
        return mEventCallBack;
    }

    public Context getContext() {
        return this.context;
    }

    public DataItem getCurItem() {
        return curItem;
    }

    public int getCurPos() {
        return curPos;
    }

    /**
     * 当前视图被添加到窗口时回调
     */
    public void onViewAttachedToWindow() {
    }

    /**
     * 当前视图被从窗口移除时回调
     */
    public void onViewDetachedFromWindow() {
    }

    /** ===================================点击事件相关========================================== */
    public void onClick(View v) {
        // 如果eventCallBack未标记这次点击事件为处理过的且holder本身自己复写了handleClickEvent，在这里执行相关操作
        if (mEventCallBack==null||!mEventCallBack.onItemClick(v,curItem,curPos))
            handleClickEvent(v);
    }

    /**
     * 响应长按事件,eventCallBack返回false再响应长按事件
     * @param v
     * @return
     */
    public boolean onLongClick(View v) {
        // A callback that returns true consumes the long press; otherwise the subclass handler
        // decides the result, which is false by default.
        boolean handle=mEventCallBack!=null&&mEventCallBack.onItemLongClick(v,curItem,curPos);
        if(!handle){
            return handleLongClickEvent(v);
        }
        return handle;
    }

    /**
     * 如果eventCallBack未标记onClick事件被处理过了，这里执行相关点击事件操作
     * 子类重写如需需要注册事件，需自行注册
     */
    public void handleClickEvent(View v) {
    }

    /**
     * 如果eventCallBack未标记onLongClick事件被处理过了，这里执行相关长按事件操作
     * 子类重写如需需要注册事件，需自行注册
     */
    public boolean handleLongClickEvent(View v)  {
        return false;
    }

    public String getTagOfString(String defValue){
        return tag==null?defValue:tag.toString();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Treats the first vararg as the payload list, and returns null when no arguments are given or
     * when that element is not a List.
     */
    public static List<Object> getRealPayloads(Object... payloads) {
        List<Object> list = null;
        if (payloads != null && payloads.length > 0) {
            try {
                list = (List<Object>) payloads[0];
            } catch (Exception e) {
            }
        }
        return list;
    }

    public Object getHost() {
        return mHost;
    }

    public void setHost(Object mHost) {
        this.mHost = mHost;
    }
}
