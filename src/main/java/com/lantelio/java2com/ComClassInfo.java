/*
 * Describes one Java class or interface for COM through reflection. The constructor takes its
 * three GUIDs from a shared cache or records new ones, decides whether the type is interface-like,
 * and collects its public methods, fields and static constants, queueing every referenced type on
 * Main.classesToAnalyze. Later calls write output from that state: printIdlNames, printConstants,
 * writeIdl and writeStruct emit IDL text, and writeWrapper writes a Java wrapper source and, for
 * event sources, a second sink source. DISPIDs come from static counters and the shared
 * methodIdMap, so writeIdl and writeWrapper each reset nextInterfaceDispId and walk the methods in
 * the same order to give matching numbers. setNameOverrides must be called before any instance is
 * built, because the constructor reads that table.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Dispatch;
import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 Collects the members of a Java class that can be exposed to COM and
 writes the IDL entries and wrapper sources for it.
*/



class ComClassInfo
{

	/**
	 * Each base is added to a counter: class methods get CLASS_DISPID_BASE plus nextClassDispId,
	 * methods declared in interfaces get INTERFACE_DISPID_BASE plus nextInterfaceDispId, and
	 * fields get FIELD_DISPID_BASE plus their 1-based position, so the first class method gets
	 * 0x60030001.
	 */
	static final int CLASS_DISPID_BASE     = 0x60030000;
	static final int INTERFACE_DISPID_BASE = 0x50030000;
	static final int FIELD_DISPID_BASE     = 0x40030000;
	/**
	 * Filled from a system property by the static initializer; when not empty it is written at the
	 * head of each wrapper file and placed before the wrapper class name in the registration line.
	 */
	static String          prefix           = "";

	/**
	 * DEBUG prints each class, method, field and queued type as it is examined; ENABLED switches
	 * writeWrapper between its two kinds of method and field bodies.
	 */
	static boolean DEBUG   = false;
	static boolean ENABLED = true;


	/**
	 * Set by the constructor when a real interface has a method that collectMethod refused and
	 * whose name is not in wellKnownMethods; it is static, so one such interface marks the whole
	 * run.
	 */
	static boolean wrappersWillNotCompile = false;

	Class wrappedClass;

	/**
	 * Freshly generated here, but the constructor replaces all three with the cached values when
	 * the class name is already in guidCache, so repeated runs with a saved cache keep the same
	 * IDs.
	 */
	private Uuid classId = new Uuid();
	private Uuid iid = new Uuid();
	private Uuid eventSinkIid = new Uuid();
	private Uuid typeLibId = new Uuid();

	/**
	 * Built by initNames from the class name with each segment after a dot capitalised and the
	 * dots removed; wrapperName also names the string constant block.
	 */
	private String wrapperName;
	private String qualifiedName;

	/**
	 * True for interfaces, abstract classes and classes with no public no-argument constructor;
	 * such types get an interface name but no class name and no coclass in writeIdl.
	 */
	private boolean interfaceLike;

	/**
	 * Lower-cased field names already written by writeFieldEntries; writeIdl replaces it on each
	 * call, and fields whose names differ only in case get entries only for the first one.
	 */
	private Hashtable fieldNames = new Hashtable();

	/**
	 * Maps a method name to how many times it has been used so far; saveNameMappings and
	 * writeMethodEntry read it to add a numeric suffix to repeated names.
	 */
	private Hashtable methodNameCounts = new Hashtable();
	/**
	 * Filled by the constructor in the sorted order of the class's methods and the order of
	 * getFields; writeIdl and writeWrapper walk both lists in this order, which the DISPID
	 * counters rely on.
	 */
	private Vector methods = new Vector();
	private Vector fields = new Vector();

	/**
	 * Static final fields whose Integer, Long, Short or Byte value fits in an int, and static
	 * final String fields; only the integer ones are kept out of the fields list.
	 */
	private Vector intConstants = new Vector();
	private Vector stringConstants = new Vector();

	private String idlClassName;
	private String idlInterfaceName;

	/**
	 * Can only be true for interfaces assignable to eventSourceClass; it makes writeIdl write a
	 * sink interface and writeWrapper write a second source file.
	 */
	private boolean hasEvents;
	private String ownerName;

	/**
	 * Keys are a member's full toString declaration, a bare member name, or a Class.toString
	 * value; an empty value means the member or type is left out.
	 */
	private static Hashtable nameOverrides; // Name -> mappedName
	/**
	 * Maps a class name to its class id, interface id and event sink id as strings, in that order;
	 * the constructor adds an entry for every class it sees without one.
	 */
	private static Hashtable guidCache = new Hashtable(); // Name -> String[3] of GUIDs

	static void setNameOverrides(Hashtable overrides)
	{
		nameOverrides = overrides;
	}

	static void setGuidCache(Hashtable cache)
	{
		guidCache = cache;
	}

	static Hashtable getGuidCache()
	{
		return guidCache;
	}

	public boolean isInterface()
	{
		return interfaceLike;
	}

	public Uuid getIid()
	{
		return iid;
	}

	public String getIdlClassName()
	{
		return idlClassName;
	}

	public String getIdlInterfaceName()
	{
		return idlInterfaceName;
	}

	public Vector getMethods()
	{
		return methods;
	}

	public Vector getFields()
	{
		return fields;
	}

	/**
	 * Stores in nameOverrides, for every collected method, the name it will carry, so overloads
	 * get distinct names: with two methods mapped to "add", the first keeps "add" with count 1 and
	 * the second raises the count to 2 and is stored as "add2". If some method is already mapped
	 * to "add2", the inner loop raises the count to 3 and uses "add3". A method that already has
	 * an entry under its full declaration keeps it, and its name's count is reset to 1 so later
	 * methods with that name get a suffix.
	 */
	public void saveNameMappings()
	{
		for (Enumeration e = methods.elements() ; e.hasMoreElements() ; )
		{
			Method m = (Method)e.nextElement();
			String mappedName = getMappedName(m);
			if (nameOverrides.get(m.toString()) != null)
			{
				methodNameCounts.put(mappedName, new Integer(1));
				continue; // this method already has an entry
			}


			// Overloaded names get a numeric suffix
			Integer nameCount = (Integer)methodNameCounts.get(mappedName);
			if (nameCount == null)
				methodNameCounts.put(mappedName, new Integer(1));
			else
			{
				nameCount = new Integer(nameCount.intValue() + 1);

				// Make sure the overloaded name is not already in use
				for (boolean unique = false ; !unique ; )
				{
					String alternateName = mappedName + nameCount;
					unique = true;
					for (Enumeration others = methods.elements() ; others.hasMoreElements() ; )
					{
						Method other = (Method)others.nextElement();
						String otherName = getMappedName(other);
						if (otherName.equals(alternateName))
						{
							nameCount = new Integer(nameCount.intValue() + 1);
							unique = false;
							break;
						}
					}
				}

				// Remove the old entry
				methodNameCounts.remove(mappedName);

				// Add the new entry
				methodNameCounts.put(mappedName, nameCount);

				mappedName = mappedName + nameCount;
			}

			// save an entry for this name
			nameOverrides.put(m.toString(), mappedName);
		}
	}

	/**
	 * Writes the interface name line, a second line with that name when hasEvents is set, and the
	 * class name line only for types that are not interface-like.
	 */
	void printIdlNames(PrintStream out)
	{
		out.println(decodeString("") + idlInterfaceName + "");
		if (hasEvents)
			out.println(decodeString("") + idlInterfaceName + "");
		if (idlClassName != null)
			out.println(decodeString("") + idlClassName + "");
	}

	/**
		Returns the name to use for a method or field.
	*/
	static String getMappedName(Member m)
	{
		// Looks up the full declaration first and then the bare name with '$' turned into '.'; an
		// empty override yields null, which collectMethod and collectField treat as "leave out",
		// and with no override the member's own name is used. For example, an empty override for a
		// method's declaration makes collectMethod return false for it.
		String fullDecl = m + "";
		String mappedName = (String)nameOverrides.get(fullDecl);
		if (mappedName != null)
			return (mappedName.length() == 0) ? null : mappedName.replace('$', '.');

		// Try without parameters
		String name = m.getName();
		mappedName = (String)nameOverrides.get(name.replace('$', '.'));
		if (mappedName != null)
			return (mappedName.length() == 0) ? null : mappedName.replace('$', '.');
		return m.getName().replace('$', '.');
	}

