/*
 * Holds the company, contact email and license code, and edits them in a lazily built AWT frame.
 * isValid checks the code against an MD5 digest of bytes built from the company and email. On
 * success it stores the digest in key, which writeLicense then chains with a user name to print
 * derived values. Values are saved and loaded with Java serialization. Widgets and key are
 * transient, so after loading, isValid must run again before key is usable.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseInfo
    implements Serializable, ActionListener, TextListener
{

    LicenseInfo()
    {
		// Empty strings rather than null give buildDialog's TextField constructors non-null text.
		company = "";
		contactEmail = "";
		licenseCode = "";
    }

    public void textValueChanged(TextEvent e)
    {
        // Save is enabled only while the three fields currently form a valid license.
        saveButton.setEnabled(isValid());
    }

    boolean isValid()
    {
	// Builds the widgets on first use so the field reads below never see null. The check uses the
	// text fields, not the stored values.
	buildDialog();
        String a_co = companyField.getText().trim();
        String a_em = emailField.getText().trim();
        String a_li = codeField.getText().trim();
        // A code must be exactly 32 characters: 16 bytes written as two hex digits each.
        if(a_co.length() != 0 && a_em.length() != 0 && a_li.length() == 32)
		{
		byte buf[] = (new StringBuffer()).append(decode("")).append(a_co).append(decode("")).append(a_em).append(decode("")).toString().getBytes();
		// Before hashing, the last five bytes are replaced by fixed values.
		buf[buf.length - 4] = 101;
		buf[buf.length - 2] = 117;
		buf[buf.length - 5] = 120;
		buf[buf.length - 3] = 110;
		buf[buf.length - 1] = 33;
		Md5Digest md5 = new Md5Digest();
		md5.reset();
		md5.update(buf, buf.length);
		byte dg[] = md5.digest();
		// Each hex pair is parsed as an int and narrowed to a signed byte to match the digest.
		// "ff" gives 255, then -1, which equals a digest byte of 0xFF. A non-hex pair throws
		// NumberFormatException out of isValid.
		for(int i = 0; i < 16; i++)
		{
			byte b = Integer.valueOf(a_li.substring(i * 2, i * 2 + 2), 16).byteValue();
			if(dg[i] != b)
				return false;
		}
		// Fields and key change only after all 16 bytes match. A failed check leaves earlier
		// values in place.
		company = a_co;
		contactEmail = a_em;
		licenseCode = a_li;
		key = dg;
		return true;
    	}
	return false;
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == closeButton)
        {
            // Only hides the frame, so the widgets are reused on the next showDialog.
            dialogFrame.setVisible(false);
            return;
        }
        if(e.getSource() == saveButton)
        {
            // Mode 1 is FileDialog.SAVE, and mode 0 below is FileDialog.LOAD. A null getFile after
            // the modal show means the user cancelled.
            FileDialog dlg = new FileDialog(dialogFrame, Messages.SAVE_LICENSE_DIALOG_TITLE, 1);
            dlg.setDirectory(lastDirectory);
			dlg.setFile(lastFileName);
			dlg.show();
			if(dlg.getFile() == null)
				return;
			lastDirectory = dlg.getDirectory();
			lastFileName = dlg.getFile();
			try
			{
				java.io.File outputFile = new java.io.File(dlg.getDirectory(), dlg.getFile());
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(outputFile));
				// Only company, contactEmail and licenseCode are written, since every other field
				// is transient. IOExceptions are dropped without feedback.
				out.writeObject(this);
				out.close();
			}
			catch(java.io.IOException localIOException) { }
			return;
        }
        if(e.getSource() == loadButton)
        {
            FileDialog dlg = new FileDialog(dialogFrame, Messages.LOAD_LICENSE_DIALOG_TITLE, 0);
            dlg.setDirectory(lastDirectory);
            dlg.setFile(lastFileName);
            dlg.show();
            if(dlg.getFile() == null)
                    return;
            lastDirectory = dlg.getDirectory();
            lastFileName = dlg.getFile();
			try
			{
				java.io.File inputFile = new java.io.File(lastDirectory, lastFileName);
				// resolveClass rejects any class descriptor other than LicenseInfo with
				// InvalidClassException.
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(inputFile)) {
					protected Class resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException
					{
						if(!LicenseInfo.class.getName().equals(desc.getName()))
							throw new InvalidClassException(desc.getName());
						return super.resolveClass(desc);
					}
				};
				LicenseInfo newInfo = (LicenseInfo)in.readObject();
				in.close();
				// The loaded values are copied into this instance and its fields. key is not
				// updated here; it changes only when isValid next succeeds.
				company = newInfo.company;
				contactEmail = newInfo.contactEmail;
				licenseCode = newInfo.licenseCode;
				companyField.setText(company);
				emailField.setText(newInfo.contactEmail);
				codeField.setText(newInfo.licenseCode);
			}
			catch(Exception localException) { }
		}
    }

    void writeLicense(PrintStream out, String userName)
        throws IOException
    {
	try
	{
	// Besides choosing the branch, isValid refreshes key from the current text fields, and key is
	// read further down.
	if(!isValid())
	{
            out.println(decode(""));
            out.println(decode(""));
            out.println(decode(""));
            return;
        }
        out.println((new StringBuffer()).append(decode("")).append(company).append(decode("")).toString());
        java.io.ByteArrayOutputStream byteOutput = new java.io.ByteArrayOutputStream();
        byte bytesToHash[] = (new StringBuffer()).append(decode("")).append(company).append(decode("")).append(userName).append(decode("")).toString().getBytes();
        // The first byte is forced to 7. The digest then covers these bytes followed by the 16
        // bytes of key.
        bytesToHash[0] = 7;
        Md5Digest md5 = new Md5Digest();
        md5.reset();
        md5.update(bytesToHash, bytesToHash.length);
        md5.update(key, 16);
        byte dg[] = md5.digest();
        out.print(decode(""));
        for(int i = 0; i < dg.length; i++)
            out.print((new StringBuffer()).append(dg[i]).append(decode("")).toString());
		out.println(decode(""));
		out.print(decode(""));
		for(int i = 0; i < key.length; i++)
			out.print((new StringBuffer()).append(key[i]).append(decode("")).toString());
        out.println(decode(""));
	}
	catch(Exception e)
	{
		// Exceptions are printed to standard error instead of being thrown to the caller.
		e.printStackTrace();
	}
    }

    void buildDialog()
    {
	// A null loadButton marks the first call, so the widgets are built only once.
	if(loadButton == null)
        {
            loadButton = new Button(Messages.LOAD);
            saveButton = new Button(Messages.SAVE);
            closeButton = new Button(Messages.CLOSE);
            dialogFrame = new Frame(Messages.LICENSE_INFORMATION);
            emailField = new TextField(contactEmail, 40);
            companyField = new TextField(company, 40);
            codeField = new TextField(licenseCode, 40);
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            // fill 1 is BOTH and gridwidth 0 is REMAINDER. Each field ends its row, and its label
            // keeps default constraints beside it.
            c.fill = 1;
            c.gridwidth = 0;
            c.weightx = 1.0D;
            dialogFrame.setLayout(gbl);
            dialogFrame.add(new Label(Messages.COMPANY));
            dialogFrame.add(companyField);
			gbl.setConstraints(companyField, c);
            dialogFrame.add(new Label(Messages.CONTACT_EMAIL));
            dialogFrame.add(emailField);
			gbl.setConstraints(emailField, c);
            dialogFrame.add(new Label(Messages.LICENSE_CODE));
            dialogFrame.add(codeField);
			gbl.setConstraints(codeField, c);
            Panel buttonPanel = new Panel();
            buttonPanel.add(loadButton, decode(""));
            buttonPanel.add(saveButton, decode(""));
            buttonPanel.add(closeButton, decode(""));
            dialogFrame.add(buttonPanel);
			gbl.setConstraints(buttonPanel, c);
            dialogFrame.pack();
            // Listeners are attached after the widgets are filled, so the initial text does not go
            // through textValueChanged.
            loadButton.addActionListener(this);
            saveButton.addActionListener(this);
            closeButton.addActionListener(this);
            emailField.addTextListener(this);
            companyField.addTextListener(this);
            codeField.addTextListener(this);
		}
    }

    void showDialog()
    {
        buildDialog();
        // Save is enabled from the current field contents before the frame is shown.
        saveButton.setEnabled(isValid());
        dialogFrame.setVisible(true);
    }

    // Reverses the position-dependent XOR applied to string literals
     private static String decode(String s) {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int l = j;
            char c = ac[l];
            int i1;
            // Same cycling scheme as elsewhere, with keys 31, 117, 45, 23 and default 20. Index 1
            // gives 117.
            switch(j % 5)
            {
            default:
                i1 = 20;
                break;

            case 0: // '\0'
                i1 = 31;
                break;

            case 1: // '\001'
                i1 = 117;
                break;

            case 2: // '\002'
                i1 = 45;
                break;

            case 3: // '\003'
                i1 = 23;
                break;
            }
            ac[l] = (char)(c ^ i1);
        }
        return new String(ac);
    }

    /**
     * These three are the only serialized fields.
     */
    String company;
    String contactEmail;
    String licenseCode;
    /**
     * Transient fields are null after deserialization. Widgets are rebuilt by buildDialog, and key
     * is set again by isValid.
     */
    transient String lastDirectory;
    transient String lastFileName;
    transient Button loadButton;
    transient Button saveButton;
    transient Button closeButton;
    transient Frame dialogFrame;
    transient TextField emailField;
    transient TextField companyField;
    transient TextField codeField;
    transient byte key[];
}
