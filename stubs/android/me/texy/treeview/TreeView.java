// Stand-in for me.texy.treeview.TreeView (the treeview library is on no reachable registry):
// shows the root's nodes as rows in a scrolling list, each row made and bound by the factory's
// binder for the node's level; a click on a row expands or collapses it, and a row's check box
// selects the node and the nodes under it.
package me.texy.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.texy.treeview.base.BaseNodeViewBinder;
import me.texy.treeview.base.BaseNodeViewFactory;
import me.texy.treeview.base.CheckableNodeViewBinder;

public class TreeView {
    private final TreeNode root;
    private final Context context;
    private final BaseNodeViewFactory factory;
    private final ScrollView view;
    private final LinearLayout rows;
    private final Map<TreeNode, BaseNodeViewBinder> binders = new HashMap<>();

    public TreeView(TreeNode root, Context context, BaseNodeViewFactory factory) {
        this.root = root;
        this.context = context;
        this.factory = factory;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        view = new ScrollView(context);
        view.addView(rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public View getView() {
        return view;
    }

    public List<TreeNode> getSelectedNodes() {
        List<TreeNode> selected = new ArrayList<>();
        collectSelected(root, selected);
        return selected;
    }

    private void collectSelected(TreeNode node, List<TreeNode> selected) {
        for (TreeNode child : node.children) {
            if (child.selected) selected.add(child);
            collectSelected(child, selected);
        }
    }

    // Shows every node whose ancestors are all expanded, in tree order.
    private void refresh() {
        rows.removeAllViews();
        addRows(root.children);
    }

    private void addRows(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            BaseNodeViewBinder binder = binderFor(node);
            if (binder == null) continue;
            if (binder instanceof CheckableNodeViewBinder) {
                View check = binder.itemView.findViewById(((CheckableNodeViewBinder) binder).getCheckableViewId());
                if (check instanceof Checkable) ((Checkable) check).setChecked(node.selected);
            }
            rows.addView(binder.itemView);
            if (node.expanded) addRows(node.children);
        }
    }

    private BaseNodeViewBinder binderFor(TreeNode node) {
        if (binders.containsKey(node)) return binders.get(node);
        // The binder names its own layout, so one made on a bare view tells which layout to inflate.
        BaseNodeViewBinder probe = factory.getNodeViewBinder(new View(context), node.getLevel());
        BaseNodeViewBinder binder = null;
        if (probe != null) {
            View itemView = LayoutInflater.from(context).inflate(probe.getLayoutId(), rows, false);
            binder = factory.getNodeViewBinder(itemView, node.getLevel());
            binder.bindView(node);
            BaseNodeViewBinder rowBinder = binder;
            itemView.setOnClickListener(v -> {
                node.expanded = !node.expanded;
                rowBinder.onNodeToggled(node, node.expanded);
                refresh();
            });
            if (binder instanceof CheckableNodeViewBinder) {
                View check = itemView.findViewById(((CheckableNodeViewBinder) binder).getCheckableViewId());
                if (check != null) {
                    check.setOnClickListener(v -> {
                        select(node, ((Checkable) v).isChecked());
                        refresh();
                    });
                }
            }
        }
        binders.put(node, binder);
        return binder;
    }

    private void select(TreeNode node, boolean selected) {
        node.selected = selected;
        for (TreeNode child : node.children) select(child, selected);
    }
}
