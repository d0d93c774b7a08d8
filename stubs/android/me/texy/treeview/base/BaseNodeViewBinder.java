// Stand-in for me.texy.treeview.base.BaseNodeViewBinder (the treeview library is on no
// reachable registry): one row of the tree, made from its layout and bound to its node.
package me.texy.treeview.base;

import android.view.View;

import me.texy.treeview.TreeNode;

public abstract class BaseNodeViewBinder {
    public final View itemView;

    public BaseNodeViewBinder(View itemView) {
        this.itemView = itemView;
    }

    public abstract int getLayoutId();

    public abstract void bindView(TreeNode treeNode);

    public void onNodeToggled(TreeNode treeNode, boolean expand) {
    }
}