	void printConstants(PrintStream out)
	{
		printIntConstants(out);
		printStringConstants(out);
	}

	/**
	 * Writes nothing when there are no integer constants; otherwise writes a block opened and
	 * closed with the interface name and one line per constant with its value as a long.
	 */
	void printIntConstants(PrintStream out)
	{
		if (intConstants.size() == 0)
			return;


		out.println(decodeString("") + idlInterfaceName + decodeString(""));

		Vector constantsWritten = new Vector();
		for (Enumeration e = intConstants.elements() ; e.hasMoreElements() ; )
		{
			Field f = (Field)e.nextElement();
			try
			{
				String mappedName = getMappedName(f);
				// Constants whose mapped names are null are left out, and when several constants
				// map to the same name only the first in intConstants is written.
				if (mappedName == null || constantsWritten.indexOf(mappedName) != -1)
					continue;

				// A null receiver works because collectField only puts static fields here; any
				// exception is reported and only that constant is lost.
				Number value = (Number)f.get(null);
				out.println(decodeString("") + idlInterfaceName + "" + mappedName + decodeString("") + value.longValue() + "");
				constantsWritten.addElement(mappedName);
			}
			catch (Exception ex)
			{
				System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}

		out.println(decodeString("") + idlInterfaceName + decodeString(""));
		out.println("");
	}

	/**
	 * Writes each string constant's value with newline, carriage return, form feed, tab and
	 * backslash each replaced by fixed text and every other character copied as is; duplicate and
	 * null mapped names are handled as in printIntConstants.
	 */
	void printStringConstants(PrintStream out)
	{
		if (stringConstants.size() == 0)
			return;
		out.println(decodeString("") + idlInterfaceName + decodeString(""));

		Vector constantsWritten = new Vector();
		for (Enumeration e = stringConstants.elements() ; e.hasMoreElements() ; )
		{
			Field f = (Field)e.nextElement();
			try
			{
				String mappedName = getMappedName(f);
				if (mappedName == null || constantsWritten.indexOf(mappedName) != -1)
					continue;

				String value = (String)f.get(null);
				String newValue = "";
				final char[] chars = value.toCharArray();
				for (int i=0; i<chars.length; i++)
				{
					switch (chars[i])
					{
						case ('\n'):
							newValue += (decodeString(""));
							break;
						case ('\r'):
							newValue += (decodeString(""));
							break;
						case ('\f'):
							newValue += (decodeString(""));
							break;
						case ('\t'):
							newValue += (decodeString(""));
							break;
						case ('\\'):
							newValue += (decodeString(""));
							break;
						default:
							newValue += chars[i];
					}
				}
				out.println(decodeString("") + wrapperName + "" + mappedName + decodeString("") + newValue + decodeString(""));
				constantsWritten.addElement(mappedName);
			}
			catch (Exception ex)
			{
				System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}

		out.println(decodeString(""));
		out.println("");
	}

	/**
	 * Writes a record to out, headed by typeLibId, libraryName and the class name, and a struct to
	 * structOut, and adds one entry for each field to both. A field is left out of both streams
	 * when it is an array, has no type code, or its code equals one fixed value, so the two
	 * outputs always list the same fields in the same order. The struct is closed with
	 * idlClassName.
	 */
	void writeStruct(PrintStream out, PrintStream structOut, String libraryName)
	{
		out.println(decodeString(""));
		out.println(decodeString("") + typeLibId + decodeString(""));
		out.println(decodeString("") + libraryName + decodeString(""));
		out.println(decodeString(""));
		out.println(decodeString(""));
		out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
		out.println(decodeString(""));

		structOut.println(decodeString(""));
		structOut.println("");
		structOut.println(decodeString("") + typeLibId + "");
		structOut.println("");
		structOut.println(decodeString(""));
		structOut.println("");

		for (Enumeration e = fields.elements() ; e.hasMoreElements() ; )
		{
			Field f = (Field)e.nextElement();
			String typeCode = (String)typeCodes.get(f.getType());

			// Array fields and fields without a type code are left out
			if (f.getType().isArray() || typeCode == null || typeCode.equals(decodeString("")))
				continue;

			String mappedName = getMappedName(f);
			structOut.println(decodeString("") + getIdlTypeName(f.getType()) + " " + mappedName + "");
			out.println(decodeString("") + f.getName().replace('$', '.') + decodeString("") + typeCode + decodeString(""));
		}

		out.println(decodeString(""));
		structOut.println(decodeString("") + idlClassName + decodeString(""));
	}

	/**
	 * Writes the interface block with every collected method and field, then, when hasEvents is
	 * set, a sink interface with the same methods, and then, for types that are not
	 * interface-like, a coclass naming the interface and every event interface. Each event
	 * interface must already have a ComClassInfo in Main.classesAnalyzed, or a RuntimeException
	 * stops the output.
	 */
	void writeIdl(PrintStream out)
	{
		out.println("");
		out.println(decodeString(""));
		out.println(decodeString("") + iid + decodeString(""));
		out.println(decodeString("") + qualifiedName + decodeString(""));
		out.println(decodeString(""));
		out.println(decodeString(""));
		out.println("");
		out.println(decodeString("") + idlInterfaceName + decodeString(""));

		// These two names start at count 1, so a collected method with either name is written with
		// suffix 2 on first use when Main.mapAll is off.
		methodNameCounts.put(decodeString(""), new Integer(1));
		methodNameCounts.put(decodeString(""), new Integer(1));

		int fieldIndex = 1;
		// Reset so methods declared in interfaces are numbered from INTERFACE_DISPID_BASE + 1
		// again; writeWrapper resets it the same way before walking the same list, which makes the
		// numbers in both outputs agree.
		nextInterfaceDispId = 1;

		// A fresh table per call, so a second call writes the fields again instead of skipping
		// them all as already seen.
		fieldNames = new Hashtable();
		for (Enumeration e = methods.elements() ; e.hasMoreElements() ; )
		{
			Method m = (Method)e.nextElement();
			writeMethodEntry(out, m, getMethodDispId(m));
		}
		// fieldIndex starts at 1 and rises for every field, even one that writeFieldEntries skips,
		// which keeps it equal to the memberIndex + 1 that writeWrapper uses.
		for (Enumeration e = fields.elements() ; e.hasMoreElements() ; )
			writeFieldEntries(out, (Field)e.nextElement(), fieldIndex++);

		out.println(decodeString(""));

		if (hasEvents)
		{
			out.println("");
			out.println(decodeString("") + eventSinkIid + decodeString(""));
			out.println(decodeString("") + qualifiedName + decodeString(""));
			out.println("");
			out.println(decodeString("") + idlInterfaceName + decodeString(""));
			out.println(decodeString(""));
			out.println(decodeString(""));

			// A new count table makes the sink interface's method names carry the same suffixes as
			// in the main interface, and the counter reset gives its methods the same DISPIDs
			// again.
			methodNameCounts = new Hashtable();
			methodNameCounts.put(decodeString(""), new Integer(1));
			methodNameCounts.put(decodeString(""), new Integer(1));
			nextInterfaceDispId = 1;
			for (Enumeration e = methods.elements() ; e.hasMoreElements() ; )
			{
				Method m = (Method)e.nextElement();
				writeMethodEntry(out, m, getMethodDispId(m));
			}
			out.println(decodeString(""));
		}

		if (!interfaceLike)
		{
			out.println("");
			out.println(decodeString("") + classId + decodeString(""));
			out.println(decodeString("") + qualifiedName + decodeString(""));
			out.println("");
			out.println(decodeString("") + idlClassName + decodeString(""));
			out.println(decodeString("") + idlInterfaceName + "");
			for (Enumeration e = eventInterfaces.elements() ; e.hasMoreElements() ; )
			{
				Class eventInterface = (Class)e.nextElement();

				ComClassInfo info = (ComClassInfo)Main.classesAnalyzed.get(eventInterface);
				if (info == null)
					throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE, eventInterface));
				out.println(decodeString("") + info.idlInterfaceName + "");
			}
			out.println(decodeString(""));
			out.println("");
		}
		else
			out.println("");
	}

