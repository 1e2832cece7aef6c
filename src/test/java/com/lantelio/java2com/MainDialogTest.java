/*
 * Drives the Swing dialog on the event thread against the fixture jar. It covers the classpath
 * chooser and ticking in the class tree, IDL generation with its input checks, renaming in the
 * names dialog, and the about dialog.
 */
package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Swing dialog (run under Xvfb). */
class MainDialogTest
{
	@TempDir
	File dir;
	File jar;
	File out;
	MainDialog dlg;

	@BeforeEach
	void open() throws Exception
	{
		jar = J2cFixture.makeJar(dir);
		out = new File(dir, "out");
		out.mkdir();
		// The dialog is built and shown on the event thread, as Swing needs.
		SwingUtilities.invokeAndWait(() -> {
			dlg = new MainDialog();
			dlg.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception
	{
		// Removes the name the mapping test stores, so a later test sees no rename.
		dlg.typeMap.remove("class pkg.Alpha");
		SwingUtilities.invokeAndWait(() -> dlg.dispose());
	}

	/**
	 * All three steps run in one invokeAndWait; doClick runs the handler at once, so generation is
	 * over when this returns.
	 */
	private void generate(String libraryName) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			dlg.libraryNameField.setText(libraryName);
			dlg.outputDirField.setText(out.getPath());
			dlg.generateButton.doClick();
		});
	}

	@Test
	void addClasspathShowsTheJarAndTickingAPackageTicksItsClasses() throws Exception
	{
		// invokeLater lets the test find the file chooser while the button's handler is still
		// showing it.
		SwingUtilities.invokeLater(() -> dlg.addClasspathButton.doClick());
		JFileChooser chooser = (JFileChooser)J2cFixture.find(J2cFixture.waitForWindow(javax.swing.JDialog.class), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(jar);
			chooser.approveSelection();
		});
		JTree tree = ClassTreeViewPanel.getTree(dlg.classTreePanel);
		SwingUtilities.invokeAndWait(() -> {
			// Row 2 is the package node "pkg"; a single click five pixels in from its left edge
			// ticks it, and the assertion below shows both of its classes ticked.
			assertEquals("pkg", tree.getPathForRow(2).getLastPathComponent().toString());
			java.awt.Rectangle r = tree.getRowBounds(2);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 2, 1, false));
		});
		assertEquals("pkg.Alpha,pkg.Beta", dlg.classTreePanel.getSelectedClassesCommaSeparatedList());
	}

	@Test
	void generateWritesTheIdlOfTheTickedClassesAndRefusesBadInput() throws Exception
	{
		dlg.classTreePanel.addJar(jar.getPath(), jar.getPath());
		generate("Lib");
		// With no class ticked, generate writes no file.
		assertEquals(0, out.list().length, "nothing ticked");
		dlg.classTreePanel.setClassesSelected("pkg.Alpha");
		generate("my lib");
		assertEquals(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE, dlg.statusField.getText());
		assertEquals(0, out.list().length, "space in the name");
		// The name "Lib.idl" writes a file named "Lib", so the extension is dropped.
		generate("Lib.idl");
		String idl = J2cFixture.read(new File(out, "Lib"));
		assertTrue(idl.contains("PkgAlpha") && idl.contains("PkgBeta"), idl);
	}

	@Test
	void aComNameConfirmedInTheNamesDialogIsUsedByTheNextGenerateAndCancelKeepsTheMappings() throws Exception
	{
		dlg.classTreePanel.addJar(jar.getPath(), jar.getPath());
		dlg.classTreePanel.setClassesSelected("pkg.Alpha");
		// First pass types Renamed and presses OK, second types Dropped and presses Cancel;
		// typeMap must still hold Renamed afterwards.
		for (String button : new String[] { "okButton", "cancelButton" })
		{
			SwingUtilities.invokeLater(() -> dlg.namesMenuItem.doClick());
			MappingDialog md = (MappingDialog)J2cFixture.waitForWindow(MappingDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				ClassPropertyPanel panel = md.propertyPanel;
				for (int i = 0; i < panel.classList.getModel().getSize(); i++)
					if (panel.classList.getModel().getElementAt(i).toString().equals("class pkg.Alpha"))
						panel.classList.setSelectedIndex(i);
				panel.mappingPanel.comTextField.setText(button.equals("okButton") ? "Renamed" : "Dropped");
				// Posting the field's action event commits the typed name to the panel before the
				// button is pressed.
				panel.mappingPanel.comTextField.postActionEvent();
			});
			// The buttons are read by reflection from MappingDialog's declared fields.
			java.lang.reflect.Field f = MappingDialog.class.getDeclaredField(button);
			f.setAccessible(true);
			SwingUtilities.invokeAndWait(() -> {
				try { ((JButton)f.get(md)).doClick(); } catch (IllegalAccessException e) { throw new AssertionError(e); }
			});
			assertFalse(md.isShowing());
		}
		assertEquals("Renamed", dlg.typeMap.get("class pkg.Alpha"));
		generate("Lib");
		assertTrue(J2cFixture.read(new File(out, "Lib")).contains("Renamed"));
	}

	@Test
	void helpAboutOpensTheAboutDialog() throws Exception
	{
		SwingUtilities.invokeLater(() -> dlg.aboutMenuItem.doClick());
		AboutDialog about = (AboutDialog)J2cFixture.waitForWindow(AboutDialog.class);
		SwingUtilities.invokeAndWait(() -> about.okButton.dispatchEvent(
			new java.awt.event.ActionEvent(about.okButton, java.awt.event.ActionEvent.ACTION_PERFORMED, "")));
		// An empty task flushes the event queue, so the dialog's hiding is done before isShowing
		// is checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(about.isShowing());
	}
}
