package com.lantelio.java2com;

import com.lantelio.jintegra.Version;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The modal About box of both dialogs.
 */
class AboutDialog extends Dialog implements ActionListener {

    Button okButton = new Button(Messages.OK);

    AboutDialog(Frame owner) {
        super(owner, Messages.ABOUT_DIALOG_TITLE, true);
        setLayout(new BorderLayout());
        Panel text = new Panel(new GridLayout(0, 1));
        text.add(new Label(Messages.ABOUT_PRODUCT_NAME, Label.CENTER));
        text.add(new Label(Messages.ABOUT_TOOL_NAME, Label.CENTER));
        text.add(new Label(Messages.PRODUCT_VERSION + Version.getVersion(), Label.CENTER));
        text.add(new Label(Messages.ABOUT_COPYRIGHT_1, Label.CENTER));
        text.add(new Label(Messages.ABOUT_COPYRIGHT_2, Label.CENTER));
        add(text, BorderLayout.CENTER);
        Panel buttons = new Panel();
        buttons.add(okButton);
        add(buttons, BorderLayout.SOUTH);
        okButton.addActionListener(this);
        addWindowListener(new WindowCloseListener(this));
        pack();
        // pack sizes the dialog to its labels; the width is then raised to at least 300 pixels,
        // keeping the packed height.
        setSize(Math.max(getWidth(), 300), getHeight());
        setLocationRelativeTo(owner);
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
