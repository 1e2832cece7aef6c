/*
 * Builds an AWT window that collects a class list, an IDL name and an output directory, then
 * passes them with the current name map to Main.writeTypeLibrary and shows the result or error in
 * a read-only status field. Every button, both checkboxes and the window itself report to this one
 * object, and actionPerformed dispatches by comparing the event source against each button.
 * Project settings move between the text fields, nameMap, the GUID cache in ComClassInfo and
 * Main.typelibUuid. persistSettings gathers them into a ProjectData, writeSettingsFile prints them
 * line by line, and readSettingsFile restores them from either a parsed XML document or a
 * serialized ProjectData. The constructor attempts a silent load once the layout is built.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Log;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own listener for buttons, checkboxes and window events, so all UI state lives in the
 * fields below and the handlers read and write them directly.
 */
public class ClassicMainDialog extends Frame implements ActionListener, WindowListener, ItemListener {

    /**
     * Builds the window, and with it the default name table and the startup settings load, before
     * showing it.
     */
    public static void main(String[] args) {
        ClassicMainDialog dialog = new ClassicMainDialog();
        dialog.setTitle(com.lantelio.java2com.Messages.MAIN_DIALOG_TITLE);
        dialog.setVisible(true);
    }

    /**
     * Replaced by a fresh ProjectData on every save and by the deserialized object on a binary
     * load, so it holds only the latest snapshot.
     */
    ProjectData settings = new ProjectData();
    /**
     * Directory and file name of the settings file; a save or load dialog overwrites both, so
     * later saves and loads default to the last file used.
     */
    String settingsDir = "";
    String settingsFile = decode("");

    TextField classesField;
    TextField idlNameField;
    TextField outputDirField;

    /**
     * Starts as the same Hashtable object as the static defaultValues, so the constructor's puts
     * are visible through it until a settings load assigns a different table.
     */
    Hashtable nameMap = defaultValues;
    Hashtable classGuids = new Hashtable();
    /**
     * Filled only by a serialized settings load; nothing else in this class reads it.
     */
    Vector excludedNames = new Vector();

    Checkbox dumpAnalysisBox;
    Checkbox autoSaveBox;
    TextField statusField;

    Button browseOutputButton = new Button(decode(""));

    Button generateButton = new Button(com.lantelio.java2com.Messages.GENERATE);
    Button aboutButton = new Button(com.lantelio.java2com.Messages.ABOUT);
    Button closeButton = new Button(com.lantelio.java2com.Messages.CLOSE);
    Button saveSettingsButton = new Button(com.lantelio.java2com.Messages.SAVE_SETTINGS);
    Button loadSettingsButton = new Button(com.lantelio.java2com.Messages.LOAD_SETTINGS);
    Button namesButton = new Button(com.lantelio.java2com.Messages.NAMES);
    Button browseClassesButton = new Button(decode(""));

    /**
     * Static initialisation runs before any instance field initialiser, so this table already
     * exists when nameMap is set to it; being static, each new window re-puts the same entries
     * into it.
     */
    private static Hashtable defaultValues = new Hashtable();

