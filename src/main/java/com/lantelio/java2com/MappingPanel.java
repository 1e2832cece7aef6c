package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * The component displaying the field/COM name
 * mapping for a given class.
 * 
 */
class MappingPanel extends JPanel implements java.awt.event.ActionListener,
        java.awt.event.FocusListener, ListSelectionListener {

    /** Style settings */
    static final Color TEXT_COLOR = Color.black;
    static final Color GRID_COLOR = new Color(186, 216, 246);
    static final Color HEADER_COLOR = new Color(194, 228, 248);
    static final Color TOOLBAR_COLOR = new Color(0xeaf4fa);
    static final Color TITLE_COLOR = new Color(0x1fa3ff);
    static final Color PANEL_BORDER_COLOR = new Color(0x45b9fb);

    ClassNode currentNode = null;
    Hashtable mappings = null;
    JLabel statusLabel = null;

    JTable table = null;
    MappingTableModel tableModel = null;
    HeaderCellRenderer headerRenderer = null;
    JScrollPane scrollPane;

    JLabel classLabel = null;
    JPanel titlePanel = null;

    // Toolbar for global mappings
    JToolBar globalToolBar = null;
    JButton addButton = null;
    JButton removeButton = null;

    // Toolbar for class mappings
    JToolBar classToolBar = null;
    JCheckBox enableCheckBox = null;
    JTextField comTextField = null;
    JLabel hintLabel = null;

    // updated whenever a new item is added to the global props:
    int counter = 0;

    // Icon shown in the status label when a row with a global
    // mapping is selected
    ImageIcon statusIcon = new ImageIcon(getClass().getResource(
            decode("")));

    /**
     * Constructs a new instance.
     */
    MappingPanel(Hashtable mappings, JLabel statusLabel) {
        this.mappings = mappings;
        this.statusLabel = statusLabel;

        this.setLayout(new BorderLayout());

        // global mapping toolbar
        this.globalToolBar = new JToolBar();
        this.globalToolBar.setFloatable(false);

        // Add the buttons to the toolbar
        addButton = new JButton(
                decode(""),
                new ImageIcon(getClass().getResource(decode("")))
        );
        removeButton = new JButton(
                decode(""),
                new ImageIcon(getClass().getResource(decode(""))));
        this.globalToolBar.add(addButton);
        this.globalToolBar.add(removeButton);

        addButton.addActionListener(this);
        removeButton.addActionListener(this);

        // Style the buttons & the toolbar
        styleButton(addButton, null, TOOLBAR_COLOR, 1, null, 1);
        styleButton(removeButton, null, TOOLBAR_COLOR, 1, null, 1);
        styleComponent(globalToolBar, null, TOOLBAR_COLOR,
                2, null);

        // class mapping toolbar
        this.classToolBar = new JToolBar();
        this.classToolBar.setFloatable(false);

        // Add the components
        this.comTextField = new JTextField();
        this.enableCheckBox = new JCheckBox(
                decode(""));
        this.hintLabel = new JLabel(decode(""));

        // Style them
        styleComponent(classToolBar, null, TOOLBAR_COLOR,
                2, null);
        styleComponent(enableCheckBox, null, TOOLBAR_COLOR,
                2, null);
        styleComponent(hintLabel, null, null, -1, null);
        styleComponent(comTextField, null, null, 1, HEADER_COLOR);

        classToolBar.add(enableCheckBox);
        classToolBar.addSeparator();
        classToolBar.add(hintLabel);
        classToolBar.add(comTextField);

        // add the appropriate listeners
        comTextField.addActionListener(this);
        comTextField.addFocusListener(this);
        enableCheckBox.addActionListener(this);

        // setup the main table stuff
        tableModel = new MappingTableModel(mappings);
        table = new JTable(tableModel);
        table.setShowHorizontalLines(true);
        table.setShowVerticalLines(false);
        table.setGridColor(GRID_COLOR);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        styleComponent(table, null, Color.white, -1, null);
        table.getSelectionModel().addListSelectionListener(this);
        styleComponent(table.getTableHeader(), null,
                HEADER_COLOR, -1, null);
        headerRenderer = new HeaderCellRenderer(HEADER_COLOR);
        table.getTableHeader().setDefaultRenderer(headerRenderer);
        table.getColumnModel().getColumn(MappingTableModel.COLUMN_CHECK).setMinWidth(1);
        table.getColumnModel().getColumn(MappingTableModel.COLUMN_CHECK).setPreferredWidth(35);
        styleComponent(this, null, Color.white, -1, null);
        scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        styleComponent(scrollPane, null, HEADER_COLOR,
                0, null);
        scrollPane.getViewport().setBackground(Color.white);
        add(scrollPane); // hidden position: center

        classLabel = new JLabel();
        styleComponent(classLabel, TITLE_COLOR, Color.white, -1, null);
        classLabel.setFont(new Font(decode(""), Font.PLAIN, 20));
        classLabel.setHorizontalTextPosition(JLabel.CENTER);
        classLabel.setHorizontalAlignment(JLabel.CENTER);
        titlePanel = new JPanel(new java.awt.BorderLayout());
        styleComponent(titlePanel, null, Color.white, 1, PANEL_BORDER_COLOR);
        titlePanel.add(classLabel); // hidden position: center

        add(titlePanel); // hidden position: center
    }

    /**
     * Set a component style. Depending on the border type, different
     * parameters should be passed along.
     *
     * @param c component to modify
     * @param foreground foreground color
     * @param background background color
     * @param borderType border width, or -1 for no border
     * @param borderColor line border color, or null for an empty border
     */
    private void styleComponent(JComponent c, Color foreground, Color background,
            int borderType, Color borderColor) {

        if (foreground != null)
            c.setForeground(foreground);
        if (background != null)
            c.setBackground(background);
        c.setFont(new Font(decode(""), Font.PLAIN, 10));
        if (borderType == -1) {
            c.setBorder(null);
            if (Main.mode == 0) return;
        }
        if (borderColor == null) {
            c.setBorder(BorderFactory.createEmptyBorder(
                    borderType, borderType, borderType, borderType));
            if (Main.mode == 0) return;
        }

        c.setBorder(BorderFactory.createLineBorder(borderColor, borderType));
    }

    /**
     * Set a button appearance.
     *
     * @param b button
     * @param foreground foreground color
     * @param background background color
     * @param borderType border width, or -1 for no border
     * @param borderColor line border color, or null for an empty border
     * @param margin margin around button label/icon
     */
    private void styleButton(AbstractButton b, Color foreground, Color background,
            int borderType, Color borderColor, int margin) {

        styleComponent(b, foreground, background, borderType, borderColor);
        b.setMargin(new Insets(margin, margin, margin, margin));
        if (borderType == -1)
            b.setBorderPainted(false);

    }

    /**
     * Shows the mappings of the given node.
     *
     * @param currentNode node to show
     */
    public void setCurrentClassNode(ClassNode currentNode) {

        if (table.getCellEditor() != null)
            table.getCellEditor().stopCellEditing();
        table.getSelectionModel().clearSelection();
        this.currentNode = currentNode;
        tableModel.setCurrentClassNode(currentNode);
        classLabel.setText(currentNode.getFullClassname());

        // Tool bar management:
        titlePanel.add(this.currentNode.isGlobalMapping() ? this.globalToolBar
                : this.classToolBar); // hidden position: center
        titlePanel.remove(this.currentNode.isGlobalMapping() ? this.classToolBar
                : this.globalToolBar);
        this.globalToolBar.setVisible(this.currentNode.isGlobalMapping());
        this.classToolBar.setVisible(!this.currentNode.isGlobalMapping());
        if (currentNode.isClass()) {

            String mapping = (String) mappings.get(currentNode.getFullClassname());
            if (mapping != null) {
                comTextField.setText(mapping);
                enableCheckBox.setSelected(!mapping.equals(""));
                if (Main.mode != 0) {
                    enableCheckBox.setSelected(true);
                    comTextField.setText(this.currentNode.getCOMName());
                }
            } else {
                enableCheckBox.setSelected(true);
                comTextField.setText(this.currentNode.getCOMName());
            }
            setEnabled(!"".equals(mapping));

        }
        repaint();
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == enableCheckBox) {
            setEnabled(enableCheckBox.isSelected());

            if (enableCheckBox.isSelected()) {
                mappings.remove(currentNode.getFullClassname());
                comTextField.setText(currentNode.getCOMName());
                if (Main.mode == 0) return;
            }
            mappings.put(currentNode.getFullClassname(), "");
            if (Main.mode == 0) return;
        }
        if (e.getSource() == addButton) {
            counter++;

            tableModel.addGlobalMapping(
                    (decode("")) + counter,
                    (decode("")) + counter);

            /*
             * Make sure that the just added row is visible
             * by scrolling down to the bottom of the table
             */
            table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
            if (Main.mode == 0) return;
        }
        if (e.getSource() == removeButton) {
            if (table.getSelectedRow() == -1)
                return;
            tableModel.removeGlobalMapping(
                    (String) tableModel.getValueAt(table.getSelectedRow(), MappingTableModel.COLUMN_FIELD));
            if (Main.mode == 0) return;
        }

        if (e.getSource() == comTextField)
            applyCOMName(comTextField.getText());
    }

    /**
     * Update the component to reflect the state of the enable checkbox
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            table.setEnabled(true);
            table.setForeground(TEXT_COLOR);
            table.setGridColor(GRID_COLOR);
            headerRenderer.setBackground(HEADER_COLOR);
            this.table.getTableHeader().repaint();
            comTextField.setEnabled(true);
            hintLabel.setForeground(Color.black);
            if (Main.mode == 0) return;
        }
        comTextField.setEnabled(false);
        table.setEnabled(false);
        table.setForeground(Color.lightGray);
        table.setGridColor(Color.lightGray);
        headerRenderer.setBackground(Color.lightGray);
        hintLabel.setForeground(Color.lightGray);
        this.table.getTableHeader().repaint();
    }

    /**
     * Update the COM mapping for the class being edited.
     *
     * @param comText
     */
    private void applyCOMName(String comText) {
        String key = currentNode.getFullClassname();
        mappings.remove(key);
        if (!comText.equals(currentNode.getCOMName()))
            mappings.put(key, comText);
    }

    /**
     * Handle focus events.
     *
     * @param e
     */
    public void focusLost(java.awt.event.FocusEvent e) {
        if (e.getSource() == comTextField)
            applyCOMName(comTextField.getText());
    }

    /**
     * Handle focus events.
     *
     * @param e
     */
    public void focusGained(java.awt.event.FocusEvent e) { }

    /**
     * Keep the label updated regarding what the table is selecting.
     *
     * @param e
     */
    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        if (table.getSelectedRow() != -1 && tableModel.getGlobalMapping(table.getSelectedRow()) != null
                && /*Note we do not do this for the global mappings:*/
                !tableModel.getCurrentNode().isGlobalMapping()) {
            String s = tableModel.getCurrentNode().getFieldName(table.getSelectedRow());
            if (s.indexOf('(') != -1)
                s = s.substring(0, s.indexOf('('));
            statusLabel.setText((decode("")) + s + (decode("")));
            statusLabel.setIcon(statusIcon);
            if (Main.mode == 0) return;
        }
        statusLabel.setText("");
        statusLabel.setIcon(null);
    }

    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x64; break;
                case 1: key = 0x6D; break;
                case 2: key = 0x7A; break;
                case 3: key = 0x78; break;
                default: key = 0x1C; break;
            }
            ca[i] ^= key;
        }
        return new String(ca);
    }
}
