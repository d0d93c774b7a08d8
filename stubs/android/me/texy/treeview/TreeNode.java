// Stand-in for me.texy.treeview.TreeNode (the treeview library is on no reachable registry):
// a node of the tree, holding its value, level, children and expanded/selected state.
package me.texy.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final Object value;
    private int level;
    final List<TreeNode> children = new ArrayList<>();
    boolean expanded;
    boolean selected;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.level = -1;
        return root;
    }

    public Object getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }
}
