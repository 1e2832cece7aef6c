package com.lantelio.java2com;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the class tree that can be ticked. Ticking a node ticks the
 * nodes below it; a node is dirty when the classes below it are only
 * partly ticked.
 */
class CheckTreeNode extends DefaultMutableTreeNode {

    /** true when a click on the node toggles it */
    boolean checkable;

    /** true for package and class nodes, drawn with a check box */
    boolean isClassNode;

    /** the full name of the class, null for the other nodes */
    String className;

    private boolean selected;

    CheckTreeNode(Object userObject, boolean classNode) {
        super(userObject);
        checkable = classNode;
        isClassNode = classNode;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
        for (Enumeration e = children(); e.hasMoreElements();)
            ((CheckTreeNode)e.nextElement()).setSelected(selected);
    }

    boolean isDirty() {
        for (Enumeration e = depthFirstEnumeration(); e.hasMoreElements();) {
            CheckTreeNode node = (CheckTreeNode)e.nextElement();
            if (node.className != null && node.selected != selected)
                return true;
        }
        return false;
    }
}
