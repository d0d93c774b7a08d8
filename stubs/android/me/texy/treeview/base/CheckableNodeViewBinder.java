// Stand-in for me.texy.treeview.base.CheckableNodeViewBinder (the treeview library is on no
// reachable registry): a row with a check box (by id) that selects its node.
package me.texy.treeview.base;

import android.view.View;

public abstract class CheckableNodeViewBinder extends BaseNodeViewBinder {
    public CheckableNodeViewBinder(View itemView) {
        super(itemView);
    }

    public abstract int getCheckableViewId();
}