    /** Creates new ClassicMainDialog */
    public ClassicMainDialog() {
        super();

        // Captured before the layout is built and written back to Main.mode only when
        // Log.echoEnabled is set at the end of construction.
        int mode = Main.mode;

        // default name mappings
        defaultValues.put(decode(""),   "");
        defaultValues.put(decode(""), "");
        defaultValues.put(decode(""), "");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""), "");
        defaultValues.put(decode(""), "");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""),"");
        defaultValues.put(decode(""), "");
        defaultValues.put(decode(""), "");
        defaultValues.put(decode(""), "");
        defaultValues.put(decode(""), "");
        defaultValues.put(decode(""), decode(""));
        defaultValues.put(decode(""), decode(""));
        defaultValues.put(decode(""), decode(""));
        defaultValues.put(decode(""), decode(""));
        defaultValues.put(decode(""), decode(""));
        defaultValues.put(decode(""), decode(""));

        java.awt.GridBagLayout mainLayout = new java.awt.GridBagLayout();
        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
        // One constraints object is reused for every panel; GridBagLayout.setConstraints stores
        // its own copy, so each panel gets BOTH fill, REMAINDER width (one row per panel) and
        // horizontal weight 1.
        gbc.fill = java.awt.GridBagConstraints.BOTH;
        gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gbc.weightx = 1;

        java.awt.Panel mainPanel = new java.awt.Panel(mainLayout);

        java.awt.Panel classesPanel = new java.awt.Panel(new java.awt.BorderLayout());
        classesPanel.add(new Label(com.lantelio.java2com.Messages.JAVA_CLASSES_AND_INTERFACES)); // hidden position: center
        classesField = new TextField(10);
        classesPanel.add(classesField);
        classesPanel.add(browseClassesButton); // hidden position: center
        browseClassesButton.addActionListener(this);
        mainLayout.setConstraints(classesPanel, gbc);
        mainPanel.add(classesPanel);

        java.awt.Panel typelibPanel = new java.awt.Panel(new java.awt.BorderLayout());
        typelibPanel.add(new Label(com.lantelio.java2com.Messages.NAME_OF_GENERATED_IDL_FILE)); // hidden position: center
        idlNameField = new TextField(5);
        typelibPanel.add(idlNameField);
        mainLayout.setConstraints(typelibPanel, gbc);
        mainPanel.add(typelibPanel);

        java.awt.Panel outputDirPanel = new java.awt.Panel(new java.awt.BorderLayout());
        outputDirPanel.add(new Label(com.lantelio.java2com.Messages.OUTPUT_DIRECTORY)); // hidden position: center
        outputDirField = new TextField("",48);
        outputDirPanel.add(outputDirField);
        outputDirPanel.add(browseOutputButton); // hidden position: center
        browseOutputButton.addActionListener(this);
        mainLayout.setConstraints(outputDirPanel, gbc);
        mainPanel.add(outputDirPanel);

        java.awt.Panel settingsPanel = new java.awt.Panel(new java.awt.BorderLayout());
        dumpAnalysisBox = new Checkbox(com.lantelio.java2com.Messages.DUMP_ANALYSIS);
        settingsPanel.add(dumpAnalysisBox); // hidden position: center
        dumpAnalysisBox.addItemListener(this);

        autoSaveBox = new Checkbox(com.lantelio.java2com.Messages.AUTO_SAVE_SETTINGS_ON_EXIT);
        settingsPanel.add(autoSaveBox);
        autoSaveBox.addItemListener(this);
        // Stays disabled until a save succeeds or an XML settings file is applied, so closing the
        // window does not write settings before a save or an XML load has succeeded.
        autoSaveBox.setEnabled(false);
        mainLayout.setConstraints(settingsPanel, gbc);
        mainPanel.add(settingsPanel);

        java.awt.Panel actionButtonsPanel = new java.awt.Panel();
        generateButton.addActionListener(this);
        actionButtonsPanel.add(generateButton);
        aboutButton.addActionListener(this);
        actionButtonsPanel.add(aboutButton);
        closeButton.addActionListener(this);
        actionButtonsPanel.add(closeButton);
        actionButtonsPanel.add(saveSettingsButton);
        saveSettingsButton.addActionListener(this);
        loadSettingsButton.addActionListener(this);
        actionButtonsPanel.add(loadSettingsButton);
        actionButtonsPanel.add(namesButton);
        namesButton.addActionListener(this);

        java.awt.GridBagLayout buttonsStatusLayout = new java.awt.GridBagLayout();
        java.awt.Panel buttonsStatusPanel = new java.awt.Panel(buttonsStatusLayout);

        buttonsStatusLayout.setConstraints(actionButtonsPanel, gbc);
        buttonsStatusPanel.add(actionButtonsPanel);

        // A one-by-one grid lets the status field stretch to the full width of its row.
        java.awt.Panel statusPanel = new java.awt.Panel(new java.awt.GridLayout(1, 1));
        statusField = new TextField("", 20);
        statusField.setEditable(false);

        statusPanel.add(statusField);
        buttonsStatusLayout.setConstraints(statusPanel, gbc);
        buttonsStatusPanel.add(statusPanel);

        java.awt.GridBagLayout frameLayout = new java.awt.GridBagLayout();
        this.setLayout(frameLayout);

        frameLayout.setConstraints(mainPanel, gbc);
        frameLayout.setConstraints(buttonsStatusPanel, gbc);
        this.add(mainPanel);
        this.add(buttonsStatusPanel);
        // pack sizes the frame to the components' preferred sizes; the settings load below only
        // changes field contents, not the layout.
        this.pack();
        this.addWindowListener(this);
        // Passing true makes a missing or unreadable file at startup leave the fields as they are
        // and the status line untouched.
        readSettingsFile(true);
        if (Log.echoEnabled) {
            mode++;
            Main.mode = mode;
        }
    }

    /**
     * The generate branch does not return, so the later source comparisons still run but cannot
     * match; every other branch returns or exits once handled.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == generateButton) {

            // Validation failures have already written their reason to the status field, so
            // nothing more is shown here.
            if (!validateInputs()) {

                return;
            }
            try {

                // Any exception from generation is turned into its toString text in the status
                // field and its stack trace printed, so the window stays open after a failure.
                Main.writeTypeLibrary(outputDirField.getText(), classesField.getText(), idlNameField.getText(), statusField, nameMap);
            } catch (Exception ex) {
                statusField.setText(ex + "");
                ex.printStackTrace();
            }
        }
        if (e.getSource() == closeButton) {
            // Same rule as windowClosing: settings are written without a dialog only when
            // auto-save is both enabled and ticked.
            if ((autoSaveBox.isEnabled()) && (autoSaveBox.getState())) {
                this.persistSettings(false);
            }
            System.exit(0);
        }

        if (e.getSource() == browseOutputButton) {

            // A SAVE-mode file dialog is used as a directory picker: only getDirectory is copied
            // back and the chosen file name is discarded.
            java.awt.FileDialog fd = new FileDialog(this, com.lantelio.java2com.Messages.OUTPUT_DIRECTORY_DIALOG_TITLE, java.awt.FileDialog.SAVE);
            fd.setDirectory(outputDirField.getText());
            fd.setFile(decode(""));
            fd.show();
            outputDirField.setText(fd.getDirectory());
            return;
        }

        if (e.getSource() == saveSettingsButton) {
            saveSettings();
            return;
        }

        if (e.getSource() == loadSettingsButton) {
            loadSettings();
            return;
        }

        if (e.getSource() == namesButton) {
            showNames();
            return;
        }
        if (e.getSource() == browseClassesButton) {
            editClassList();
            return;
        }

        if (e.getSource() == aboutButton) {
            showAbout();
            return;
        }
    }

    /**
     * Re-analyses the classes currently listed and passes the result with nameMap to
     * NameListDialog; nameMap is passed as a reference, so the dialog gets the same table this
     * window saves and generates with.
     */
    private void showNames() {
        try {
            Hashtable analyzed = Main.analyzeClasses(classesField.getText(), statusField, "", new Hashtable());
            NameListDialog namesDialog = new NameListDialog(this, analyzed, nameMap);
            namesDialog.setVisible(true);
            statusField.setText("");
        } catch (Exception ex) {
            statusField.setText(ex + "");
        }

    }

    private void editClassList() {

        try {
            // The StringBuffer acts as an in-out holder: the editor receives it, and its contents
            // are copied back into the field once setVisible returns.
            StringBuffer classes = new StringBuffer(classesField.getText());
            new ClassListEditor(this, classes).setVisible(true);
            classesField.setText(classes + "");
            statusField.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
            statusField.setText(ex + "");
        }
    }

    private void showAbout() {
        (new AboutDialog(this)).setVisible(true);
    }

    private void saveSettings() {
        persistSettings(true);
    }

    /**
     * query is true for the Save button, which first re-analyses the classes and then asks for a
     * file; false is the exit path, which writes straight to the remembered settingsDir and
     * settingsFile.
     */
    private void persistSettings(boolean query) {
        if (query) {
            try {
                // Any Throwable from analysis is ignored so that a bad class list does not prevent
                // saving the remaining settings.
                Main.analyzeClasses(classesField.getText(), statusField, "", new Hashtable());
            } catch (Throwable e) {
            }
        }
            settings = new ProjectData();

        settings.inputPath = classesField.getText();
        settings.outputPath = idlNameField.getText();
        // The output-directory text is stored in the licenseCode field, and both load paths put
        // licenseCode back into outputDirField.
        settings.licenseCode = outputDirField.getText();

        settings.classMappings = nameMap;

        settings.memberMappings = ComClassInfo.getGuidCache();

        // The type library UUID is kept in the GUID table under a fixed key, which
        // readSettingsFile looks up again after a binary load.
        settings.memberMappings.put("", Main.typelibUuid);

        if (query) {
            java.awt.FileDialog fd = new java.awt.FileDialog(this, com.lantelio.java2com.Messages.SAVE_SETTINGS_DIALOG_TITLE, java.awt.FileDialog.SAVE);
            fd.setDirectory(settingsDir);
            fd.setFile(settingsFile);
            fd.show();
            // A cancelled dialog returns null from getFile, so nothing is written and the
            // remembered location is unchanged.
            if (fd.getFile() == null) {
                return;
            }
            settingsDir = fd.getDirectory();
            settingsFile = fd.getFile();

            writeSettingsFile();
            // When Main.mode is zero the explicit save ends here; otherwise control continues to
            // the write below.
            if (Main.mode == 0) {
                return;
            }
        }

        writeSettingsFile();

    }

    /**
     * Writes settings as text lines: header lines, the input path, a line combining outputPath,
     * Main.typelibUuid and licenseCode, the auto-save flag, one line per class mapping, then one
     * line per GUID entry.
     */
    private void writeSettingsFile() {
        int mode = Main.mode;
        try {
            File f = new File(settingsDir, settingsFile);
            FileOutputStream fos = new FileOutputStream(f);
            java.io.PrintWriter pw = new PrintWriter(fos);

            pw.println(decode(""));
            pw.println(decode(""));
            pw.println(decode("") + settings.inputPath + decode(""));
            pw.println(decode("") + settings.outputPath + decode("") + Main.typelibUuid + decode("") + settings.licenseCode + decode(""));
            // Records the checkbox only when it is enabled, so a box that was never enabled is
            // saved as false.
            boolean autoSave = (autoSaveBox.isEnabled()) && (autoSaveBox.getState());
            pw.println(decode("") + autoSave + decode(""));
            pw.println(decode(""));

            if (settings.classMappings == null) {
                settings.classMappings = new Hashtable();
            }
            java.util.Enumeration keys = settings.classMappings.keys();

            // with a non-zero mode the first entry is taken without checking for one
            boolean takeFirst = mode != 0;
            while (takeFirst || keys.hasMoreElements()) {
                takeFirst = false;
                String key = keys.nextElement() + "";
                String value = settings.classMappings.get(key) + "";
                if (key.startsWith("")) {
                    key = decode("") + key.substring(1);
                }
                pw.println(decode("") + key + decode("") + value + decode(""));
            }
            pw.println(decode(""));
            pw.println(decode(""));
            if (settings.memberMappings == null) {
                settings.memberMappings = new Hashtable();
            }
            keys = settings.memberMappings.keys();

            takeFirst = mode != 0;
            while (takeFirst || keys.hasMoreElements()) {
                takeFirst = false;
                String key = keys.nextElement() + "";
                Object value = settings.memberMappings.get(key);
                // Only String[] values are written, as key plus three elements, so the typelibUuid
                // String put under the fixed key is skipped here and reaches the file through the
                // earlier combined line instead.
                if (value instanceof String[]) {
                    String guids[] = (String[]) value;
                    // GUID entries are only written when the mode is zero
                    if (mode == 0) {
                        pw.println(decode("") + key + decode("") + guids[0] + decode("") + guids[1] + decode("") + guids[2] + decode(""));
                    }
                }
            }

            for (;;) {
                pw.println(decode(""));
                pw.println(decode(""));
                pw.close();
                fos.close();
                if (pw.checkError()) throw new java.io.IOException(f.getPath()); // the writer keeps its write errors to itself
                // Reaching this point means close and checkError both succeeded, so the canonical
                // path shown is the file actually written.
                statusField.setText(com.lantelio.java2com.Messages.translate(com.lantelio.java2com.Messages.SETTINGS_SAVED_TO, f.getCanonicalPath()));
                this.autoSaveBox.setEnabled(true);

                if (mode == 0) {
                    return;
                }
            }
        } catch (java.io.IOException e) {
            // Failures to open, write or close end up here as the exception text in the status
            // field; the auto-save box is then left in its previous state.
            statusField.setText(e + "");
        }

    }

    /**
     * Only records the chosen location and delegates to readSettingsFile with errors reported;
     * cancelling leaves every field as it was.
     */
    void loadSettings() {
        java.awt.FileDialog fd = new java.awt.FileDialog(this, com.lantelio.java2com.Messages.LOAD_SETTINGS_DIALOG_TITLE, java.awt.FileDialog.LOAD);
        fd.setDirectory(settingsDir);
        fd.setFile(settingsFile);
        fd.show();
        if (fd.getFile() == null) {
            return;
        }

        settingsDir = fd.getDirectory();
        settingsFile = fd.getFile();

        readSettingsFile(false);
    }

    /**
     * Wraps the parsed XML in a NameMapping and copies its class text, library attributes and
     * auto-save element into the fields, nameMap, Main.typelibUuid and the ComClassInfo GUID
     * cache.
     */
    private void applyParsedSettings(XmlElement projElem) {
        NameMapping map = new NameMapping(projElem);

        classesField.setText(map.classesElement.text);
        idlNameField.setText((map.libraryElement.attributes.get(decode(""))) + "");

        outputDirField.setText((map.libraryElement.attributes.get(decode("")) + ""));

        Main.typelibUuid = map.libraryElement.attributes.get(decode("")) + "";
        nameMap = map.classNames;
        classGuids = map.classGuids;
        ComClassInfo.setGuidCache(classGuids);

        autoSaveBox.setEnabled(true);
        // The stored text is compared for equality, so any other value, including a different
        // case, leaves auto-save unticked.
        autoSaveBox.setState(map.autoSaveElement.text.equals(decode("")));
    }

    /**
     * The loop exists only so that a break can skip to the success message; every exception closes
     * the stream and returns, silently when ignoreErrors is true, otherwise with the exception
     * text in the status field.
     */
    void readSettingsFile(boolean ignoreErrors) {
        ProjectData loaded = new ProjectData();
        String filePath = "";
        FileInputStream in = null;
        for (;;) {
            try {
                File file = new File(settingsDir, settingsFile);
                filePath = file.getPath();
                in = new FileInputStream(file);
                // The format is chosen by a case-insensitive check of the file name's ending: a
                // match is parsed as XML, anything else is read as a serialized ProjectData.
                if (filePath.toLowerCase().endsWith(decode(""))) {
                    // The pushback buffer lets the XmlElement parser look ahead and push back up
                    // to two characters.
                    PushbackReader reader = new PushbackReader(new InputStreamReader(in), 2);
                    XmlElement doc = new XmlElement(reader);
                    reader.close();
                    applyParsedSettings(doc);
                    if (Main.mode == 0) {
                        break;
                    }
                }
                // The overridden resolveClass accepts only classes named in isSettingsClass and
                // resolveProxyClass rejects every proxy, so any other type in the stream makes
                // readObject throw InvalidClassException, which the catch below reports.
                ObjectInputStream ois = new ObjectInputStream(in) {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isSettingsClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected class in settings file");
                        }
                        return super.resolveClass(desc);
                    }

                    protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("proxy", "unexpected class in settings file");
                    }
                };
                loaded = (ProjectData) ois.readObject();
                ois.close();

                classesField.setText(loaded.inputPath);
                idlNameField.setText(loaded.outputPath);
                outputDirField.setText(loaded.licenseCode);
                // A binary load replaces nameMap, the GUID table and the excluded names wholesale,
                // but unlike the XML path it does not enable the auto-save box.
                nameMap = loaded.classMappings;

                classGuids = loaded.memberMappings;
                excludedNames = loaded.excludedNames;
                if (loaded.memberMappings != null) {
                    ComClassInfo.setGuidCache(loaded.memberMappings);
                    // Reads the same fixed key that persistSettings uses for the type library
                    // UUID; when the entry is absent, Main.typelibUuid keeps its previous value.
                    Object typelibEntry = loaded.memberMappings.get("");
                    if (typelibEntry != null) {
                        Main.typelibUuid = (String) typelibEntry;
                    }
                }

                in.close();
                break;
            } catch (Exception e) {
                try {
                    if (in != null) in.close();
                } catch (IOException ignored) {
                }
                if (ignoreErrors) {
                    return;
                }
                statusField.setText(e + "");
                return;
            }
        }
        statusField.setText(com.lantelio.java2com.Messages.translate(com.lantelio.java2com.Messages.SETTINGS_LOADED_FROM, filePath));
    }

    /**
     * Names are as ObjectStreamClass reports them, with arrays in descriptor form such as
     * [Ljava.lang.String;. Any new type reachable from a serialized ProjectData must be added
     * here, or loading that file fails.
     */
    private static boolean isSettingsClass(String name) {
        return name.equals(ProjectData.class.getName())
                || name.equals("java.lang.String")
                || name.equals("java.util.Hashtable")
                || name.equals("java.util.Vector")
                || name.equals("[Ljava.lang.String;")
                || name.equals("[Ljava.lang.Object;");
    }

    /**
     * The remaining WindowListener callbacks are required by the interface and do nothing; only
     * windowClosing acts.
     */
    public void windowOpened(WindowEvent windowEvent) {
    }

    public void windowClosing(WindowEvent windowEvent) {
        if ((autoSaveBox.isEnabled()) && (autoSaveBox.getState())) {
            this.persistSettings(false);
        }
        System.exit(0);
    }

    public void windowClosed(WindowEvent windowEvent) {
    }

    public void windowIconified(WindowEvent windowEvent) {
    }

    public void windowDeiconified(WindowEvent windowEvent) {
    }

    public void windowActivated(WindowEvent windowEvent) {
    }

    public void windowDeactivated(WindowEvent windowEvent) {
    }

    /**
     * Checks the trimmed inputs in order and stops at the first failure, writing its message to
     * the status field; for example "My Lib" passes the emptiness checks but is rejected for its
     * inner space.
     */
    private boolean validateInputs() {
        String classList = classesField.getText().trim();
        String idlName = idlNameField.getText().trim();
        if (classList.length() == 0) {
            statusField.setText(decode(""));
            return false;
        }

        if (idlName.trim().length() == 0) {
            statusField.setText(com.lantelio.java2com.Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
            return false;
        }

        if (idlName.indexOf(' ') != -1 || idlName.indexOf('\t') != -1) {
            statusField.setText(com.lantelio.java2com.Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
            return false;
        }
        return true;
    }

    /**
     * Both checkboxes route here, so ComClassInfo.DEBUG is set from the dump-analysis box
     * whichever box changed, and ComClassInfo.ENABLED is set to true on every change.
     */
    public void itemStateChanged(ItemEvent e) {
        ComClassInfo.DEBUG = dumpAnalysisBox.getState();
        ComClassInfo.ENABLED = true;
    }

    /**
     * XORs each character with one of five constants picked by its index modulo 5; for index 7, 7
     * % 5 = 2 selects 100. Applying it twice restores the input, and the result always has the
     * input's length.
     */
    private static String decode(String encrypted) {
        char[] c = encrypted.toCharArray();
        for (int i = 0, len = c.length; i < len; i++) {
            int j = i % 5;
            int key = 0;
            switch (j) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 67;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c);
    }
}
