/*
 * Draws JTree rows. A CheckTreeNode marked as a class node is drawn by this panel, which shows a
 * DirtyCheckBox beside a JLabel; any other value goes to a plain DefaultTreeCellRenderer. One
 * panel instance is reused for every such row, so getTreeCellRendererComponent resets the checkbox
 * state, text and icon before returning it. getPreferredSize and doLayout then place the checkbox
 * at the left and the label right after it, centred vertically against each other.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renderer for the custom class tree cells.
 */
class ClassTreeCellRenderer extends JPanel implements TreeCellRenderer {

    /**
     * Shared by every class-node row, so its selected and dirty flags are reset from the node on
     * each render call.
     */
    protected DirtyCheckBox check;
    protected JLabel label;
    protected ImageIcon classIcon = null;
    // The default tree renderer for nodes that are not class nodes.
    DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    /**
     * Constructs a new renderer.
     */
    public ClassTreeCellRenderer() {
        // With no layout manager, doLayout must set the position and size of both children by
        // hand.
        setLayout(null);
        add(check = new DirtyCheckBox());
        add(label = new JLabel());
        check.setBackground(UIManager.getColor(decode("")));
        classIcon = new ImageIcon(getClass().getResource(decode("")));
    }

    /**
     * Fulfill the requirements of TreeCellRenderer
     */
    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

        // Both tests are needed: a CheckTreeNode whose isClassNode is false goes to the default
        // renderer and gets no checkbox.
        if (value instanceof CheckTreeNode && ((CheckTreeNode) value).isClassNode) {
            CheckTreeNode node = (CheckTreeNode) value;

            setEnabled(tree.isEnabled());

            check.setSelected(node.isSelected());
            check.setDirty(node.isDirty());

            String stringValue = tree.convertValueToText(node, selected, expanded, leaf, row, hasFocus);
            label.setFont(tree.getFont());
            label.setText(stringValue);
            // The icon is chosen by falling through. A leaf gets classIcon and returns when
            // Main.mode is 0. Otherwise the later steps run and overwrite the icon, so the last
            // one set wins.
            if (leaf) {
                label.setIcon(classIcon);
                if (Main.mode == 0) return this;
            }
            if (expanded) {
                label.setIcon(UIManager.getIcon(decode("")));
                if (Main.mode == 0) return this;
            }

            label.setIcon(UIManager.getIcon(decode("")));

            return this;
        } else {
            return defaultRenderer.getTreeCellRendererComponent(
                tree, value, selected, expanded, leaf, row, hasFocus);
        }
    }

    /**
     * @return the preferred size.
     */
    public Dimension getPreferredSize() {
        Dimension dCheck = check.getPreferredSize();
        Dimension dLabel = label.getPreferredSize();

        // Width is the sum and height the larger of the two; a checkbox of 18x18 and a label of
        // 60x16 give 78x18.
        return new Dimension(dCheck.width + dLabel.width,
                dCheck.height < dLabel.height ? dLabel.height : dCheck.height);
    }

    /**
     * Handle the layout.
     */
    public void doLayout() {
        Dimension dCheck = check.getPreferredSize();
        Dimension dLabel = label.getPreferredSize();
        int yCheck = 0;
        int yLabel = 0;

        // Centres the shorter child. A checkbox 20 high and a label 16 high give yLabel =
        // (20-16)/2 = 2. A label 24 high and a checkbox 20 high give yCheck = 2, and when
        // Main.mode is not 0, yLabel = (20-24)/2 = -2.
        if (dCheck.height < dLabel.height) {
            yCheck = (dLabel.height - dCheck.height) / 2;
            if (Main.mode != 0) yLabel = (dCheck.height - dLabel.height) / 2;
        } else {
            yLabel = (dCheck.height - dLabel.height) / 2;
        }
        check.setLocation(0, yCheck);
        // setBounds also sets the size, which the null layout never sets on its own.
        check.setBounds(0, yCheck, dCheck.width, dCheck.height);
        label.setLocation(dCheck.width, yLabel);
        label.setBounds(dCheck.width, yLabel, dLabel.width, dLabel.height);
    }

    /**
     * Drops look-and-feel default colors, so the panel takes its parent's background.
     */
    public void setBackground(Color color) {
        if (color instanceof ColorUIResource)
            color = null;
        super.setBackground(color);
    }

    /**
     * Returns a string of the same length. Each character is XORed with a key that cycles every
     * five positions, and the result is used as the UIManager keys and the icon resource path.
     */
    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x12; break;
                case 1: key = 0x25; break;
                case 2: key = 0x42; break;
                case 3: key = 0x18; break;
                default: key = 0x37; break;
            }
            ca[i] ^= key;
        }
        return new String(ca);
    }
}
