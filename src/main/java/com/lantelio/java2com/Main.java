package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;

import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Main
{
	private static final String helpMessage = Messages.MAIN_HELP_MESSAGE;

	
	public static Vector classesToAnalyze = null;
	public static Hashtable classesAnalyzed = null;
	public static String typelibUuid = new Uuid()+"";
	public static Vector structClasses = new Vector();
	public static boolean mapAll = System.getProperties().getProperty(decodeString("" ))!=null;
	public static int mode;
	
	static {
		try {
			String classesToAvoid = System.getProperty(decodeString(""));
			if (classesToAvoid!=null) {
				try {
					int index = classesToAvoid.indexOf(';');
					boolean done = mode!=0?true:false;
					while(!done) {
						if (index==-1) {
							try {
								structClasses.addElement(GenNetClassLoader.getClassForName(classesToAvoid));
							} catch(java.lang.ClassNotFoundException e) {
								System.err.println(e);
							}
							done = true;
						} else {
							String fqcn = classesToAvoid.substring(0, index);
							try {
								structClasses.addElement(GenNetClassLoader.getClassForName(fqcn));
							} catch(java.lang.ClassNotFoundException e) {
								System.err.println(e);
							}
							classesToAvoid = classesToAvoid.substring(index+1);
							index = classesToAvoid.indexOf(';');
							
						}
					}
				} catch(Exception e) {
					
				}
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Without arguments the dialog is opened; a single argument is either the
	 * switch for the classic dialog or a settings file to process.
	 */
	public static void main(String[] args)
		throws ClassNotFoundException, IOException
	{
		if (args.length==0) {
			//Using Dialog version of main program (without arguments)
			MainDialog.main(args);
			return;
		} else if (args.length!=1) {
			System.out.println(helpMessage);
			return;
		} else if (args[0].equals(decodeString(""))) {  //Start classic dialog
			ClassicMainDialog.main(args);
			return;
		}
		try {
			//There is a single argument, assume that it is a settings file
			File file = new File(args[0]);  //The given parameter file must exist
			if (!file.exists()) {
				System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
				System.exit(1);
			}
			String filename = file.getPath();
			FileInputStream fis = new FileInputStream(file);

			if (!filename.toLowerCase().endsWith(decodeString(""))) { fis.close(); return; } //Check suffix

			PushbackReader reader = new PushbackReader(new InputStreamReader(fis), 2);
			XmlElement inputElement;
			try {
				inputElement = new XmlElement(reader);  //Read Settings file
			} finally {
				reader.close();
			}
			NameMapping mapping = new NameMapping(inputElement);
			if(mapping.classesElement.text.length() == 0)
			{
				System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
				System.exit(1);
			}
			typelibUuid = ((mapping.libraryElement.attributes.get(decodeString("")))+"");

			if (mapping.classpathElement!=null) {
				Vector v = new Vector();
				StringTokenizer tokenizer = new StringTokenizer(mapping.classpathElement.text, "");
				boolean done = mode!=0?true:false;
				while(!done) {
					if (tokenizer.hasMoreTokens()) {
						v.add(tokenizer.nextToken());
					} else {
						GenNetClassLoader.createClassLoader((String[])(v.toArray(new String[0])));
						done = true;
					}
				}
			}
			
			ComClassInfo.setGuidCache(mapping.classGuids);

			writeTypeLibrary(
					(mapping.libraryElement.attributes.get(decodeString("")))+"",
					mapping.classesElement.text,
					(mapping.libraryElement.attributes.get(decodeString("")))+"",
					null,
					mapping.classNames
					);
		}
		catch(java.lang.Exception exception) {
			System.out.println(exception);
			exception.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
		}

	/**
     * Analyzes Calsses, and Creates ComClassInfo objects for each.
     * Generated Wrappers are stored in a public Hashtable object named classesAnalyzed.
     * 
     * @param pathOfClasses
     *            An empty string means the classes of the current directory;
     *            a path with the archive suffix is read as a Jar or Zip archive;
     *            anything else is taken as a list of class names.
	 * @param status
     * 			  Textfield object used to display status messages. If <code>null</code> it
     * 			  is assumed that there is no GUI using this class, and print outs are
     * 			  made via System.out.
     * @param nsOfTypeLib
     * 			  Namespace name of the type library we are going to save all the classes.
     * @param nameHashTable
     * 			  Name overrides handed to ComClassInfo.
     * @return Returns a Hashtable object which holds the ComClassInfo
     * 			object for each class in the path.
	 * @throws java.lang.ClassNotFoundException
	 * 			This exception is thrown when one of the classes isn't found.
	 * @throws java.io.IOException
	 * 			This exception is thrown when the archive can't be read.
     */
	@SuppressWarnings("unchecked")
	static Hashtable analyzeClasses(String pathOfClasses, TextField status, String nsOfTypeLib, Hashtable nameHashTable) throws java.lang.ClassNotFoundException, IOException
	{
		ComClassInfo.setNameOverrides(nameHashTable);
        classesToAnalyze = new Vector();
		classesAnalyzed = new Hashtable();
        if (pathOfClasses.trim().equals(""))
        {
			String[] classes = new File("").getAbsoluteFile().list();
			if (classes!=null) {
			    //Locate all classes in the current directory
				for (int counter = 0; counter<classes.length; counter++) {
        			if (decodeString("").length() > 0 && classes[counter].endsWith(decodeString(""))) { // a hidden, empty suffix matches no file
            			String classname = classes[counter].substring(0, classes[counter].length()-decodeString("").length());
            			ComClassInfo.addTypeToAnalyze(GenNetClassLoader.getClassForName(classname));
        			}
				}
			}
        }
        else if (decodeString("").length() > 0 && pathOfClasses.trim().endsWith(decodeString(""))) // a hidden, empty suffix matches no path
        {
            //Load Jar or Zip archive containing Classes
	        ZipFile zipFile = new ZipFile(pathOfClasses);
	        try {
        	Enumeration en = zipFile.entries();
    		String zipEntryName;
	        while (en.hasMoreElements())
	        {
		        ZipEntry zipEntry = (ZipEntry)en.nextElement();
		        if (zipEntry.isDirectory()==true) continue;
    			zipEntryName = zipEntry.getName().replace('/', '.');
    			if (zipEntryName.endsWith(decodeString("")))
    			{
		        	String classname = zipEntryName.substring(0, zipEntryName.length()-decodeString("").length()); 
					ComClassInfo.addTypeToAnalyze(GenNetClassLoader.getClassForName(classname));
    			}
	        }
	        } finally {
	        	zipFile.close();
	        }
        }
        else
        {
	        //Assume that the string contains a list of class names
			StringTokenizer tokenizer = new StringTokenizer(pathOfClasses, decodeString(""));
        	while (tokenizer.hasMoreTokens())
        	{
            	ComClassInfo.addTypeToAnalyze(GenNetClassLoader.getClassForName(tokenizer.nextToken()));
        	}
        }
		while (true) {
			if (classesToAnalyze.size()==0) return classesAnalyzed;
			Class currentClass = ((Class)classesToAnalyze.firstElement());
			classesToAnalyze.removeElementAt(0);
			
			if (status!=null) 
			{
				status.setText(Messages.translate(Messages.ANALYZING_CLASS, currentClass));
				if (mode!=0) System.out.println(Messages.translate(Messages.ANALYZING_CLASS, currentClass));
			}
				else 
			{
				System.out.println(Messages.translate(Messages.ANALYZING_CLASS, currentClass));
			}
			
			try {
				//Generate a ComClassInfo for each analyzed class
				classesAnalyzed.put(
						currentClass,
						new ComClassInfo(currentClass, nsOfTypeLib));
			} catch(ExceptionInInitializerError e) {
				if (status!=null) {
					status.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
					if (mode!=0) System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
				} else {
					System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
				}
				throw e;
			}
		}
	}
	
	/**
     * Writes the type library definition for a group of classes.
	 * @param writeInPath
     *            Directory in which the generated files are written.
     * @param pathOfClasses
     *            Path from which the java classes were taken, as passed to
     *            analyzeClasses.
     * @param libName
     * 			  Name of the type library.
     * @param status
     * 			  Textfield object used to display status messages. If <code>null</code> it
     * 			  is assumed that there is no GUI using this class, and print outs are
     * 			  made via System.out.
     * @param nameHashTable
     * 			  Name overrides handed to ComClassInfo.
     * @throws java.lang.ClassNotFoundException
	 * 			This exception is thrown when one of the classes isn't found.
	 * @throws java.io.IOException
	 * 			This exception is thrown when an archive can't be read or a file can't be written.
     */
	static void writeTypeLibrary(
			String writeInPath, 
			String pathOfClasses, 
			String libName,
			TextField status,
			Hashtable nameHashTable) throws java.lang.ClassNotFoundException, java.io.IOException
	{
		ComClassInfo.wrappersWillNotCompile = false;

        //Analyze the classes from path
		classesAnalyzed = analyzeClasses(pathOfClasses, status, libName, nameHashTable);
        Vector v = new Vector();
        Enumeration ent = classesAnalyzed.elements();
        //Sort the wrappers by the name of the wrapped class
		while (ent.hasMoreElements()) {
            ComClassInfo currentWrapper = ((ComClassInfo)ent.nextElement());
            String name = currentWrapper.wrappedClass.getName();
            boolean added = false;
    		int size = v.size();
    		for (int index = 0; index<size; index++) {
    			String name2 = ((ComClassInfo)v.elementAt(index)).wrappedClass.getName();
    			if (name.compareTo(name2)<0) {
    				v.insertElementAt(currentWrapper, index);
    				added = true;
    				break;
    			}
    		}
    		if (!added) {
    			v.addElement(currentWrapper);
    		}
        }
        

        if(mapAll)
        {
	        Enumeration enumeration = v.elements();
        	while (enumeration.hasMoreElements())
	        {
	            ((ComClassInfo)enumeration.nextElement()).saveNameMappings();
	        }
       }

        if (status!=null) 
        {
			status.setText(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
			if (mode!=0) System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
		}
		else System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, libName));

		String idlFileName;
        if (libName.endsWith(decodeString(""))) idlFileName = libName;
        else idlFileName = libName+decodeString("");
		File idlFile = new File(writeInPath, idlFileName);
		PrintStream idlStream = new PrintStream(new FileOutputStream(idlFile));

		idlStream.println("");
		idlStream.println(decodeString("") + typelibUuid + decodeString(""));
		idlStream.println(decodeString(""));

    	//Keeps the library attribute string below 255 characters
    	String libattString = libName +
		decodeString("") + pathOfClasses +
		decodeString("");
    	if (libattString.length()>=255) {
        	int cutLength = libattString.length() - (255-15);
            if (pathOfClasses.length() - cutLength > 0) {
            	String shortPath = pathOfClasses.substring(0, pathOfClasses.length()-(cutLength)) +
            	decodeString("");
            	libattString = libName +
        		decodeString("") + shortPath +
        		decodeString("");
            }

    	}
		idlStream.println(decodeString("") + libattString + decodeString(""));
		idlStream.println("");
		idlStream.println(decodeString("") + libName + decodeString(""));
		idlStream.println(decodeString(""));
		idlStream.println("");
		idlStream.println(decodeString(""));
        Enumeration enumeration = v.elements();
		while (enumeration.hasMoreElements()) {
			ComClassInfo currentWrapper = ((ComClassInfo)enumeration.nextElement());
			currentWrapper.printIdlNames(idlStream);
		}
		idlStream.println("");
        enumeration = v.elements();
		while (enumeration.hasMoreElements()) {
			ComClassInfo currentWrapper = ((ComClassInfo)enumeration.nextElement());
			currentWrapper.writeIdl(idlStream);
		}

        enumeration = v.elements();
		while (enumeration.hasMoreElements()) {
			ComClassInfo currentWrapper = ((ComClassInfo)enumeration.nextElement());
			currentWrapper.printConstants(idlStream);
		}

		File dllIdlFile = new File(writeInPath, decodeString(""));
		PrintStream dllIdlStream;
		try {
			dllIdlStream = new PrintStream(new FileOutputStream(dllIdlFile));
		} catch (IOException e) {
			idlStream.close();
			throw e;
		}

		if(!ComClassInfo.prefix.equals(""))
			dllIdlStream.println(decodeString("") + ComClassInfo.prefix + "");
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println("");
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));

        //Map every class that is not a struct class
        enumeration = v.elements();
        while (enumeration.hasMoreElements()) {
            ComClassInfo currentWrapper = ((ComClassInfo)enumeration.nextElement());
            if (!structClasses.contains(currentWrapper.wrappedClass)) {
                dllIdlStream.println(decodeString("") + currentWrapper.wrappedClass.getName() + decodeString("")
                	 + ComClassInfo.formatGuid(currentWrapper.getIid()) + decodeString(""));
            }
		}

		if (structClasses.size()>0) {
			enumeration = v.elements();
			while (enumeration.hasMoreElements()) {
				ComClassInfo currentWrapper = ((ComClassInfo)enumeration.nextElement());
				if (structClasses.contains(currentWrapper.wrappedClass)) {
					currentWrapper.writeStruct(dllIdlStream, idlStream, typelibUuid);
				}
			}
		}

		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println("");
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println("");
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println("");
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println(decodeString(""));
		dllIdlStream.println("");
		idlStream.println("");
		dllIdlStream.close();
		idlStream.close();

		enumeration = v.elements();
		while (enumeration.hasMoreElements()) {
			ComClassInfo currentWrapper = ((ComClassInfo)enumeration.nextElement());
			currentWrapper.writeWrapper(status, writeInPath);
		}

		String finalName = libName + decodeString("");
		if (ComClassInfo.wrappersWillNotCompile) {
			finalName = finalName + decodeString("");
			finalName = finalName + Messages.THERE_WERE_WARNINGS;
		}
		if (status!=null) 
		{
			status.setText(finalName);
			if (mode!=0) System.out.println(finalName);
		}
		else System.out.println(finalName);
	}
	
	private static String decodeString(String param0)
	{
		int n = 0;
		char[] result = param0.toCharArray();
		for (int i=0;i<result.length;i++)
		{
			switch (i%5)
			{
			case 0: n=0x75; break;
			case 1: n=0x03; break;
			case 2: n=0x3f; break;
			case 3: n=0x64; break;
			default: n = 0x38; break;
			}
			result[i]^=n;
		}
		return new String(result);
	}

}
