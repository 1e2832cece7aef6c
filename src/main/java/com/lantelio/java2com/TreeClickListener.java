/*
 * Handles a click on the class tree. It finds the row under the pointer and toggles the selection
 * of its CheckTreeNode if the node is checkable. It then tells the model that the node changed so
 * the tree redraws it.
 */
package com.lantelio.java2com;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class TreeClickListener extends MouseAdapter
{

    TreeClickListener(ClassTreeViewPanel panel)
    {
		treePanel = panel;
    }

    public void mouseClicked(MouseEvent e)
    {
        int row = ClassTreeViewPanel.getTree(treePanel).getRowForLocation(e.getX(), e.getY());
        // Clicks outside any row give row -1, and getPathForRow then returns null, so they are
        // ignored.
        TreePath path = ClassTreeViewPanel.getTree(treePanel).getPathForRow(row);
        if(path != null)
        {
            CheckTreeNode node = (CheckTreeNode)path.getLastPathComponent();
            if(node.checkable)
            {
                node.setSelected(!node.isSelected());
                ((DefaultTreeModel)ClassTreeViewPanel.getTree(treePanel).getModel()).nodeChanged(node);
            }
            // A click on the first row also revalidates and repaints the whole tree, not just the
            // changed node.
            if(row == 0)
            {
                ClassTreeViewPanel.getTree(treePanel).revalidate();
                ClassTreeViewPanel.getTree(treePanel).repaint();
            }
        }
    }

    private final ClassTreeViewPanel treePanel;
}
