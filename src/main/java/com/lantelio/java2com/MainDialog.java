/*
 * Swing main window that collects a set of selected classes, an output directory and a library
 * name and passes them to Main.writeTypeLibrary to generate a type library. The constructor builds
 * the layout and menus, fills the static default type map, seeds the class tree with the runtime
 * jar and the working directory, then quietly tries loadSettings(true). actionPerformed handles
 * every button and menu event by comparing the event source, and generation and the names dialog
 * first rebuild GenNetClassLoader from the tree's classpath. Settings go out through saveSettings
 * and writeSettingsFile and come back through loadSettings and applySettings, which share
 * settingsDirectory and settingsFileName; typeMap and classGuids hold the mapping state that
 * loading replaces and saving writes. Closing the window or using the exit menu item saves first
 * when auto-save is enabled and checked.
 */
package com.lantelio.java2com;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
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
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * The frame is its own action, window and item listener, so each handler tells its sources apart
 * by object identity rather than by event type.
 */
public class MainDialog extends JFrame
    implements ActionListener, WindowListener, ItemListener
{

  // settings and UI state
  ProjectData settings = new ProjectData();
  /**
   * Together with settingsFileName this is the location that both settings choosers start from and
   * that loadSettings reads; it changes only when a chooser is approved.
   */
  String settingsDirectory = "";
  String settingsFileName = decodeString("");
  JTextField libraryNameField;
  JTextField outputDirField;
  /**
   * Starts as the very same object as the static defaultTypeMap, so the constructor's puts land in
   * it too; loading settings replaces the reference rather than merging into it.
   */
  Hashtable typeMap = defaultTypeMap;
  /**
   * GUID table taken from loaded settings; each load also pushes it into ComClassInfo's cache.
   */
  Hashtable classGuids = new Hashtable();
  /**
   * Set only when a settings file is read as a serialized ProjectData.
   */
  Vector excludedNames = new Vector();

  // status line
  TextField statusField;

  // buttons, menus, etc
  JButton browseOutputButton = new JButton(decodeString(""));
  JButton generateButton = new JButton(Messages.GENERATE);
  JButton exitButton = new JButton(decodeString(""));
  JButton addClasspathButton = new JButton(decodeString(""));

  JMenuItem aboutMenuItem = new JMenuItem(Messages.ABOUT);
  JMenuItem exitMenuItem = new JMenuItem(decodeString(""));
  JMenuItem saveSettingsMenuItem = new JMenuItem(Messages.SAVE_SETTINGS);
  JMenuItem loadSettingsMenuItem = new JMenuItem(Messages.LOAD_SETTINGS);
  JMenuItem namesMenuItem = new JMenuItem(Messages.NAMES);
  /**
   * Its state is copied into ComClassInfo.DEBUG by itemStateChanged.
   */
  JCheckBoxMenuItem optionCheckBox;
  /**
   * Stays disabled until a settings save or load succeeds, and both exit paths save only when it
   * is enabled and selected.
   */
  JCheckBoxMenuItem autoSaveCheckBox;

  // ui panels
  ClassTreeViewPanel classTreePanel = null;

  // last directory used to add some classes to the classpath
  String lastDirectory = "";

  // default type name map
  private static Hashtable defaultTypeMap = new Hashtable();

  /**
   * Builds and shows the window; if setting the look and feel throws, the exception is swallowed
   * and Swing keeps its current look.
   */
  public static void main(String[] argsIgnored) {
    try {
      String lookAndFeel = decodeString("");
      UIManager.setLookAndFeel(lookAndFeel);
    } catch (Exception e) {}
    MainDialog dialog = new MainDialog();
    dialog.setTitle(Messages.MAIN_DIALOG_TITLE);
    dialog.centerOnScreen();
    dialog.setVisible(true);
  }

  /**
   * The size must already be set, because it centres the current bounds: a 1920x1080 screen with
   * the 500x400 frame gives a location of (710, 340).
   */
  private void centerOnScreen() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle frameSize = getBounds();
    setLocation((screenSize.width - frameSize.width) / 2,
        (screenSize.height - frameSize.height) / 2);
  }

  /**
   * The static map is refilled on every construction, so a second instance only overwrites the
   * same keys.
   */
  public MainDialog() {
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), "");
    defaultTypeMap.put(decodeString(""), decodeString(""));
    defaultTypeMap.put(decodeString(""), decodeString(""));
    defaultTypeMap.put(decodeString(""), decodeString(""));
    defaultTypeMap.put(decodeString(""), decodeString(""));
    defaultTypeMap.put(decodeString(""), decodeString(""));
    defaultTypeMap.put(decodeString(""), decodeString(""));
    // The icon is looked up as a resource relative to this class.
    setIconImage(Toolkit.getDefaultToolkit().getImage(
        getClass().getResource(decodeString(""))));

    // The content pane has three rows from gridy 1 to 3: the hosting panel, the action buttons and
    // the status line.
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    JPanel hostingPanel = new JPanel(new GridBagLayout());
    hostingPanel.setBorder(new CompoundBorder(BorderFactory
        .createTitledBorder(decodeString("")), new EmptyBorder(2, 5, 3, 4)));

    // Row 0 of the hosting panel: the tree spans three columns and takes all extra space in both
    // directions.
    classTreePanel = new ClassTreeViewPanel();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    c.gridwidth = 3;
    hostingPanel.add(classTreePanel, c);

    // locate the jar holding the core classes and add it to the tree
    String runtimeJarPath;
    // Asks for the resource URL of Object's own package; when that lives in a jar, getFile yields
    // a string whose six-character prefix and the text from '!' onward are cut away to leave the
    // jar path.
    try {
      String resourceFile = new Object().getClass().getResource("").getFile();
      runtimeJarPath = resourceFile.substring(6, resourceFile.indexOf('!'));
    } catch (Exception ex) {
      // Any failure above, including a null URL or a missing '!', falls back to a path built from
      // a system property; if that also fails, no jar is added.
      try {
        runtimeJarPath = new File(System.getProperties().getProperty(decodeString("")) + decodeString(""))
            .getAbsolutePath();
      } catch (Exception ex2) {
        ex2.printStackTrace();
        runtimeJarPath = null;
      }
    }
    if (runtimeJarPath != null) {
      classTreePanel.addJar(runtimeJarPath, runtimeJarPath + decodeString(""));
    }

    // The resulting partialRef is both added to the tree and used below as the default output
    // directory.
    String workingDir = new File("").getAbsolutePath();
    String partialRef = workingDir.substring(0, workingDir.length() - 1);
    classTreePanel.addPath(partialRef, partialRef + decodeString(""));

    // add add-class button and related stuff
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    // The button sits at the top of its column because the vertical glue in row 2 takes all the
    // extra height.
    addClasspathButton.addActionListener(this);
    buttonPanel.add(addClasspathButton, new GridBagConstraints(0, 0, // pos
        1, 1, // size
        1, 0, // weight
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, // pad
                                                                                            // x,
                                                                                            // y
        0));
    buttonPanel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 2, // pos
        1, 1, // size
        1, 1, // weight
        GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, // pad
                                                                                      // x,
                                                                                      // y
        0));

    // Column 3 is right of the tree's three columns; it stretches only vertically and takes no
    // spare width.
    c.gridx = 3;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.VERTICAL;
    c.gridwidth = 1;
    hostingPanel.add(buttonPanel, c);

    // Row 1 holds the output directory label, field and browse button in columns 0 to 2.
    c.gridx = 0;
    c.gridy = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 0, 1, 0);
    hostingPanel.add(new Label(Messages.OUTPUT_DIRECTORY), c);

    // The field is wide enough for 48 columns and grows horizontally with weightx 1.
    outputDirField = new JTextField(partialRef, 48);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    c.insets = new Insets(0, 0, 0, 0);
    c.anchor = GridBagConstraints.CENTER;
    hostingPanel.add(outputDirField, c);

    browseOutputButton.addActionListener(this);
    c.gridx = 2;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    c.insets = new Insets(0, 2, 0, 0);
    hostingPanel.add(browseOutputButton, c);

    // Row 2 holds the library name label and a field spanning columns 1 and 2.
    c.gridx = 0;
    c.gridy = 2;
    c.insets = new Insets(0, 0, 0, 0);
    hostingPanel.add(new Label(Messages.NAME_OF_GENERATED_IDL_FILE), c);
    libraryNameField = new JTextField(5);
    libraryNameField.setText(decodeString("")); // NOI18N
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    hostingPanel.add(libraryNameField, c);

    // The gridx values set while the two buttons are added have no effect on them, because the
    // action panel uses a right-aligned FlowLayout.
    GridBagConstraints contentConstraints = new GridBagConstraints();
    JPanel actionButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    exitButton.addActionListener(this);
    contentConstraints.gridx = 0;
    contentConstraints.fill = GridBagConstraints.HORIZONTAL;
    contentConstraints.gridwidth = 1;
    actionButtonPanel.add(exitButton);
    generateButton.addActionListener(this);
    contentConstraints.gridx = 1;
    actionButtonPanel.add(generateButton);
    contentConstraints.gridx = 0;
    contentConstraints.gridy = 1;
    contentConstraints.weighty = 1;
    contentConstraints.weightx = 1;
    contentConstraints.fill = GridBagConstraints.BOTH;
    contentConstraints.insets = new Insets(1, 1, 1, 1);
    // The hosting panel is the only content row with weight, so resizing the window grows only it.
    getContentPane().add(hostingPanel, contentConstraints);
    contentConstraints.gridx = 0;
    contentConstraints.gridy = 2;
    contentConstraints.fill = GridBagConstraints.HORIZONTAL;
    contentConstraints.anchor = GridBagConstraints.SOUTH;
    contentConstraints.weighty = 0;
    contentConstraints.weightx = 0;
    getContentPane().add(actionButtonPanel, contentConstraints);
    // Status line in row 3, stretched horizontally and anchored to the bottom.
    statusField = new TextField("", 20);
    statusField.setEditable(false);
    contentConstraints.gridx = 0;
    contentConstraints.gridy = 3;
    contentConstraints.insets = new Insets(0, 0, 0, 0);
    contentConstraints.anchor = GridBagConstraints.SOUTH;
    getContentPane().add(statusField, contentConstraints);

    // now set up the menu
    JMenuBar mainMenuBar = new JMenuBar();
    JMenu fileMenu = new JMenu(decodeString(""));
    JMenu editMenu = new JMenu(decodeString("")); // NOI18N
    JMenu helpMenu = new JMenu(decodeString("")); // NOI18N
    mainMenuBar.add(fileMenu);
    mainMenuBar.add(editMenu);
    mainMenuBar.add(helpMenu);
    setJMenuBar(mainMenuBar);
    fileMenu.add(saveSettingsMenuItem);
    fileMenu.add(loadSettingsMenuItem);
    fileMenu.addSeparator();
    fileMenu.add(exitMenuItem);
    exitMenuItem.addActionListener(this);
    saveSettingsMenuItem.addActionListener(this);
    loadSettingsMenuItem.addActionListener(this);
    optionCheckBox = new JCheckBoxMenuItem(decodeString(""));
    optionCheckBox.addItemListener(this);
    editMenu.add(optionCheckBox);
    autoSaveCheckBox = new JCheckBoxMenuItem(decodeString(""));
    autoSaveCheckBox.addItemListener(this);
    // Disabled here; writeSettingsFile and applySettings enable it.
    autoSaveCheckBox.setEnabled(false);
    editMenu.add(autoSaveCheckBox);
    editMenu.add(namesMenuItem);
    namesMenuItem.addActionListener(this);
    helpMenu.add(aboutMenuItem);
    aboutMenuItem.addActionListener(this);
    // Size is fixed before main calls centerOnScreen, which depends on it.
    this.setSize(500, 400);
    addWindowListener(this);

    // Passing true keeps the status line silent if no settings file can be read at startup.
    loadSettings(true);
  }

  /**
   * The checks are independent ifs and are not chained with else; each event matches at most one
   * source, since every source is a distinct component.
   */
  public void actionPerformed(ActionEvent e) {
    // generate
    if (e.getSource() == generateButton) {
      if (!validateInput()) return;

      // Runs only after validateInput passes; any exception from the class loader or from
      // generation ends up as text in the status line.
      try {
        // setup classloader first
        GenNetClassLoader.createClassLoader(classTreePanel.getSaneClasspath());

        // make sure we don't have the file extention in there
        String libraryNameStripped = libraryNameField.getText();
        // Cuts at the first dot, so "mylib.idl" becomes "mylib" and "a.b.c" becomes "a".
        if (libraryNameStripped.indexOf('.') != -1) {
          libraryNameStripped = libraryNameStripped.substring(0, libraryNameStripped.indexOf('.'));
        }
        // The status field is passed along so that Main can report its progress there.
        Main.writeTypeLibrary(outputDirField.getText(),
            classTreePanel.getSelectedClassesCommaSeparatedList(), libraryNameStripped, statusField,
            typeMap);
      } catch (Exception ex) {
        statusField.setText(ex + "");
      }
    }

    // exit button
    if (e.getSource() == exitButton) {
      // Exits at once, without the auto-save that the exit menu item and window closing perform.
      System.exit(0);
    }
    // exit menu item
    if (e.getSource() == exitMenuItem) {
      if (autoSaveCheckBox.isEnabled() && autoSaveCheckBox.isSelected()) {
        saveSettings(false);
      }

      System.exit(0);
    }
    // browse button
    if (e.getSource() == browseOutputButton) {
      // Starts in the directory currently typed in the output field and allows only directories to
      // be chosen.
      JFileChooser chooser = new JFileChooser(Messages.OUTPUT_DIRECTORY_DIALOG_TITLE);
      chooser.setCurrentDirectory(new File(outputDirField.getText()));
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      int retval = chooser.showDialog(this, decodeString(""));
      // Cancelling leaves the output field unchanged.
      if (retval == JFileChooser.APPROVE_OPTION) {
        outputDirField.setText(chooser.getSelectedFile().getAbsolutePath());
      }
    }

    // save settings menu item
    if (e.getSource() == saveSettingsMenuItem) {
      onSaveSettings();
    }

    // load settings menu item
    if (e.getSource() == loadSettingsMenuItem) {
      onLoadSettings();
    }

    // names button
    if (e.getSource() == namesMenuItem) {
      // setup classloader first
      GenNetClassLoader.createClassLoader(classTreePanel.getSaneClasspath());

      showTypeNames();
    }

    // add classpath button
    if (e.getSource() == addClasspathButton) {
      // Accepts files or directories; a path whose last four characters match the filter's
      // extension, ignoring case, is added as a jar, and anything else is added as a path.
      JFileChooser chooser = new JFileChooser((new File(lastDirectory)).getAbsolutePath());
      chooser.setFileFilter(new ExtensionFileFilter(decodeString(""), decodeString("")));
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      int retval = chooser.showOpenDialog(this);
      if (retval == JFileChooser.APPROVE_OPTION) {
        String location = chooser.getSelectedFile().getAbsolutePath();
        // do we add a specific jar or everything in the dir?
        String fileExt = "";
        // Paths shorter than four characters keep fileExt empty.
        if (location.length() >= 4)
          fileExt = location.substring(location.length() - 4, location.length());
        if (fileExt.equalsIgnoreCase(decodeString(""))) {
          classTreePanel.addJar(location, location);
          // When Main.mode is not 0, the jar is also added as a path.
          if (Main.mode != 0) classTreePanel.addPath(location, location);
        } else classTreePanel.addPath(location, location);
      }
      lastDirectory = chooser.getCurrentDirectory().getAbsolutePath();
    }
    // about menu item
    if (e.getSource() == aboutMenuItem) {
      showAbout();
    }

  }

  /**
   * Analyzes the selected classes with a fresh table, opens the mapping dialog over the result and
   * the live typeMap, and clears the status line once setVisible returns; failures are printed and
   * shown in the status line.
   */
  private void showTypeNames() {
    try {

      Hashtable analyzed = Main
          .analyzeClasses(classTreePanel.getSelectedClassesCommaSeparatedList(), statusField, "",
              new Hashtable());

      new MappingDialog(this, analyzed, typeMap).setVisible(true);

      statusField.setText("");
    }

    catch (Exception ex) {
      ex.printStackTrace();
      statusField.setText(ex + "");
    }

  }

  /**
   * Opens the about dialog with this frame as its owner.
   */
  private void showAbout() {
    new AboutDialog(this).setVisible(true);
  }

  // save settings via cmd entry
  private void onSaveSettings() {
    // Menu path: asks for a file and runs an analysis pass before saving.
    saveSettings(true);
  }

  // save settings
  private void saveSettings(boolean ask) {
    // Throwables from the analysis are ignored so that saving goes ahead even when analysis fails.
    if (ask) {
      try {
        // run an analysis pass over the selected classes first
        Main.analyzeClasses(classTreePanel.getSelectedClassesCommaSeparatedList(), statusField, "",
            new Hashtable());
      } catch (Throwable t) {
        // ignore
      }
    }

    // The fields are filled as the code stands: inputPath gets the selected classes, outputPath
    // gets the library name and licenseCode gets the output directory, which is the same order
    // loadSettings uses when restoring them.
    settings = new ProjectData();
    settings.inputPath = classTreePanel.getSelectedClassesCommaSeparatedList();
    settings.outputPath = libraryNameField.getText();
    settings.licenseCode = outputDirField.getText();
    // This stores a reference, so later edits to typeMap show up in settings as well.
    settings.classMappings = typeMap;

    settings.memberMappings = ComClassInfo.getGuidCache();
    // The type library UUID goes under the same key that loadSettings reads back into
    // Main.typelibUuid.
    settings.memberMappings.put("", Main.typelibUuid); // NOI18N

    // When ask is true, cancelling the chooser saves nothing; when Main.mode is not 0 the file is
    // written a second time by the call below, and when ask is false it is written once to the
    // current location.
    if (ask) {
      JFileChooser chooser = new JFileChooser(Messages.SAVE_SETTINGS_DIALOG_TITLE);
      chooser.setCurrentDirectory(new File(settingsDirectory));
      chooser.setSelectedFile(new File(settingsFileName));
      chooser
          .setFileFilter(new ExtensionFileFilter(decodeString(""), decodeString("")));
      int retval = chooser.showDialog(this, decodeString(""));
      if (retval == JFileChooser.APPROVE_OPTION) {
        settingsDirectory = chooser.getCurrentDirectory().getAbsolutePath();
        settingsFileName = chooser.getSelectedFile().getName();
      } else {
        return;
      }

      writeSettingsFile();
      if (Main.mode == 0) return;
    }

    writeSettingsFile();
  }

  /**
   * Writes the settings as lines of text to settingsDirectory/settingsFileName; on success it
   * reports the canonical path and enables auto-save, and any IOException goes to the status line.
   */
  private void writeSettingsFile() {

    // Main.mode is read once so that the whole file is written under one mode.
    int mode = Main.mode;
    try {
      File f = new File(settingsDirectory, settingsFileName);
      FileOutputStream fo = new FileOutputStream(f);
      PrintWriter pw = new PrintWriter(fo);
      pw.println(decodeString("")); // NOI18N
      pw.println(decodeString("")); // NOI18N
      pw.println(decodeString("") + settings.inputPath + decodeString("")); // NOI18N
      pw.println(decodeString("")
          + settings.outputPath + decodeString("") + Main.typelibUuid + decodeString("")
          + settings.licenseCode + decodeString("")); // NOI18N
      pw.println(decodeString("") + (autoSaveCheckBox.isEnabled() && autoSaveCheckBox.isSelected())
          + decodeString("")); // NOI18N
      pw.println(decodeString("")); // NOI18N
      // A null class map is replaced by an empty table, so loading a file without mappings still
      // saves.
      if (settings.classMappings == null) settings.classMappings = new Hashtable();
      Enumeration e = settings.classMappings.keys();

      while (e.hasMoreElements()) {
        // Keys and values go through string concatenation, so a null value is written as "null".
        String key = e.nextElement() + "", val = settings.classMappings.get(key) + "";
        if (key.startsWith("")) {
          // A matching key keeps all but its first character, behind a fixed prefix.
          key = decodeString("") + key.substring(1);
        }

        pw.println(decodeString("") + key + decodeString("") + val + decodeString("")); // NOI18N
      }

      pw.println(decodeString("")); // NOI18N
      pw.println(decodeString("")); // NOI18N
      if (settings.memberMappings == null) settings.memberMappings = new Hashtable();
      e = settings.memberMappings.keys();

      while (e.hasMoreElements()) {
        String key = e.nextElement() + "";
        Object val = settings.memberMappings.get(key);
        // only array entries are written
        if (val instanceof String[] && mode == 0) {
          // Each array entry must hold at least three GUID strings; a shorter array throws
          // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
          String[] guids = (String[]) val;
          pw.println(decodeString("")
              + key + decodeString("") + guids[0] + decodeString("") + guids[1] + decodeString("") + guids[2] + decodeString(""));
        }
      }

      pw.println(decodeString(""));

      // The tree's classpath is written so that applySettings can restore it.
      pw.println(decodeString("")
          + classTreePanel.getSaneClasspathString() + decodeString("")); // NOI18N

      // all done
      pw.println(decodeString(""));

      // Closing the writer flushes its buffered text before checkError is consulted.
      pw.close();
      fo.close();
      if (pw.checkError()) throw new IOException(f.getPath()); // the writer keeps its write errors to itself

      // set status line
      statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, f.getCanonicalPath()));

      // enable auto-save feature
      autoSaveCheckBox.setEnabled(true);
    } catch (IOException ioe) {
      // Failures leave auto-save in whatever state it had before.
      statusField.setText(ioe + "");
    }
  }

  /**
   * Only an approved chooser updates the shared location and loads; cancelling changes nothing.
   */
  void onLoadSettings() {
    JFileChooser chooser = new JFileChooser(Messages.LOAD_SETTINGS_DIALOG_TITLE);
    chooser.setCurrentDirectory(new File(settingsDirectory));
    chooser.setSelectedFile(new File(settingsFileName));
    chooser.setFileFilter(new ExtensionFileFilter(decodeString(""), decodeString("")));
    int retval = chooser.showDialog(this, decodeString("")); // NOI18N
    if (retval == JFileChooser.APPROVE_OPTION) {
      settingsDirectory = chooser.getCurrentDirectory().getAbsolutePath();
      settingsFileName = chooser.getSelectedFile().getName();

      loadSettings(false);
    }
  }

  /**
   * Restores the dialog from a parsed settings tree; only the classpath element is optional, and a
   * missing classes, library or auto-save element throws, which loadSettings reports.
   */
  private void applySettings(XmlElement root) {
    NameMapping mapping = new NameMapping(root);

    // set stuff
    if (mapping.classpathElement != null)
      classTreePanel.setClasspath(mapping.classpathElement.text);
    classTreePanel.setClassesSelected(mapping.classesElement.text);
    // A missing attribute becomes the text "null" through string concatenation.
    libraryNameField.setText(mapping.libraryElement.attributes.get(decodeString("")) + ""); // NOI18N
    outputDirField.setText(mapping.libraryElement.attributes.get(decodeString("")) + ""); // NOI18N
    Main.typelibUuid = mapping.libraryElement.attributes.get(decodeString("")) + ""; // NOI18N
    // Both maps are replaced by the parsed tables, so earlier entries are discarded.
    typeMap = mapping.classNames;
    classGuids = mapping.classGuids;

    // set guid map in main
    ComClassInfo.setGuidCache(classGuids);

    // enable or disable auto-save
    autoSaveCheckBox.setEnabled(true);
    // Auto-save becomes selected only when the element's text equals the stored marker exactly.
    autoSaveCheckBox.setSelected(mapping.autoSaveElement.text.equals(decodeString("")));
  }

  /**
   * Text files, chosen by file name ending, are parsed and applied; otherwise the stream is read
   * as a serialized ProjectData. On any exception the stream is closed and the method returns
   * before the "loaded" status, showing the error only when init is false.
   */
  void loadSettings(boolean init) {
    ProjectData loaded = new ProjectData();
    String filePath = "";
    FileInputStream in = null;
    try {

      File f = new File(settingsDirectory, settingsFileName);
      filePath = f.getPath();

      in = new FileInputStream(f);

      // text settings are parsed, anything else is read as a serialized object
      boolean textLoaded = false;
      // The PushbackReader allows two characters of lookahead for the XmlElement parser.
      if (filePath.toLowerCase().endsWith(decodeString(""))) {
        PushbackReader reader = new PushbackReader(new InputStreamReader(in), 2);
        final XmlElement root = new XmlElement(reader);
        reader.close();
        applySettings(root);
        // Only in mode 0 does a parsed text file count as fully loaded.
        textLoaded = Main.mode == 0;
      }

      if (!textLoaded) {
        // A class outside the filter's allow-list makes readObject throw, and the catch below
        // reports that.
        ObjectInputStream ois = new ObjectInputStream(in);
        // only the classes a settings object holds are read
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(ProjectData.class.getName()
            + ";java.lang.String;java.util.Hashtable;java.util.Map$Entry;java.util.Vector;java.lang.Object;!*"));

        // The cast throws ClassCastException if the stream holds some other allowed type.
        loaded = (ProjectData) ois.readObject();
        ois.close();

        // set stuff
        classTreePanel.setClassesSelected(loaded.inputPath);
        libraryNameField.setText(loaded.outputPath);
        outputDirField.setText(loaded.licenseCode);
        typeMap = loaded.classMappings;
        classGuids = loaded.memberMappings;
        excludedNames = loaded.excludedNames;

        // The type library UUID is taken from the empty key that saveSettings writes.
        if (loaded.memberMappings != null) {
          ComClassInfo.setGuidCache(loaded.memberMappings);
          Object typelibEntry = loaded.memberMappings.get("");
          if (typelibEntry != null) {
            Main.typelibUuid = (String) typelibEntry;
          }
        }
        in.close();
      }
    } catch (Exception e) {
      // Closes the stream on every failure path; an error while closing is ignored.
      if (in != null) try { in.close(); } catch (IOException ignored) {}
      // During startup a missing or unreadable file is expected, so it stays silent.
      if (!init) statusField.setText(e + "");
      return;
    }

    // set status line
    statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, filePath));
  }

  public void windowOpened(WindowEvent e) {
  }

  /**
   * Saves to the current settings location when auto-save is active, then exits the JVM.
   */
  public void windowClosing(WindowEvent e) {
    if (autoSaveCheckBox.isEnabled() && autoSaveCheckBox.isSelected()) {
      saveSettings(false);
    }

    System.exit(0);
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  // do some more checking on the input
  private boolean validateInput() {
    // Checks run in order and only the first failure is shown: empty selection, then an empty
    // name, then a name containing a space or tab.
    String classPath = classTreePanel.getSelectedClassesCommaSeparatedList();
    String fileName = libraryNameField.getText().trim();
    // make sure we don't have the file extension in there
    if (fileName.indexOf('.') != -1) fileName = fileName.substring(0, fileName.indexOf('.'));

    // An empty comma-separated list means no class is selected.
    if (classPath.length() == 0) {
      statusField.setText(decodeString(""));
      return false;
    }

    if (fileName.trim().length() == 0) {
      statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
      return false;
    }

    // The name is trimmed and cut at the first dot, so "my lib.idl" is checked as "my lib" and
    // rejected.
    if (fileName.indexOf(' ') != -1 || fileName.indexOf('\t') != -1) {
      statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
      return false;
    }

    return true;
  }

  /**
   * Fires for both checkboxes, but always copies the option checkbox's state into DEBUG and always
   * sets ENABLED to true.
   */
  public void itemStateChanged(ItemEvent ie) {
    ComClassInfo.DEBUG = optionCheckBox.getState();

    ComClassInfo.ENABLED = true;
  }

  /**
   * XORs each character with a five-character key that repeats by index modulo 5, so index 5 uses
   * the same key character as index 0; applying it twice returns the input, and empty input gives
   * an empty string.
   */
  private static String decodeString(final String str) {
    char[] chars = str.toCharArray();
    for (int i = 0, end = chars.length; i < end; i++) {
      char d;
      switch (i % 5) {
        case 0:
          d = 'q';
          break;
        case 1:
          d = '|';
          break;
        case 2:
          d = 'C';
          break;
        case 3:
          d = 'V';
          break;
        default:
          d = '\u007F';
          break;
      }
      chars[i] = (char) (chars[i] ^ d);
    }
    return new String(chars);
  }

}
