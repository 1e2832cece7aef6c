package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A Java collection served to COM clients as a VB Collection (Item, Add,
 * Count, Remove, _NewEnum), through _CollectionProxy's description.
 */
public interface Collectionable
{
    Object item(Object item) throws AutomationException;

    void add(Object item, Object key, Object before, Object after) throws AutomationException;

    int count() throws AutomationException;

    Enumeration _NewEnum() throws AutomationException;

    void remove(Object item) throws AutomationException;

    boolean canHandle(Object o);
}
