/*
 * Keeps one hierarchy listener attached to a view group and to every descendant group, and reports
 * each view added or removed anywhere beneath it to the subclass callbacks. An addition installs
 * this listener on the new subtree and reports its existing children as additions too. A removal
 * detaches the listener from the subtree and reports those children as removals.
 */
package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 递归的层级变更监听器，其作用在于监听这个监听器绑定的视图以及其子孙视图的增删情况
 */
public abstract class RecursiveHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    @Override
    public final void onChildViewAdded(View parent, View child) {
        onChildAdded(child);
        // Runs after onChildAdded, so a child is reported before its own descendants.
        setListenerRecursively(child, this);
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        // Detaches from the descendants first, so they are reported removed before the child
        // itself.
        setListenerRecursively(child, null);
        onChildRemoved(child);
    }

    /**
     * 递归的绑定或者移除视图及其子孙视图上的层级监听器
     */
    private void setListenerRecursively(View root, ViewGroup.OnHierarchyChangeListener listener) {
        if (root instanceof ViewGroup) {
            final ViewGroup rootGroup = (ViewGroup) root;
            rootGroup.setOnHierarchyChangeListener(listener);
            if (!(rootGroup instanceof AdapterView)) {
                // AdapterView 的子视图不做递归处理
                for (int i = 0, count = rootGroup.getChildCount(); i < count; i++) {
                    final View child = rootGroup.getChildAt(i);
                    if (listener != null) {
                        onChildViewAdded(rootGroup, child);  // 使用这个类的 public 函数确保层次递归
                    } else {
                        onChildViewRemoved(rootGroup, child);  // 使用这个类的 public 函数确保层次递归
                    }
                }
            }
        }
    }

    /**
     * 当一个子视图被添加到这个监听器绑定的视图或者其后代视图
     *
     * @param child 被添加的视图
     */
    public abstract void onChildAdded(View child);

    /**
     * 当一个子视图从这个监听器绑定的视图或者其后代视图中移除
     *
     * @param child 被移除的视图
     */
    public abstract void onChildRemoved(View child);
}
