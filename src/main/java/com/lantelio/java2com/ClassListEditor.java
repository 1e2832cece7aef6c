/*
 * A modal dialog edits a comma-separated class list in place. The constructor splits the caller's
 * StringBuffer into list items, the user adds names from the text field (button or Enter) and
 * removes the selected one, and OK rewrites that same buffer before closing. Cancel and the close
 * box leave the buffer as it was, so the caller reads the buffer after the dialog returns to learn
 * the result.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/**
 * The modal editor of a class list, held comma-separated in the
 * StringBuffer it is given; OK writes the edited list back into it.
 */
class ClassListEditor extends Dialog implements ActionListener {

    private StringBuffer classes;
    List classList = new List(12);
    TextField classField = new TextField(40);
    Button addButton = new Button(Messages.ADD);
    Button removeButton = new Button(Messages.REMOVE);
    Button okButton = new Button(Messages.OK);
    Button cancelButton = new Button(Messages.CANCEL);

    ClassListEditor(Frame owner, StringBuffer classes) {
        super(owner, Messages.CLASS_DIALOG_TITLE, true);
        this.classes = classes;
        // Tokens are trimmed and empty ones dropped, so "a, ,b," gives the two items a and b.
        StringTokenizer tokenizer = new StringTokenizer(classes.toString(), ",");
        while (tokenizer.hasMoreTokens()) {
            String name = tokenizer.nextToken().trim();
            if (name.length() > 0)
                classList.add(name);
        }
        setLayout(new BorderLayout());
        Panel entry = new Panel(new BorderLayout());
        entry.add(classField, BorderLayout.CENTER);
        entry.add(addButton, BorderLayout.EAST);
        add(entry, BorderLayout.NORTH);
        add(classList, BorderLayout.CENTER);
        Panel buttons = new Panel();
        buttons.add(removeButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);
        classField.addActionListener(this);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        addWindowListener(new WindowCloseListener(this));
        pack();
        setLocationRelativeTo(owner);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Enter in the text field fires an ActionEvent from classField, so it adds just like the
        // Add button; blank input adds nothing but still clears the field.
        if (source == addButton || source == classField) {
            String name = classField.getText().trim();
            if (name.length() > 0)
                classList.add(name);
            classField.setText("");
        } else if (source == removeButton) {
            if (classList.getSelectedIndex() != -1)
                classList.remove(classList.getSelectedIndex());
        } else if (source == okButton) {
            // The buffer is emptied and refilled with commas only between items, so an empty list
            // leaves an empty buffer.
            classes.setLength(0);
            for (int i = 0; i < classList.getItemCount(); i++) {
                if (i > 0)
                    classes.append(',');
                classes.append(classList.getItem(i));
            }
            dispose();
        } else if (source == cancelButton) {
            dispose();
        }
    }
}
