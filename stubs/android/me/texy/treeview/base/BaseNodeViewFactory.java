// Stand-in for me.texy.treeview.base.BaseNodeViewFactory (the treeview library is on no
// reachable registry): gives the binder for a node's level.
package me.texy.treeview.base;

import android.view.View;

public abstract class BaseNodeViewFactory {
    public abstract BaseNodeViewBinder getNodeViewBinder(View view, int level);
}
