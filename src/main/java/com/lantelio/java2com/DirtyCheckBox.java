/*
 * A JCheckBox that, when marked dirty, paints a gray square over the normal box to show a partly
 * ticked state.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * A check box that can show a third, "partly ticked" state.
 */
class DirtyCheckBox extends JCheckBox {

    private boolean dirty;

    DirtyCheckBox() {
        super();
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    boolean isDirty() {
        return dirty;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!dirty)
            return;
        Icon icon = UIManager.getIcon("CheckBox.icon");
        Insets insets = getInsets();
        int w = icon != null ? icon.getIconWidth() : 13;
        int h = icon != null ? icon.getIconHeight() : 13;
        int y = (getHeight() - h) / 2;
        g.setColor(Color.gray);
        // The square covers the middle half of the icon: with the 13-pixel fallback it starts 3
        // pixels in and is 7 pixels wide and high.
        g.fillRect(insets.left + w / 4, y + h / 4, w - w / 2, h - h / 2);
    }
}