	/**
	 * nextClassDispId is only ever incremented here, so class-method DISPIDs stay distinct across
	 * all classes of a run; nextInterfaceDispId is reset before every walk over the methods.
	 */
	static int nextClassDispId = 1;
	static int nextInterfaceDispId = 1;

	/**
	 * Writes up to three entries that share the number FIELD_DISPID_BASE + dispId, so dispId 3
	 * gives hex 40030003: one for every field, a second when the field is not final, and a third
	 * when it is also of an object type. Declarations longer than 200 characters are cut to 200
	 * plus fixed text. Nothing is written when a field with the same lower-cased name was already
	 * written in this pass.
	 */
	void writeFieldEntries(PrintStream out, Field f, int dispId)
	{
		String fullDecl = f.toString();
		if (fullDecl.length() > 200)
			fullDecl = fullDecl.substring(0, 200) + decodeString("");
		String fieldName = getMappedName(f);

		String lowerFieldName = fieldName.toLowerCase();
		if (fieldNames.get(lowerFieldName) == null)
		{
			fieldNames.put(lowerFieldName, new Integer(1));

			// Entry written for every field
			out.println(decodeString("") + Integer.toHexString(FIELD_DISPID_BASE+dispId) + decodeString("") + fullDecl + decodeString(""));
			out.println(decodeString("") + fieldName + decodeString("") + getIdlTypeName(f.getType()) + decodeString(""));
			out.println("");

			if (!Modifier.isFinal(f.getModifiers()))
			{
				// Non-final fields get a second entry
				out.println(decodeString("") + Integer.toHexString(FIELD_DISPID_BASE+dispId) + decodeString("") + fullDecl + decodeString(""));
				out.println(decodeString("") + fieldName + decodeString("") + getIdlTypeName(f.getType()) + decodeString(""));
				out.println("");


				// Object types get a third entry

				if (isObjectType(f.getType()))
				{
					out.println(decodeString("") + Integer.toHexString(FIELD_DISPID_BASE+dispId) + decodeString("") + fullDecl + decodeString(""));
					out.println(decodeString("") + fieldName + decodeString("") + getIdlTypeName(f.getType()) + decodeString(""));
					out.println("");
				}
			}
		}
	}

	/**
	 * Writes a header with the DISPID in hex and the declaration, cut to 200 characters as for
	 * fields, then the name and the parameters, each named by its 1-based position. Unless
	 * Main.mapAll is set, a name already in methodNameCounts gets the next count as suffix, so the
	 * third use of "get" is written as "get3". The return type follows the parameters, on its own
	 * line when there are any.
	 */
	void writeMethodEntry(PrintStream out, Method m, int dispId)
	{
		String full = m.toString();
		if (full.length() > 200)
			full = full.substring(0, 200) + decodeString("");

		out.println(decodeString("") + Integer.toHexString(dispId) + decodeString("") + full + decodeString(""));

		String decl;
		String name = getMappedName(m);
		if (!Main.mapAll)
		{
			Integer nameCount = (Integer)methodNameCounts.get(name);
			if (nameCount == null)
			{
				methodNameCounts.put(name, new Integer(1));
			}
			else
			{
				nameCount = new Integer(nameCount.intValue() + 1);//add one to it
				methodNameCounts.remove(name);
				methodNameCounts.put(name, nameCount);
				name += nameCount;
			}
		}
		decl = decodeString("") + name + "";
		out.print(decl);


		//Parameter list
		String tabSpaces = "";
		for (int j=0 ; j < decl.length() ; j++)
			tabSpaces += " ";
		Class[] args = m.getParameterTypes();
		for (int i = 0 ; i < args.length ; i++)
		{
			if (i != 0)
			{
				out.println("");
				out.print(tabSpaces);
			}
			out.print(decodeString("") + getIdlTypeName(args[i]) + decodeString("") + (i+1));
		}


		Class type = m.getReturnType();
		if (type != Void.TYPE)
		{
			//If we have parameters, put return type on its own line.
			if (args.length != 0)
			{
				out.println("");
				out.print(tabSpaces);//Add spaces to line up.
			}

			out.print(decodeString("") + getIdlTypeName(type) + decodeString(""));
		}

		out.println(decodeString(""));
		out.println("");// blank line to space out things
	}

	/**
	 * False for primitives, arrays, String, Integer and Character, true for every other class
	 * including Object; writeFieldEntries and writeWrapper give non-final fields of these types a
	 * third entry.
	 */
	private boolean isObjectType(Class type)
	{
		if (type.isPrimitive() || type.isArray() ||
			type == stringClass || type == integerClass || type == charClass)
			return false;

		return true;
	}

