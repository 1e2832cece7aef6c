/*
 * A modal dialog that edits the caller's name map. The constructor fills a sorted class list from
 * the analysed ComClassInfo values. Picking a class fills the member list with its methods, then
 * its fields. The add buttons map the picked class or member to the trimmed text field, Remove
 * deletes the picked mapping, and every button except OK redraws the change list from the map. Two
 * vectors run parallel to the lists, so a selected row index leads back to the object or key
 * behind it.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The modal AWT dialog that edits the name map for the analysed classes:
 * a class is mapped by its Class.toString(), a member by its
 * Member.toString(), as ComClassInfo looks them up. The map is edited in
 * place.
 */
class NameListDialog extends Dialog implements ActionListener, ItemListener {

    /**
     * The caller's table itself, changed directly by actionPerformed, so no copy is handed back
     * when the dialog closes.
     */
    private Hashtable nameMap;
    /**
     * Keyed by Class.getName(), the text shown in classList, so a selected row leads back to its
     * ComClassInfo.
     */
    private Hashtable classesByName = new Hashtable();
    /**
     * Row i of memberList shows the toString of element i, and addMemberButton relies on that
     * alignment.
     */
    private Vector members = new Vector();
    /**
     * Row i of changeList comes from key i, so removal uses the real key rather than parsing the
     * displayed "key = value" text.
     */
    private Vector changeKeys = new Vector();

    List classList = new List(8);
    List memberList = new List(8);
    List changeList = new List(6);
    TextField newNameField = new TextField(30);
    Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
    Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
    Button removeButton = new Button(Messages.REMOVE_SELECTED);
    Button okButton = new Button(Messages.OK);

    NameListDialog(Frame owner, Hashtable analyzed, Hashtable nameMap) {
        super(owner, Messages.NAMES_DIALOG_TITLE, true);
        this.nameMap = nameMap;
        String[] names = new String[analyzed.size()];
        int n = 0;
        for (Enumeration e = analyzed.elements(); e.hasMoreElements();) {
            ComClassInfo info = (ComClassInfo)e.nextElement();
            names[n++] = info.wrappedClass.getName();
            classesByName.put(info.wrappedClass.getName(), info);
        }
        // Sorting the names alone is enough, since classesByName finds the info again by name.
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++)
            classList.add(names[i]);

        setLayout(new BorderLayout());
        Panel lists = new Panel(new GridLayout(1, 2));
        lists.add(titled(Messages.EXISTING_CLASSES_INTERFACES, classList));
        lists.add(titled(Messages.MEMBER, memberList));
        add(lists, BorderLayout.NORTH);

        Panel entry = new Panel(new GridLayout(0, 1));
        Panel namePanel = new Panel(new BorderLayout());
        namePanel.add(new Label(Messages.NEW_NAME), BorderLayout.WEST);
        namePanel.add(newNameField, BorderLayout.CENTER);
        entry.add(namePanel);
        Panel addButtons = new Panel();
        addButtons.add(addClassButton);
        addButtons.add(addMemberButton);
        entry.add(addButtons);
        add(entry, BorderLayout.CENTER);

        Panel changes = titled(Messages.EXISTING_NAME_CHANGES, changeList);
        Panel buttons = new Panel();
        buttons.add(removeButton);
        buttons.add(okButton);
        changes.add(buttons, BorderLayout.SOUTH);
        add(changes, BorderLayout.SOUTH);

        classList.addItemListener(this);
        addClassButton.addActionListener(this);
        addMemberButton.addActionListener(this);
        removeButton.addActionListener(this);
        okButton.addActionListener(this);
        // Closing the window disposes of the dialog just as OK does.
        addWindowListener(new WindowCloseListener(this));
        showChanges();
        pack();
        // Widens the packed size to at least 600 pixels and keeps the packed height.
        setSize(Math.max(getWidth(), 600), getHeight());
        setLocationRelativeTo(owner);
    }

    private static Panel titled(String title, List list) {
        Panel p = new Panel(new BorderLayout());
        p.add(new Label(title), BorderLayout.NORTH);
        p.add(list, BorderLayout.CENTER);
        return p;
    }

    /** Lists the members of the selected class. */
    public void itemStateChanged(ItemEvent e) {
        // Both the list and its parallel vector are cleared first, so a deselected class leaves
        // them empty and aligned.
        memberList.removeAll();
        members.removeAllElements();
        ComClassInfo info = selectedClass();
        if (info == null)
            return;
        members.addAll(info.getMethods());
        members.addAll(info.getFields());
        for (int i = 0; i < members.size(); i++)
            memberList.add(members.elementAt(i) + "");
    }

    private ComClassInfo selectedClass() {
        String name = classList.getSelectedItem();
        return name == null ? null : (ComClassInfo)classesByName.get(name);
    }

    private void showChanges() {
        changeList.removeAll();
        changeKeys.removeAllElements();
        // Hashtable enumeration has no defined order, so rows follow the table rather than being
        // sorted; changeKeys records the same order.
        for (Enumeration e = nameMap.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            changeKeys.addElement(key);
            changeList.add(key + " = " + nameMap.get(key));
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String newName = newNameField.getText().trim();
        if (source == addClassButton) {
            // The map key is Class.toString(), not the getName() text shown, e.g. "class
            // java.lang.String" rather than "java.lang.String".
            ComClassInfo info = selectedClass();
            if (info != null)
                nameMap.put(info.wrappedClass + "", newName);
        } else if (source == addMemberButton) {
            int index = memberList.getSelectedIndex();
            // getSelectedIndex gives -1 when no row is picked; then the map is untouched, though
            // the change list is still redrawn.
            if (index != -1)
                nameMap.put(members.elementAt(index) + "", newName);
        } else if (source == removeButton) {
            int index = changeList.getSelectedIndex();
            if (index != -1)
                nameMap.remove(changeKeys.elementAt(index));
        } else if (source == okButton) {
            // Returns at once because the disposed dialog needs no redraw.
            dispose();
            return;
        }
        showChanges();
    }
}
