/*
 * A split panel lists the global-mappings node and then one ClassNode per analysed class on the
 * left, and shows the selected node's mappings in a MappingPanel on the right. Both sides share
 * one cloned Hashtable, so edits change only the copy until the caller takes it from
 * getNameMappings.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The analysed classes, with the global mappings first, beside the
 * mapping panel of the selected one. It edits a copy of the mappings,
 * which getNameMappings returns.
 */
class ClassPropertyPanel extends JPanel implements ListSelectionListener {

    private Hashtable mappings;
    private DefaultListModel listModel = new DefaultListModel();
    JList classList = new JList(listModel);
    MappingPanel mappingPanel;

    ClassPropertyPanel(Hashtable mappings, JLabel messageLabel) {
        super(new BorderLayout());
        // clone makes a new table holding the same keys and values, so puts and removes here leave
        // the caller's table as it was.
        this.mappings = (Hashtable)mappings.clone();
        mappingPanel = new MappingPanel(this.mappings, messageLabel);
        classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        classList.addListSelectionListener(this);
        JScrollPane listScroll = new JScrollPane(classList);
        listScroll.setPreferredSize(new Dimension(200, 300));
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, mappingPanel), BorderLayout.CENTER);
        listModel.addElement(new ClassNode(Messages.EXISTING_NAME_CHANGES, this.mappings));
        // The listener is already attached, so selecting index 0 fires valueChanged and the
        // mapping panel starts on the global node.
        classList.setSelectedIndex(0);
    }

    void addClass(ComClassInfo info) {
        listModel.addElement(new ClassNode(info));
    }

    Map getNameMappings() {
        return mappings;
    }

    public void valueChanged(ListSelectionEvent e) {
        ClassNode node = (ClassNode)classList.getSelectedValue();
        if (node != null)
            mappingPanel.setCurrentClassNode(node);
    }
}
