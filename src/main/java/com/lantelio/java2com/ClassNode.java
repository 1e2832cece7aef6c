package com.lantelio.java2com;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An entry of the Names dialog: an analysed class with its members, or the
 * node of the global mappings (simple member names mapped in every class).
 * The keys are those ComClassInfo looks names up by: the class as
 * Class.toString() and each member as Member.toString().
 */
class ClassNode {

    private String fullClassname;
    private String comName;
    private boolean globalMapping;

    /** the members (Method or Field), or the names of the global mappings */
    private Vector fields = new Vector();

    /** A class node for an analysed class. */
    ClassNode(ComClassInfo info) {
        this(info.wrappedClass + "",
                info.getIdlClassName() != null ? info.getIdlClassName() : info.getIdlInterfaceName(),
                members(info));
    }

    /** A class node for a class key, its COM name and its members. */
    ClassNode(String fullClassname, String comName, Vector members) {
        this.fullClassname = fullClassname;
        this.comName = comName;
        fields.addAll(members);
        Collections.sort(fields, new MemberNameComparator(this));
    }

    /** The node of the global mappings, holding their names. */
    ClassNode(String label, Hashtable mappings) {
        fullClassname = label;
        globalMapping = true;
        for (Enumeration e = mappings.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            if (key.length() > 0 && key.indexOf(' ') == -1)
                fields.addElement(key);
        }
        Collections.sort(fields);
    }

    private static Vector members(ComClassInfo info) {
        Vector v = new Vector(info.getMethods());
        v.addAll(info.getFields());
        return v;
    }

    String getFullClassname() {
        return fullClassname;
    }

    String getCOMName() {
        return comName;
    }

    boolean isGlobalMapping() {
        return globalMapping;
    }

    boolean isClass() {
        return !globalMapping;
    }

    int getFieldCount() {
        return fields.size();
    }

    /** The simple name of a member, with its parameter types for a method. */
    String getFieldName(int index) {
        Object o = fields.elementAt(index);
        if (!(o instanceof Member))
            return (String)o;
        if (!(o instanceof Method))
            return ((Member)o).getName();
        Method m = (Method)o;
        StringBuffer sb = new StringBuffer(m.getName()).append('(');
        Class[] args = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(args[i].getSimpleName());
        }
        return sb.append(')').toString();
    }

    /** The key of a member's mapping. */
    String getFieldSignature(int index) {
        return fields.elementAt(index).toString();
    }

    void addField(String name) {
        fields.addElement(name);
    }

    void removeField(String name) {
        fields.removeElement(name);
    }

    void updateFieldName(String oldName, String newName) {
        int index = fields.indexOf(oldName);
        if (index != -1)
            fields.setElementAt(newName, index);
    }

    public String toString() {
        return fullClassname;
    }
}
