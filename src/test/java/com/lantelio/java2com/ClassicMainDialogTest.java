/*
 * Drives the classic AWT dialog through its actionPerformed handlers on the event thread, against
 * a jar holding pkg.Alpha and pkg.Beta. Each test opens the dialog through Main and finds it with
 * waitForWindow, then checks the generated IDL or the class field.
 */
package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The classic AWT dialog (run under Xvfb). */
class ClassicMainDialogTest
{
	@TempDir
	File dir;
	File out;
	ClassicMainDialog dlg;

	@BeforeEach
	void open() throws Exception
	{
		// The jar goes to GenNetClassLoader before the dialog opens, because the class names typed
		// into the dialog come from it.
		GenNetClassLoader.createClassLoader(new String[] { J2cFixture.makeJar(dir).getPath() });
		out = new File(dir, "out");
		out.mkdir();
		Main.main(new String[] { "" });  // the hidden switch of the classic dialog
		dlg = (ClassicMainDialog)J2cFixture.waitForWindow(ClassicMainDialog.class);
	}

	@AfterEach
	void close() throws Exception
	{
		// Drops the mapping the name-list test adds, so no test starts with it.
		dlg.nameMap.remove("class pkg.Alpha");
		EventQueue.invokeAndWait(() -> dlg.dispose());
	}

	private void press(Component button) throws Exception
	{
		EventQueue.invokeAndWait(() -> dlg.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
	}

	@Test
	void namesAddedInTheNameListAreUsedByGenerate() throws Exception
	{
		dlg.classesField.setText("pkg.Alpha");
		dlg.idlNameField.setText("Lib");
		dlg.outputDirField.setText(out.getPath());
		// invokeLater lets the test thread go on while the handler opens the names dialog;
		// waitForWindow then polls until it shows.
		EventQueue.invokeLater(() -> dlg.actionPerformed(new ActionEvent(dlg.namesButton, ActionEvent.ACTION_PERFORMED, "")));
		NameListDialog names = (NameListDialog)J2cFixture.waitForWindow(NameListDialog.class);
		EventQueue.invokeAndWait(() -> {
			names.classList.select(0);  // pkg.Alpha, before pkg.Beta
			names.newNameField.setText("Named");
			names.actionPerformed(new ActionEvent(names.addClassButton, ActionEvent.ACTION_PERFORMED, ""));
			names.actionPerformed(new ActionEvent(names.okButton, ActionEvent.ACTION_PERFORMED, ""));
		});
		press(dlg.generateButton);
		String idl = J2cFixture.read(new File(out, "Lib"));
		// With Alpha renamed, the IDL holds Named instead of PkgAlpha, while PkgBeta still appears
		// because Alpha has a field of type Beta.
		assertTrue(idl.contains("Named") && idl.contains("PkgBeta") && !idl.contains("PkgAlpha"), idl);
	}

	@Test
	void browseClassesEditsTheClassFieldAndAboutOpens() throws Exception
	{
		dlg.classesField.setText("pkg.Alpha");
		EventQueue.invokeLater(() -> dlg.actionPerformed(new ActionEvent(dlg.browseClassesButton, ActionEvent.ACTION_PERFORMED, "")));
		ClassListEditor editor = (ClassListEditor)J2cFixture.waitForWindow(ClassListEditor.class);
		EventQueue.invokeAndWait(() -> {
			editor.classField.setText("pkg.Beta");
			editor.actionPerformed(new ActionEvent(editor.addButton, ActionEvent.ACTION_PERFORMED, ""));
			editor.actionPerformed(new ActionEvent(editor.okButton, ActionEvent.ACTION_PERFORMED, ""));
		});
		// An empty task on the event queue runs after the events the OK button queued, so the
		// field is read once they are done.
		EventQueue.invokeAndWait(() -> {});
		assertEquals("pkg.Alpha,pkg.Beta", dlg.classesField.getText());

		EventQueue.invokeLater(() -> dlg.actionPerformed(new ActionEvent(dlg.aboutButton, ActionEvent.ACTION_PERFORMED, "")));
		AboutDialog about = (AboutDialog)J2cFixture.waitForWindow(AboutDialog.class);
		// The handler is given a null event, and the dialog must hide all the same.
		EventQueue.invokeAndWait(() -> about.actionPerformed(null));
		assertFalse(about.isShowing());
	}
}
