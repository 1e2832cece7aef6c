/*
 * A modal dialog that lists ComClassInfo entries, sorted by wrapped class name, in a
 * ClassPropertyPanel. The panel shares messageLabel, which the dialog fills through displayMessage
 * and clearMessage. OK replaces the contents of the caller's mappings Hashtable with the panel's
 * name mappings; Cancel leaves it untouched. Both buttons dispose the dialog, which ends its modal
 * display.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class MappingDialog extends Dialog
    implements ActionListener
{
    private Hashtable mappings;
    private JButton okButton;
    private JButton cancelButton;
    ClassPropertyPanel propertyPanel;
    JLabel messageLabel;
    ImageIcon messageIcon;
    static Class resourceClass;

    MappingDialog(Frame owner, Hashtable classes, Hashtable mappings)
    {
		// true makes the dialog modal.
		super(owner, true);
		okButton = new JButton(decode(""));
		cancelButton = new JButton(Messages.CANCEL);
		messageLabel = null;
		// The icon is loaded as a resource relative to MappingDialog, whose Class is cached in
		// resourceClass.
		messageIcon = new ImageIcon((resourceClass != null ? resourceClass : (resourceClass = MappingDialog.class)).getResource(decode("")));
		setTitle(decode(""));
		this.mappings = mappings;
		setLayout(new BorderLayout());
		JPanel centerPanel = new JPanel();
		centerPanel.setBorder(BorderFactory.createTitledBorder(decode("")));
		// The label is created before the panel because the panel receives it.
		messageLabel = new JLabel("", null, SwingConstants.LEFT);
		messageLabel.setAlignmentX(0.0F);
		messageLabel.setFont(new Font(decode(""), Font.BOLD, 10));
		propertyPanel = new ClassPropertyPanel(mappings, messageLabel);
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(propertyPanel); // hidden position: center
		add(centerPanel); // hidden position: center
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.weightx = 1.0D;
		buttonConstraints.weighty = 0.0D;
		buttonConstraints.gridx = 0;
		buttonConstraints.insets = new Insets(2, 2, 2, 2);
		buttonConstraints.fill = GridBagConstraints.BOTH;
		// The message label gets a 10-pixel left inset and all spare width (weightx 1). The
		// buttons keep weightx 0 and sit at the east.
		buttonConstraints.insets = new Insets(2, 10, 2, 2);
		buttonPanel.add(messageLabel, buttonConstraints);
		buttonConstraints.gridx = 1;
		buttonConstraints.weightx = 0.0D;
		buttonConstraints.insets = new Insets(2, 2, 2, 2);
		buttonConstraints.anchor = GridBagConstraints.EAST;
		buttonPanel.add(cancelButton, buttonConstraints);
		buttonConstraints.gridx = 2;
		buttonPanel.add(okButton, buttonConstraints);
		add(buttonPanel); // hidden position: center
		setSize(600, 400);
		// Sorts a copy of the values, so the classes Hashtable itself is left unchanged.
		Vector list = new Vector(classes.values());
		Collections.sort(list, new ClassNameComparator(this));
		for(int i = 0; i < list.size(); i++)
			propertyPanel.addClass((ComClassInfo)list.get(i));
		addWindowListener(new WindowCloseListener(this));
    }

    public void displayMessage(String message)
    {
        messageLabel.setText(message);
        // The icon is shown alongside any message and is removed again by clearMessage.
        messageLabel.setIcon(messageIcon);
    }

    public void clearMessage()
    {
        messageLabel.setText("");
        messageLabel.setIcon(null);
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == okButton)
        {
            // Clearing first drops every entry the panel no longer reports. The Hashtable is the
            // one passed in, so the caller sees the result after dispose.
            mappings.clear();
            mappings.putAll(propertyPanel.getNameMappings());
            dispose();
            return;
        }
        if(e.getSource() == cancelButton)
        {
            dispose();
        }
    }

	static Class classForName(String className) {
        try {
			// Wraps ClassNotFoundException as the unchecked NoClassDefFoundError.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

    // Reverses the position-dependent XOR applied to string literals
     private static String decode(String s) {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int l = j;
            char c = ac[l];
            int key;
            // Keys cycle 10, 13, 127, 3, with default 40. Index 3 gives 3 % 5 = 3 and key 3.
            switch(j % 5)
            {
            default:
                key = 40;
                break;

            case 0: // '\0'
                key = 10;
                break;

            case 1: // '\001'
                key = 13;
                break;

            case 2: // '\002'
                key = 127;
                break;

            case 3: // '\003'
                key = 3;
                break;
            }
            ac[l] = (char)(c ^ key);
        }
        return new String(ac);
    }

}