	/**
	 * Known primitive and builtin types come from idlTypeByClass and every array maps to one fixed
	 * name; any other type must have been analyzed, and its class name is used, or its interface
	 * name when it is interface-like. An unanalyzed type throws a RuntimeException.
	 */
	private String getIdlTypeName(Class type)
	{
		String idlType = (String)idlTypeByClass.get(type);
		if (idlType != null)
			return idlType;

		if (type.isArray())
			return decodeString("");

		ComClassInfo info = (ComClassInfo)Main.classesAnalyzed.get(type);
		if (info == null)
			throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR, type));

		return "" + (info.idlClassName != null ? info.idlClassName : info.idlInterfaceName) + "";
	}

	/**
	 * Joins fixed text with the Uuid's string form and overwrites the characters at positions 11,
	 * 16, 21 and 26 with '_'. The positions count from the start of the joined string, so the
	 * length of the leading text decides which characters of the Uuid text change, and a joined
	 * string shorter than 27 characters makes setCharAt throw. writeWrapper uses the result as a
	 * class and file name.
	 */
	static String formatGuid(Uuid value)
	{
		StringBuffer newVal = new StringBuffer(decodeString("") + value);
		newVal.setCharAt(11, '_');
		newVal.setCharAt(16, '_');
		newVal.setCharAt(21, '_');
		newVal.setCharAt(26, '_');
		return newVal.toString();
	}

	/**
	 * Writes one declaration per parameter, named by fixed text and its 0-based index, followed by
	 * the return type declaration with isReturnType set.
	 */
	void writeMethodSignature(Method m, int dispId, PrintStream out)
	{
		out.println(decodeString(""));

		Class[] argTypes = m.getParameterTypes();
		for (int i = 0 ; i < argTypes.length ; i++)
		{
			out.print(decodeString(""));
			out.print(formatTypeDeclaration(argTypes[i], decodeString("") + i, false));
			out.println(decodeString(""));
		}
		out.print(decodeString(""));
		out.print(formatTypeDeclaration(m.getReturnType(), decodeString(""), true));
		out.println("");
		out.println(decodeString(""));
	}

	/**
	 * Writes a call body: a result variable initialised with the type's default value when the
	 * method returns something, an argument list that refers to each parameter by its 0-based
	 * index and writes primitive ones with their primitiveTypeNames entry, and a call by the Java
	 * method name and the given dispId. The error text comes from
	 * Messages.UNEXPECTED_EXCEPTION_TEXT, and a result line is written only for non-void methods.
	 */
	void writeMethodImplementation(Method m, int dispId, PrintStream out)
	{
		Class returnType = m.getReturnType();
		if (returnType != Void.TYPE)
		{
			out.println(decodeString("") + getJavaTypeName(returnType) +
					decodeString("") + getDefaultReturnValue(returnType) + decodeString(""));
		}
		else
			out.println(decodeString(""));

		Class[] args = m.getParameterTypes();
		out.print(decodeString(""));
		for (int i = 0 ; i < args.length ; i++)
		{
			// Object parameters go in as they are; only primitive ones get the extra text built
			// from primitiveTypeNames.
			if (!args[i].isPrimitive())
				out.print("" + i + decodeString(""));
			else
				out.print(decodeString("") + primitiveTypeNames.get(args[i]) + decodeString("") + i + decodeString(""));
		}

		out.println(decodeString(""));
		out.println(decodeString(""));
		out.println(decodeString("") + m.getName().replace('$', '.') + decodeString("") + dispId + decodeString(""));
		out.println(decodeString(""));
		out.println(decodeString("") + Messages.UNEXPECTED_EXCEPTION_TEXT + decodeString(""));
		out.println(decodeString(""));

		if (returnType != Void.TYPE)
			out.println(decodeString("") + getJavaTypeName(returnType) + decodeString(""));
	}

	/**
	 * Returns true for interfaces with a public String field of one fixed name, for classes whose
	 * direct superclass is Dispatch, and for classes that implement EventListener. Interfaces
	 * return from the first branch, so the EventListener test only ever applies to classes. A
	 * missing field, or any Throwable from the lookup, gives false. Primitives and arrays fall
	 * through every test and give false. The extra prints only fire for types whose text contains
	 * a fixed string.
	 */
	static boolean isWrapperClass(Class type)
	{
		if (type.toString().indexOf(decodeString("")) != -1)
			System.out.println(Messages.translate(Messages.WAS_GENERATED_BY_COM2JAVA, type));

		if (type.isInterface())
		{
			try
			{
				if (type.toString().indexOf(decodeString("")) != -1)
					System.out.println("" + (type.getField(decodeString("")).getType() == stringClass));
				return type.getField(decodeString("")).getType() == stringClass;
			}
			catch (Throwable ex)
			{
				return false;
			}
		}
		else if (type.getSuperclass() == (autoProxyBaseClass != null ? autoProxyBaseClass : (autoProxyBaseClass = Dispatch.class)))
			return true;
		else if ((eventInterfaceClass != null ? eventInterfaceClass : (eventInterfaceClass = EventListener.class)).isAssignableFrom(type))
		{
			if (type.toString().indexOf(decodeString("")) != -1)
				System.out.println(Messages.YES);
			return true;
		}
		return false;
	}


	/**
	 * Writes one source file named after formatGuid(iid) in outputDirectory and, when hasEvents is
	 * set, a second one named after formatGuid(eventSinkIid); types that isWrapperClass accepts
	 * are skipped. Progress goes to the status field when one is given and to standard output
	 * otherwise. Per-method code is written only for interfaces, but dispId counts every method,
	 * so the number passed on as dispId + 7 is the method's position in the list plus 7, the same
	 * number writeMethodSignature later gets from memberIndex + 7.
	 */
	void writeWrapper(TextField status, String outputDirectory) throws IOException
	{
		// Skip this class if it is already a wrapper
		if (isWrapperClass(wrappedClass))
			return;

		if (status != null)
			status.setText(Messages.translate(Messages.CREATING_WRAPPER_FOR, wrappedClass));
		else
			System.out.println(Messages.translate(Messages.CREATING_WRAPPER_FOR, wrappedClass));

		boolean isInterface = wrappedClass.isInterface();


		String className = formatGuid(iid) + decodeString("");
		String fileName = className + decodeString("");
		File file = new File(outputDirectory, fileName);
		PrintStream out = new PrintStream(new FileOutputStream(file));

		if (!prefix.equals(""))
			out.println(decodeString("") + prefix + "");

		out.println(decodeString(""));
		out.print(decodeString("") + className + decodeString(""));
		if (isInterface)
			out.print(decodeString("") + wrappedClass.getName().replace('$', '.'));
		out.println(decodeString(""));


		out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
		out.println("");


		out.println(decodeString("") + Version.getVersion() + decodeString(""));
		out.println("");

		if (isInterface)
		{
			out.println(decodeString("") + className + decodeString(""));
			out.println(decodeString("") + iid + decodeString(""));
			out.println(decodeString(""));
			out.println("");
		}



		Vector methodEntries = new Vector();
		// Every path through the method loop raises dispId once, including the skip for classes
		// and the skip for duplicate signatures, so the numbering never depends on which methods
		// were written.
		int dispId = 0;
		for (Enumeration e = methods.elements() ; e.hasMoreElements() ; )
		{
			Method m = (Method)e.nextElement();
			Class[] args = m.getParameterTypes();
			Class type = m.getReturnType();

			if (!ENABLED)
			{
				out.print(decodeString("") + (dispId + 7) + decodeString(""));
				out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
				for (int j = 0 ; j < args.length ; j++)
				{
					out.print(decodeString("") + getJavaTypeName(args[j]) + decodeString("") + j + decodeString(""));
					out.println(formatFieldType(args[j], "" + j) + "");
				}
				out.println(decodeString(""));
				if (type != Void.TYPE)
					out.println(decodeString("") + getJavaTypeName(type) + decodeString("") + getDefaultReturnValue(type) + "");
				out.println(decodeString(""));
				if (type != Void.TYPE)
					out.print(decodeString(""));
				else
					out.print(decodeString(""));
				out.print(decodeString("") + m.getName().replace('$', '.') + "");
				for (int j = 0 ; j < args.length ; j++)
				{
					if (j != 0)
						out.print(decodeString(""));
					out.print("" + j);
				}
				out.println(decodeString(""));
				out.println(decodeString(""));
				if (type != Void.TYPE)
					out.println(decodeString("") + formatPropertyType(type, decodeString("")) + "");
				out.println(decodeString(""));
				out.println(decodeString(""));
			}

			// Only interfaces get the method declarations
			if (!isInterface)
			{
				dispId++;
				continue;
			}

			String fullMethodName = m.toString();
			// Method.toString gives modifiers, return type, declaring class and name, parameters
			// and throws clause; cutting from the name to the first ')' leaves only the name and
			// parameters, so "public abstract int java.util.List.size()" yields "size()".
			String methodNameAndParms = fullMethodName.substring(fullMethodName.indexOf(m.getName().replace('$', '.')));
			String methodSignature = methodNameAndParms.substring(0, methodNameAndParms.indexOf(')')+1);


			// The same name and parameters reached through two interfaces are written only once.
			if (methodEntries.contains(methodSignature))
			{
				dispId++;
				continue;
			}
			methodEntries.addElement(methodSignature);

			// Keeps the ')' and any throws clause, which then closes the parameter list written
			// below.
			String javaDecl = fullMethodName.substring(fullMethodName.indexOf(')'));


			out.print(decodeString("") + getJavaTypeName(type) + " " + m.getName().replace('$', '.') + "");
			for (int j = 0 ; j < args.length ; j++)
			{
				if (j != 0)
					out.print(decodeString(""));
				out.print(getJavaTypeName(args[j]) + decodeString("") + j);
			}
			out.println(javaDecl + decodeString(""));

			if (ENABLED)
				writeMethodImplementation(m, dispId + 7, out);
			else
			{
				out.println(decodeString(""));
				out.println(decodeString("") + m.getName().replace('$', '.') + decodeString(""));
				for (int j = 0 ; j < args.length ; j++)
					out.println(decodeString("") + formatPropertyType(args[j], "" + j) + "");
				out.println(decodeString("") + m.getName().replace('$', '.') + decodeString("") + (dispId + 7) + decodeString(""));
				if (type != Void.TYPE)
				{
					out.print(decodeString("") + getJavaTypeName(type) + decodeString(""));
					out.println(formatFieldType(type, decodeString("")) + "");
				}
				out.println(decodeString(""));
				if (type != Void.TYPE)
					out.println(decodeString(""));
				out.println(decodeString(""));
				out.println(decodeString(""));
				out.println(decodeString(""));
			}
			out.println(decodeString(""));
			dispId++;
		}
		// In the disabled form dispId keeps counting on from the methods, one number per field
		// entry, using the same one, two or three entries per field as writeFieldEntries.
		for (Enumeration e = fields.elements() ; e.hasMoreElements() ; )
		{
			Field f = (Field)e.nextElement();
			if (!ENABLED)
			{
				out.print(decodeString("") + (dispId + 7) + decodeString(""));
				out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));

				out.println(decodeString("") + formatPropertyType(f.getType(), decodeString("") + f.getName().replace('$', '.')) + "");
				out.println(decodeString(""));
				out.println(decodeString(""));

				dispId++;

				if (!Modifier.isFinal(f.getModifiers()))
				{
					out.print(decodeString("") + (dispId + 7) + decodeString("") );
					out.println(decodeString("") + wrappedClass.getName().replace(
						'$', '.') + decodeString(""));
					out.println(decodeString("") + f.getName().replace('$', '.') + decodeString("") +
						formatFieldType(f.getType(), f.getName().replace('$', '.')) + "");
					out.println(decodeString(""));
					out.println(decodeString(""));

					dispId++;



					// Object types get a third entry

					if (isObjectType(f.getType()))
					{
						out.print(decodeString("") + (dispId + 7) + decodeString("") );
						out.println(decodeString("") + wrappedClass.getName().replace(
							'$', '.') + decodeString(""));
						out.println(decodeString("") + f.getName().replace('$', '.') + decodeString("") +
							formatFieldType(f.getType(), f.getName().replace('$', '.')) + "");
						out.println(decodeString(""));
						out.println(decodeString(""));

						dispId++;
					}
				}
			}
		}

		if (ENABLED)
		{
			out.println(decodeString(""));
			String classPrefix = prefix.equals("") ? "" : prefix + "";
			out.println(decodeString("") + iid + decodeString("") + classPrefix + className + decodeString(""));

			int memberIndex = 0;
			// Reset so getMethodDispId repeats the numbers writeIdl gave; this assumes writeIdl
			// walked the same methods list after its own reset.
			nextInterfaceDispId = 1;
			for (Enumeration e = methods.elements() ; e.hasMoreElements() ; )
			{
				Method m = (Method)e.nextElement();
				out.println(decodeString("") + m.getName().replace('$', '.') + decodeString(""));
				out.println(decodeString("") + Integer.toHexString(getMethodDispId(m)) + "");
				out.print(decodeString(""));
				Class[] args = m.getParameterTypes();
				for (int j = 0 ; j < args.length ; j++)
					out.print(getParamTypeName(args[j]) + decodeString(""));
				out.println(decodeString(""));
				writeMethodSignature(m, memberIndex + 7, out);
				memberIndex++;
			}
			memberIndex = 0; // the entries of a field share its number, counted from 1 as in the IDL
			for (Enumeration e = fields.elements() ; e.hasMoreElements() ; )
			{
				Field f = (Field)e.nextElement();
				out.println(decodeString("") + f.getName().replace('$', '.') + decodeString(""));
				out.println(decodeString("") + Integer.toHexString(FIELD_DISPID_BASE + memberIndex + 1) + "");
				out.println(decodeString(""));
				out.println(decodeString(""));
				out.print(decodeString(""));
				out.print(formatTypeDeclaration(f.getType(), decodeString(""), true));
				out.println(decodeString(""));

				if (!Modifier.isFinal(f.getModifiers()))
				{
					out.println(decodeString("") + f.getName().replace('$', '.') + decodeString(""));
					out.println(decodeString("") + Integer.toHexString(FIELD_DISPID_BASE + memberIndex + 1) + "");
					out.println(decodeString("") + getParamTypeName(f.getType()) + decodeString(""));
					out.println(decodeString(""));
					out.print(decodeString(""));
					out.print(formatTypeDeclaration(f.getType(), decodeString(""), false));
					out.println(decodeString(""));
					out.print(decodeString(""));
					out.print(formatTypeDeclaration(Void.TYPE, decodeString(""), true));
					out.println(decodeString(""));

					if (isObjectType(f.getType()))
					{
						out.println(decodeString("") + f.getName().replace('$', '.') + decodeString(""));
						out.println(decodeString("") + Integer.toHexString(FIELD_DISPID_BASE + memberIndex + 1) + "");
						out.println(decodeString("") + getParamTypeName(f.getType()) + decodeString(""));
						out.println(decodeString(""));
						out.print(decodeString(""));
						out.print(formatTypeDeclaration(f.getType(), decodeString(""), false));
						out.println(decodeString(""));
						out.println(decodeString(""));
						out.print(formatTypeDeclaration(Void.TYPE, decodeString(""), true));
						out.println(decodeString(""));
					}
				}
				memberIndex++;
			}
			out.println(decodeString(""));
			out.println(decodeString(""));
		}
		out.println("");
		out.close();

		if (hasEvents)
		{
			String eventClassName = formatGuid(eventSinkIid) + decodeString("");
			String eventFileName = eventClassName + decodeString("");
			File eventFile = new File(outputDirectory, eventFileName);
			PrintStream eventOut = new PrintStream(new FileOutputStream(eventFile));

			if (!prefix.equals(""))
				eventOut.println(decodeString("") + prefix + "");
			eventOut.println(decodeString(""));
			eventOut.println(decodeString("") + eventClassName + decodeString("") +
				wrappedClass.getName().replace('$', '.') + decodeString(""));
			eventOut.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
			eventOut.println("");
			eventOut.println("");

			eventOut.println(decodeString("") + Version.getVersion() + decodeString(""));
			eventOut.println("");

			eventOut.println(decodeString("") + eventClassName + decodeString(""));
			eventOut.println(decodeString("") + eventSinkIid + decodeString(""));
			eventOut.println(decodeString(""));
			eventOut.println("");


			// toArray keeps the list order, and this local array hides the field of the same name
			// for the rest of the method.
			Method[] methods = (Method[])this.methods.toArray(new Method[0]); // the IDL's methods, in its order
			nextInterfaceDispId = 1;
			// Sink parameters are named by 1-based position here, unlike the 0-based names in the
			// main wrapper file.
			for (int i = 0 ; i < methods.length ; i++)
			{
				String methodName = methods[i].getName().replace('$', '.');
				// Names in skippedMethodNames get no sink code at all.
				if (skippedMethodNames.contains(methodName))
					continue;
				String fullDecl = methods[i].toString();
				String methodSuffix = fullDecl.substring(fullDecl.indexOf(')'));

				Class[] methodArgs = methods[i].getParameterTypes();
				// A method that returns a value is reported on standard error and gets a stub that
				// only writes the nonconforming-method text.
				if (methods[i].getReturnType() != Void.TYPE)
				{
					System.err.println(Messages.translate(Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD, fullDecl));
					eventOut.print(decodeString("") + getJavaTypeName(methods[i].getReturnType()) +
						" " + methods[i].getName().replace('$', '.') + "");
					for (int j = 0 ; j < methodArgs.length ; j++)
					{
						if (j != 0)
							eventOut.print(decodeString(""));
						eventOut.print(getJavaTypeName(methodArgs[j]) + decodeString("") + j);
					}
					eventOut.println(methodSuffix + decodeString(""));
					eventOut.println(decodeString("") + Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC + decodeString(""));
					eventOut.println(decodeString(""));
					nextInterfaceDispId++; // the IDL gives it an ID too
					continue;
				}

				eventOut.print(decodeString("") + methodName + "");
				for (int j = 0 ; j < methodArgs.length ; j++)
				{
					eventOut.print(getTypeName(methodArgs[j]) + decodeString("") + (j+1));
					if (j != methodArgs.length - 1)
						eventOut.print("");
				}
				eventOut.println(methodSuffix + decodeString(""));
				eventOut.println(decodeString(""));

				eventOut.print(decodeString(""));
				// Array parameters take the code of their element type plus 8192, and types with
				// no entry fall back to 9, so a parameter of an unlisted class array gets 9 + 8192
				// = 8201.
				for (int j = 0 ; j < methodArgs.length ; j++)
				{
					Class type;
					if (methodArgs[j].isArray())
						type = methodArgs[j].getComponentType();
					else
						type = methodArgs[j];

					String typeId = (String)typeCodes.get(type);
					int typeCode;
					if (typeId == null)
						typeCode = 9;	// VT_DISPATCH
					else
						typeCode = Integer.parseInt(typeId);
					if (methodArgs[j].isArray())
						typeCode += 8192;	// VT_ARRAY

					if (methodArgs[j].isArray())
						eventOut.print(decodeString("") + (j+1) + decodeString("") + typeCode +
							decodeString("") + getTypeName(methodArgs[j]) + decodeString("") + (j+1) + decodeString(""));
					else
						eventOut.print(decodeString("") + (j+1) + decodeString("") + typeCode +
							decodeString("") + (j+1) + decodeString(""));
				}
				eventOut.println(decodeString(""));
				eventOut.println(decodeString("") + methodName + decodeString("") + getMethodDispId(methods[i]) + decodeString(""));
				eventOut.println(decodeString(""));
				eventOut.println(decodeString(""));
				eventOut.println(decodeString(""));
				eventOut.println(decodeString(""));
				eventOut.println("");
			}



			eventOut.println("");
			eventOut.close();
		}
	}

	/**
	 * Handles one level of array: the element's name plus fixed text; '$' becomes '.' so nested
	 * class names read as Java source names.
	 */
	String getTypeName(Class type)
	{
		if (!type.isArray())
			return type.getName().replace('$', '.');
		else
			return type.getComponentType().getName().replace('$', '.') + decodeString("");
	}

	/**
	 * Loaded once when the class is initialised; when loading fails it stays null and initNames
	 * never sets hasEvents.
	 */
	private static final Class eventSourceClass = loadEventSourceClass();

	private static Class loadEventSourceClass()
	{
		try
		{
			return Class.forName(decodeString(""));
		}
		catch (Exception ex)
		{
			return null;
		}
	}


	/**
	 * Non-primitive types use their Java source name and primitives their primitiveTypeNames
	 * entry, each followed by fixed text.
	 */
	static String getParamTypeName(Class type)
	{
		if (!type.isPrimitive())
			return getJavaTypeName(type) + decodeString("");
		else
			return primitiveTypeNames.get(type) + decodeString("");
	}

	/**
	 * The attribute number is 8 for a void return, 20 for any other return and 2 for a parameter.
	 * Arrays are written as Object, so they use Object's type code. Types with a code are written
	 * with it, analyzed wrapper types with their iid and its formatGuid form, and any other type
	 * with only the name and attributes. Void.TYPE has a type code, so void returns always take
	 * the first form.
	 */
	static String formatTypeDeclaration(Class type, String name, boolean isReturnType)
	{
		int attrs;
		if (isReturnType)
		{
			if (type.equals(Void.TYPE))
			{
				attrs = 8;
			}
			else
			{
				attrs = 20;
			}
		}
		else
			attrs = 2;
		if (type.isArray())
			type = variantClass;
		String typeString = (String)typeCodes.get(type);
		if (typeString != null)
			return "" + name + decodeString("") + typeString +
				decodeString("") + attrs + decodeString("");

		// Check if it's a wrapper class
		ComClassInfo info = (ComClassInfo)Main.classesAnalyzed.get(type);
		if (info == null)
			return "" + name + decodeString("") + attrs + decodeString("");
		return "" + name + decodeString("") + attrs + decodeString("") + info.iid + decodeString("") +
			formatGuid(info.iid) + decodeString("") + decodeString("");
	}

	/**
	 * Types in nativeTypeNames use that name directly. Other non-array types are written by class
	 * name, with the formatGuid form of the iid added when the type was analyzed. For arrays,
	 * elements that are primitive or String, Integer or Character use the element name; arrays of
	 * arrays use the innermost of two levels, and other arrays use the element name in two places.
	 */
	static String formatFieldType(Class type, String baseName)
	{
		String nativeName = (String)nativeTypeNames.get(type);
		if (nativeName != null)
			return nativeName + "" + baseName + decodeString("");
		if (!type.isArray())
		{
			ComClassInfo info = (ComClassInfo)Main.classesAnalyzed.get(type);
			if (info == null)
				return "" + type.getName().replace('$', '.') + decodeString("") + baseName + decodeString("");
			return "" + type.getName().replace('$', '.') + decodeString("") + baseName + decodeString("") +
				formatGuid(info.iid) + decodeString("") + decodeString("");
		}

		Class elementType = type.getComponentType();
		if (elementType.isPrimitive() || elementType == stringClass || elementType == integerClass || elementType == charClass)
			return "" + elementType.getName().replace('$', '.') + decodeString("") + baseName + decodeString("");

		if (elementType.isArray())
		{
			Class innerType = elementType.getComponentType();
			return "" + innerType.getName().replace('$', '.') +
				decodeString("") + baseName +
				decodeString("");
		}

		return "" + elementType.getName().replace('$', '.') +
			decodeString("") +
			decodeString("") + baseName + decodeString("") + elementType.getName().replace('$', '.') + decodeString("");
	}

	/**
	 * Types in nativeTypeFormats use that format around baseName; other non-array types use one
	 * form, with info.iid added when the type was analyzed, and every array uses a single fixed
	 * form.
	 */
	static String formatPropertyType(Class type, String baseName)
	{
		String format = (String)nativeTypeFormats.get(type);
		if (format != null)
			return format + baseName + decodeString("") + baseName + decodeString("");
		if (!type.isArray())
		{
			ComClassInfo info = (ComClassInfo)Main.classesAnalyzed.get(type);

			if (info == null)
				return decodeString("") + baseName +
					decodeString("") + baseName + decodeString("");
			return decodeString("") + baseName +
				decodeString("") + baseName + decodeString("") + info.iid + decodeString("");
		}

		return decodeString("") + baseName +
			decodeString("") + baseName + decodeString("");
	}


	/**
	 * Types without an entry, which includes every object type, get one fixed fallback value.
	 */
	static String getDefaultReturnValue(Class type)
	{
		String value = (String)defaultReturnValues.get(type);
		if (value == null)
			value = decodeString("");
		return value;
	}

	/**
	 * Filled by isWrapperClass the first time it runs, with Dispatch and EventListener.
	 */
	static Class autoProxyBaseClass;
	static Class eventInterfaceClass;


	/**
	 * Any exception while reading the property leaves prefix empty, so wrappers are written
	 * without it.
	 */
	static
	{
		try
		{
			String property = System.getProperty(decodeString(""));
			if (property != null)
				prefix = property;
		}
		catch (Exception ex) {}
	}

	/**
	 * Each is filled by the first static initializer that needs it, using the "x != null ? x : (x
	 * = ...)" form; variantClass is Object and also ends the superclass walk in getMethodDispId.
	 */
	static Class stringClass;
	static Class integerClass;
	static Class charClass;
	static Class variantClass;
	private static Vector skippedMethodNames = new Vector();

	/**
	 * String, Integer, Object and Character; addTypeToAnalyze never queues these.
	 */
	private static Vector builtinTypes = new Vector();
	static
	{
		builtinTypes.addElement(stringClass != null ? stringClass : (stringClass = String.class));
		builtinTypes.addElement(integerClass != null ? integerClass : (integerClass = Integer.class));
		builtinTypes.addElement(variantClass != null ? variantClass : (variantClass = Object.class));
		builtinTypes.addElement(charClass != null ? charClass : (charClass = Character.class));
	}


	/**
	 * Read by getIdlTypeName; covers the eight primitives and the four builtin classes, but not
	 * void.
	 */
	static private Hashtable idlTypeByClass = new Hashtable();
	static
	{
		idlTypeByClass.put(Boolean.TYPE, decodeString(""));
		idlTypeByClass.put(Byte.TYPE, decodeString(""));
		idlTypeByClass.put(Short.TYPE, decodeString(""));
		idlTypeByClass.put(Character.TYPE, decodeString(""));
		idlTypeByClass.put(Integer.TYPE, decodeString(""));
		idlTypeByClass.put(Long.TYPE, decodeString(""));
		idlTypeByClass.put(Float.TYPE, decodeString(""));
		idlTypeByClass.put(Double.TYPE, decodeString(""));
		idlTypeByClass.put(stringClass != null ? stringClass : (stringClass = String.class), decodeString(""));
		idlTypeByClass.put(variantClass != null ? variantClass : (variantClass = Object.class), decodeString(""));
		idlTypeByClass.put(integerClass != null ? integerClass : (integerClass = Integer.class), decodeString(""));
		idlTypeByClass.put(charClass != null ? charClass : (charClass = Character.class), decodeString(""));
	}

	/**
	 * Read as strings: writeStruct compares them, formatTypeDeclaration copies them, and the event
	 * sink code parses them as integers.
	 */
	static private Hashtable typeCodes = new Hashtable();
	static
	{
		typeCodes.put(Void.TYPE, decodeString(""));
		typeCodes.put(Boolean.TYPE, decodeString(""));
		typeCodes.put(Byte.TYPE, decodeString(""));
		typeCodes.put(Short.TYPE, "");
		typeCodes.put(Character.TYPE, "");
		typeCodes.put(Integer.TYPE, "");
		typeCodes.put(Long.TYPE, "");
		typeCodes.put(Float.TYPE, "");
		typeCodes.put(Double.TYPE, "");
		typeCodes.put(stringClass != null ? stringClass : (stringClass = String.class), "");
		typeCodes.put(variantClass != null ? variantClass : (variantClass = Object.class), decodeString(""));
		typeCodes.put(integerClass != null ? integerClass : (integerClass = Integer.class), "");
		typeCodes.put(charClass != null ? charClass : (charClass = Character.class), decodeString(""));
	}


	/**
	 * Only the eight primitives; getParamTypeName and writeMethodImplementation look them up only
	 * for primitive types.
	 */
	static private Hashtable primitiveTypeNames = new Hashtable();
	static
	{
		primitiveTypeNames.put(Boolean.TYPE, decodeString(""));
		primitiveTypeNames.put(Byte.TYPE, decodeString(""));
		primitiveTypeNames.put(Short.TYPE, decodeString(""));
		primitiveTypeNames.put(Character.TYPE, decodeString(""));
		primitiveTypeNames.put(Integer.TYPE, decodeString(""));
		primitiveTypeNames.put(Long.TYPE, decodeString(""));
		primitiveTypeNames.put(Float.TYPE, decodeString(""));
		primitiveTypeNames.put(Double.TYPE, decodeString(""));
	}
	/**
	 * Filled by the static block further down, after the native name tables.
	 */
	static private Hashtable defaultReturnValues = new Hashtable();

	/**
	 * Read by formatFieldType before its array and wrapper cases.
	 */
	static private Hashtable nativeTypeNames = new Hashtable();
	static
	{
		nativeTypeNames.put(Boolean.TYPE, decodeString(""));
		nativeTypeNames.put(Byte.TYPE, decodeString(""));
		nativeTypeNames.put(Short.TYPE, decodeString(""));
		nativeTypeNames.put(Character.TYPE, decodeString(""));
		nativeTypeNames.put(Integer.TYPE, decodeString(""));
		nativeTypeNames.put(Long.TYPE, decodeString(""));
		nativeTypeNames.put(Float.TYPE, decodeString(""));
		nativeTypeNames.put(Double.TYPE, decodeString(""));
		nativeTypeNames.put(stringClass != null ? stringClass : (stringClass = String.class), decodeString(""));
		nativeTypeNames.put(variantClass != null ? variantClass : (variantClass = Object.class), decodeString(""));
		nativeTypeNames.put(integerClass != null ? integerClass : (integerClass = Integer.class), decodeString(""));
		nativeTypeNames.put(charClass != null ? charClass : (charClass = Character.class),
		                    decodeString(""));
	}

	/**
	 * Read by formatPropertyType before its array and wrapper cases.
	 */
	static private Hashtable nativeTypeFormats = new Hashtable();
	static
	{
		nativeTypeFormats.put(Boolean.TYPE, decodeString(""));
		nativeTypeFormats.put(Byte.TYPE, decodeString(""));
		nativeTypeFormats.put(Short.TYPE, decodeString(""));
		nativeTypeFormats.put(Character.TYPE, decodeString(""));
		nativeTypeFormats.put(Integer.TYPE, decodeString(""));
		nativeTypeFormats.put(Long.TYPE, decodeString(""));
		nativeTypeFormats.put(Float.TYPE, decodeString(""));
		nativeTypeFormats.put(Double.TYPE, decodeString(""));
		nativeTypeFormats.put(stringClass != null ? stringClass : (stringClass = String.class), decodeString(""));
		nativeTypeFormats.put(variantClass != null ? variantClass : (variantClass = Object.class),
		                      decodeString(""));
		nativeTypeFormats.put(integerClass != null ? integerClass : (integerClass = Integer.class), decodeString(""));
		nativeTypeFormats.put(charClass != null ? charClass : (charClass = Character.class),
		                      decodeString(""));
	}


	/**
	 * Void.TYPE is included, so getDefaultReturnValue also has an entry for void methods.
	 */
	static
	{
		defaultReturnValues.put(Boolean.TYPE, decodeString(""));
		defaultReturnValues.put(Byte.TYPE, "");
		defaultReturnValues.put(Short.TYPE, "");
		defaultReturnValues.put(Character.TYPE, "");
		defaultReturnValues.put(Integer.TYPE, "");
		defaultReturnValues.put(Long.TYPE, "");
		defaultReturnValues.put(Float.TYPE, decodeString(""));
		defaultReturnValues.put(Double.TYPE, decodeString(""));
		defaultReturnValues.put(Void.TYPE, "");
	}

	/**
	 * Maps a Method to its DISPID; it is static and shared by all classes, so a method overridden
	 * in several classes gets one number everywhere.
	 */
	static Hashtable methodIdMap = new Hashtable();

	// Interface methods that may be left out without a compile warning
	private static Vector wellKnownMethods = new Vector();
	/**
	 * The constructor checks each refused interface method's name against this list before
	 * reporting it.
	 */
	static
	{
		wellKnownMethods.addElement(decodeString(""));
		wellKnownMethods.addElement(decodeString(""));
		wellKnownMethods.addElement(decodeString(""));
		wellKnownMethods.addElement(decodeString(""));
		wellKnownMethods.addElement(decodeString(""));
		wellKnownMethods.addElement(decodeString(""));
		wellKnownMethods.addElement(decodeString(""));
	}

	/**
	 * Methods declared in an interface take the next interface number on every call, so callers
	 * must reset nextInterfaceDispId and call in a fixed order to get repeatable numbers. For
	 * class methods the loop walks up the superclasses and stops at Object; each getMethod that
	 * succeeds replaces the method, and the first NoSuchMethodException ends the walk with the
	 * last one found. With C extending B extending A, and foo declared in A and overridden in B
	 * and C, C.foo becomes B.foo and then A.foo, so all three share one entry in methodIdMap.
	 */
	static int getMethodDispId(Method m)
	{
		Method originalMethod = m;
		String name = m.getName().replace('$', '.');
		Class[] args = m.getParameterTypes();
		Class declaringType = m.getDeclaringClass();
		// Interface methods get the next interface DISPID
		if (declaringType.isInterface())
			return INTERFACE_DISPID_BASE + nextInterfaceDispId++;

		// Otherwise, get the original method that corresponds
		// to this one.  This will result in all overridden versions
		// of the method getting the same DISPID.
		try
		{
			for (Class type = declaringType.getSuperclass() ; type != null ; type = type.getSuperclass())
			{
				if (type == variantClass)
					break;
				originalMethod = type.getMethod(name, args);
			}
		}
		catch (NoSuchMethodException ex)
		{
		}

		// Reuse the DISPID already assigned to this method
		Integer dispid = (Integer)methodIdMap.get(originalMethod);
		if (dispid == null)
		{
			dispid = new Integer(CLASS_DISPID_BASE + (nextClassDispId++));
			methodIdMap.put(originalMethod, dispid);
		}
		return dispid.intValue();
	}


	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * same message.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * The order matters: the GUIDs are settled first, interfaceLike is fixed before initNames
	 * reads it, and the methods are sorted before collection so that the lists, suffixes and
	 * DISPIDs come out the same on every run.
	 */
	ComClassInfo(Class clazz, String owner)
	{
		if (DEBUG)
			System.out.println(clazz);

		wrappedClass = clazz;
		ownerName = owner;

		// Look for an entry for this class in the GUID cache

		String[] guids = (String[])guidCache.get(wrappedClass.getName().replace('$', '.'));
		// A cache miss stores this object's new GUIDs under the class name, and a hit rebuilds all
		// three Uuid objects from the stored strings.
		if (guids == null)
		{
			guids = new String[3];
			guids[0] = "" + classId + "";
			guids[1] = "" + iid + "";
			guids[2] = "" + eventSinkIid + "";
			guidCache.put(wrappedClass.getName().replace('$', '.') + "", guids);
		}
		else
		{
			classId = new Uuid(guids[0]);
			iid = new Uuid(guids[1]);
			eventSinkIid = new Uuid(guids[2]);
		}



		interfaceLike = clazz.isInterface();
		int modifiers = clazz.getModifiers();
		if (!interfaceLike)
			interfaceLike = (modifiers & Modifier.ABSTRACT) != 0;
		if (!interfaceLike)
		{
			try
			{
				// getConstructor only finds a public no-argument constructor, so classes with only
				// other constructors count as interface-like.
				clazz.getConstructor();
			}
			catch (NoSuchMethodException ex)
			{
				interfaceLike = true;
			}
		}

		initNames();



		Method[] methodList = clazz.getMethods();
		// Class.getMethods returns methods in no fixed order, so sorting is what keeps the output
		// stable.
		Arrays.sort(methodList, new MethodNameComparator());

		boolean errorReported = false;
		for (int i = 0 ; i < methodList.length ; i++)
		{
			boolean collected = collectMethod(methodList[i]);
			// Only real interfaces are checked, not abstract classes, and only the first refused
			// method of each interface is reported.
			if (!errorReported && clazz.isInterface() && !collected && !wellKnownMethods.contains(methodList[i].getName().replace('$', '.')))
			{
				System.err.println(Messages.translate(Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE, methodList[i]));
				errorReported = true;
				wrappersWillNotCompile = true;
			}
		}

		// Static final int-range constants go only to intConstants; every other collected field,
		// string constants included, lands in fields.
		Field[] fieldList = clazz.getFields();
		for (int i = 0 ; i < fieldList.length ; i++)
			collectField(fieldList[i]);
	}

	/**
	 * Turns java.util.Vector into JavaUtilVector: "java" plus "Util.Vector" gives
	 * "javaUtil.Vector", then "javaUtil" plus "Vector" gives "javaUtilVector", and the first
	 * letter is raised last. The interface name comes from an override keyed by Class.toString,
	 * such as "class X" or "interface X", and otherwise from wrapperName.
	 */
	private void initNames()
	{
		wrapperName = wrappedClass.getName().replace('$', '.');
		int index = wrapperName.indexOf('.');
		while (index != -1)
		{
			String head = wrapperName.substring(0, index);
			String tail = wrapperName.substring(index + 1);

			String newPart = tail.substring(0, 1).toUpperCase() + tail.substring(1);
			wrapperName = head + newPart;

			index = wrapperName.indexOf('.');
		}

		wrapperName = wrapperName.substring(0, 1).toUpperCase() + wrapperName.substring(1);

		qualifiedName = decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString("");


		// Check if the wrapped Class is an event source with an
		// outgoing interface marked.

		hasEvents = wrappedClass.isInterface() && ComClassInfo.eventSourceClass != null && ComClassInfo.eventSourceClass.isAssignableFrom(wrappedClass);


		String iname = (String)ComClassInfo.nameOverrides.get(wrappedClass + "");
		if (iname == null)
			iname = wrapperName;

		// Interface-like types get no class name; other classes get
		// both an interface name and a class name.

		if (interfaceLike)
		{
			idlInterfaceName = iname;
			idlInterfaceName = idlInterfaceName.replace('$', '.');
			idlClassName = null;
		}
		else
		{
			idlInterfaceName = "" + iname;
			idlInterfaceName = idlInterfaceName.replace('$', '.');
			idlClassName = iname;
			idlClassName = idlClassName.replace('$', '.');
			// Only types that are not interface-like reach here, so event interfaces are written
			// only for real interfaces.
			hasEvents = false;
		}
	}

	/**
	 * Returns true only when the method was added to methods. A method is refused when its mapped
	 * name is null, when its name has one fixed prefix and suffix and the type is a class, or when
	 * its return type or any parameter type is ignored. One-argument methods whose names have a
	 * second fixed prefix and suffix have their parameter type queued; for a class, that type is
	 * recorded as an event interface and the method is not collected.
	 */
	private boolean collectMethod(Method m)
	{
		if (DEBUG)
			System.out.println(decodeString("") + m);

		// Skip methods mapped to an empty name
		String name = getMappedName(m);
		if (name == null)
			return false;



		name = m.getName().replace('$', '.');
		Class[] args = m.getParameterTypes();

		if (name.startsWith(decodeString("")) && name.endsWith(decodeString("")) &&
			!wrappedClass.isInterface())
				return false;


		if (name.startsWith(decodeString("")) && name.endsWith(decodeString("")) && args.length == 1)
		{
			ComClassInfo.addTypeToAnalyze(args[0]);
			// For a class, record the parameter type as an event interface and skip the method
			if (!wrappedClass.isInterface())
			{
				// Inserting at the front puts later methods' interfaces first, so eventInterfaces
				// ends up in reverse of the sorted method order.
				eventInterfaces.insertElementAt(args[0], 0);
				return false;
			}
		}

		// Skip methods that use ignored types
		Class type = m.getReturnType();
		if (isIgnoredType(type))
			return false;

		for (int i = 0 ; i < args.length ; i++)
		{
			if (isIgnoredType(args[i]))
				return false;
		}

		// Types are queued only after the method is accepted, so refused methods add nothing to
		// the analysis queue.
		methods.addElement(m);

		// Make sure all referenced types are analyzed
		ComClassInfo.addTypeToAnalyze(type);

		for (int i = 0 ; i < args.length ; i++)
		{
			ComClassInfo.addTypeToAnalyze(args[i]);
		}
		return true;
	}

	/**
	 * A static final Integer, Long, Short or Byte whose value fits in an int becomes an integer
	 * constant and is not added as a field; a static final long such as 1L << 40 fails the range
	 * check and is collected as an ordinary field. A static final String is added both as a string
	 * constant and as a field, and an exception while reading the value is reported without
	 * dropping the field.
	 */
	private void collectField(Field f)
	{
		if (DEBUG)
			System.out.println(decodeString("") + f);


		// Skip fields mapped to an empty name
		String name = getMappedName(f);
		if (name == null)
			return;

		Class type = f.getType();
		if (isIgnoredType(type))
			return;

		if (Modifier.isFinal(f.getModifiers()) && Modifier.isStatic(f.getModifiers()))
		{
			try
			{
				Object value = f.get(null);
				if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
				{
					long longValue = ((Number)value).longValue();
					if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE)
					{
						intConstants.addElement(f);
						ComClassInfo.addTypeToAnalyze(f.getType());
						return;
					}
				}
				else if (value instanceof String)
				{
					stringConstants.addElement(f);
				}
			}
			catch (Exception ex)
			{
				System.err.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}

		fields.addElement(f);
		ComClassInfo.addTypeToAnalyze(f.getType());
	}

	/**
	 * Arrays are named by their element type and fixed text, reaching through at most two levels,
	 * so a two-dimensional array is named after its innermost element type.
	 */
	static String getJavaTypeName(Class type)
	{
		if (!type.isArray())
			return type.getName().replace('$', '.');
		else
		{
			Class elementType = type.getComponentType();
			if (elementType.isArray())
				return elementType.getComponentType().getName().replace('$', '.') + decodeString("");
			else
				return elementType.getName().replace('$', '.') + decodeString("");
		}
	}

	/**
	 * The wrapper test is made on the type as given, before arrays are unwrapped; the override
	 * test uses the element type's Class.toString value, where an empty name means the type is
	 * left out.
	 */
	static boolean isIgnoredType(Class type)
	{
		if (isWrapperClass(type))
			return true;
		while (type.isArray())
			type = type.getComponentType();
		String name = (String)nameOverrides.get(type + "");
		if (name != null && name.length() == 0)
			return true;
		return false;
	}

	/**
	 * Arrays are reduced to their element type first, and the type is queued only when it is not
	 * ignored, primitive, builtin, already queued or already analyzed, so a type is never queued
	 * twice.
	 */
	static void addTypeToAnalyze(Class type)
	{
		while (type.isArray()) {
			type = type.getComponentType();
		}
		if (isIgnoredType(type))
			return;
		if (type.isPrimitive() || Main.classesToAnalyze.contains(type) ||
			Main.classesAnalyzed.containsKey(type))
			return;
		if (builtinTypes.contains(type))
			return;
		if (DEBUG)
			System.out.println(decodeString("") + Messages.translate(Messages.ADDING_TYPE, type));
		Main.classesToAnalyze.addElement(type);
	}

	/**
	 * Filled only by collectMethod for classes; writeIdl lists them in the coclass, so each must
	 * have been analyzed before writeIdl runs.
	 */
	private Vector eventInterfaces = new Vector();

	boolean flag = false;

	/**
	 * Returns a string of the same length in which each character is XORed with one of five fixed
	 * values chosen by its position modulo 5; applying it twice gives back the input.
	 */
	private static String decodeString(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; ++i)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 0x1A : (i % 5 == 1 ? 0x1C : (i % 5 == 2 ? 0x54 : (i % 5 == 3 ? 0x3D : 0x23)))));
		return new String(chars);
	}
}
