package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows the jars and folders of the class path as a tree of packages and
 * classes, each with a check box.
 */
class ClassTreeViewPanel extends JPanel {

    private static final String CLASS_SUFFIX = ".class";

    private CheckTreeNode root = new CheckTreeNode("Classpath", false);
    private DefaultTreeModel model = new DefaultTreeModel(root);
    private JTree tree = new JTree(model);

    /** the paths of the jars and folders in the tree */
    private Vector paths = new Vector();

    ClassTreeViewPanel() {
        super(new BorderLayout());
        tree.setCellRenderer(new ClassTreeCellRenderer());
        tree.addMouseListener(new TreeClickListener(this));
        tree.setShowsRootHandles(true);
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    static JTree getTree(ClassTreeViewPanel panel) {
        return panel.tree;
    }

    /** Adds the classes of a jar or zip file; a missing file adds nothing. */
    void addJar(String path, String label) {
        File file = new File(path);
        if (!file.isFile() || paths.contains(file.getAbsolutePath()))
            return;
        Vector entries = new Vector();
        try {
            JarFile jar = new JarFile(file);
            for (Enumeration e = jar.entries(); e.hasMoreElements();) {
                JarEntry entry = (JarEntry)e.nextElement();
                if (!entry.isDirectory() && entry.getName().endsWith(CLASS_SUFFIX))
                    entries.addElement(entry);
            }
            jar.close();
        } catch (IOException e) {
            return;
        }
        Collections.sort(entries, new JarEntryNameComparator(this));
        Vector names = new Vector();
        for (int i = 0; i < entries.size(); i++)
            names.addElement(((JarEntry)entries.elementAt(i)).getName());
        addLocation(file, label, names);
    }

    /**
     * Adds the classes found below a folder, or those of a jar or zip file;
     * a missing path adds nothing.
     */
    void addPath(String path, String label) {
        File dir = new File(path);
        if (dir.isFile()) {
            addJar(path, label);
            return;
        }
        if (!dir.isDirectory() || paths.contains(dir.getAbsolutePath()))
            return;
        Vector names = new Vector();
        collectClassFiles(dir, "", names);
        Collections.sort(names);
        addLocation(dir, label, names);
    }

    private void collectClassFiles(File dir, String prefix, Vector names) {
        String[] list = dir.list();
        if (list == null)
            return;
        for (int i = 0; i < list.length; i++) {
            File f = new File(dir, list[i]);
            if (f.isDirectory())
                collectClassFiles(f, prefix + list[i] + "/", names);
            else if (list[i].endsWith(CLASS_SUFFIX))
                names.addElement(prefix + list[i]);
        }
    }

    /** Adds a node for a jar or folder with its packages and classes. */
    private void addLocation(File location, String label, Vector classFileNames) {
        paths.addElement(location.getAbsolutePath());
        CheckTreeNode locationNode = new CheckTreeNode(label, false);
        locationNode.className = null;
        Hashtable packages = new Hashtable();
        for (int i = 0; i < classFileNames.size(); i++) {
            String name = (String)classFileNames.elementAt(i);
            name = name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.');
            int dot = name.lastIndexOf('.');
            String packageName = dot == -1 ? "" : name.substring(0, dot);
            CheckTreeNode packageNode = (CheckTreeNode)packages.get(packageName);
            if (packageNode == null) {
                packageNode = new CheckTreeNode(packageName, true);
                packages.put(packageName, packageNode);
                locationNode.add(packageNode);
            }
            CheckTreeNode classNode = new CheckTreeNode(name.substring(dot + 1), true);
            classNode.className = name;
            packageNode.add(classNode);
        }
        root.add(locationNode);
        model.nodeStructureChanged(root);
        tree.expandPath(new TreePath(locationNode.getPath()));
    }

    /** The paths of the jars and folders in the tree. */
    String[] getSaneClasspath() {
        String[] result = new String[paths.size()];
        paths.copyInto(result);
        return result;
    }

    /** The class path as one string, as setClasspath reads it back. */
    String getSaneClasspathString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paths.size(); i++) {
            if (i > 0)
                sb.append(File.pathSeparator);
            sb.append(paths.elementAt(i));
        }
        return sb.toString();
    }

    /** Replaces the tree by the jars and folders of a class path string. */
    void setClasspath(String classpath) {
        root.removeAllChildren();
        paths.removeAllElements();
        StringTokenizer tokenizer = new StringTokenizer(classpath, File.pathSeparator);
        while (tokenizer.hasMoreTokens()) {
            String path = tokenizer.nextToken();
            if (new File(path).isDirectory())
                addPath(path, path);
            else
                addJar(path, path);
        }
        model.nodeStructureChanged(root);
    }

    /** The full names of the ticked classes, separated by commas. */
    String getSelectedClassesCommaSeparatedList() {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            CheckTreeNode node = (CheckTreeNode)e.nextElement();
            if (node.className != null && node.isSelected()) {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(node.className);
            }
        }
        return sb.toString();
    }

    /** Ticks the classes of a comma-separated list, and only them. */
    void setClassesSelected(String classes) {
        Vector names = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(classes, ",");
        while (tokenizer.hasMoreTokens())
            names.addElement(tokenizer.nextToken().trim());
        root.setSelected(false);
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            CheckTreeNode node = (CheckTreeNode)e.nextElement();
            if (node.className != null && names.contains(node.className))
                node.setSelected(true);
        }
        tree.repaint();
    }
}
