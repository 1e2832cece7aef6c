package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The mapping table's header color renderer.  Allows you to
 * specify a color to paint.
 *
 */
class HeaderCellRenderer extends JPanel implements TableCellRenderer {

	int column = 0;
	JLabel label = new JLabel();
	boolean showSeparator = false;

	/**
	 * @param color Background color
	 */
	public HeaderCellRenderer(Color color) {
		super();
		this.add(label);
		label.setFont(new Font(decode(""), Font.BOLD, 12));
		this.setBackground(color);
	}

	/**
	 * Obtain the component that handles rendering
	 *
	 * @see javax.swing.table.TableCellRenderer
	 */
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int col) {
		showSeparator = (col != MappingTableModel.COLUMN_ICON);
		this.column = col;
		label.setText((String)value);
		return this;
	}

	/**
	 * Required Java layout method. May compute some layout
	 * values that are used to position this component
	 */
	public void doLayout() {
		int x = 0;
		if (column == MappingTableModel.COLUMN_CHECK)
			x = getWidth()/2 - label.getPreferredSize().width/2;
		label.setLocation(x,0);
		label.setBounds(x,0,label.getPreferredSize().width, label.getPreferredSize().height);
	}

	/**
	 * @return preferred size for the component
	 */
	public Dimension getPreferredSize() {
		return label.getPreferredSize();
	}

	/**
	 * Called to paint the component. Fills its background colour, draws
	 * the underlying components and possibly the separator between columns.
	 *
	 * @see java.awt.Component
	 */
	public void paint(Graphics g) {
		paintComponent(g);
		if (showSeparator) {
			g.setColor(Color.lightGray);
			g.drawLine(getWidth()-5, 0, getWidth()-5, getHeight());			
		}
		paintBorder(g);
		paintChildren(g);
	}

    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x25; break;
                case 1: key = 0x77; break;
                case 2: key = 0x6F; break;
                case 3: key = 0x10; break;
                default: key = 0x3C; break;
            }
            ca[i] ^= key;
        }
        return new String(ca);
    }


}
