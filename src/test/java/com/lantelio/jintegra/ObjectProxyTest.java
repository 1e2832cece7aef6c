/*
 * Tests ObjectProxy, which serves a Java object to IDispatch callers. Names resolve to DISPIDs.
 * performIDispatchInvoke then runs methods and property gets and puts with Variant arguments,
 * turning Java exceptions and unknown DISPIDs into AutomationException. The same proxy serves a
 * JavaUtilVectorCollector as a collection and finds a bean's listener add and remove methods.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class ObjectProxyTest
{
    /**
     * The proxy reaches the public members by reflection; label is package-private so the test can
     * check a put directly.
     */
    public static class Bean
    {
        String label = "one";

        public int add(int a, int b)
        {
            return a + b;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public void fail()
        {
            throw new IllegalStateException("broken");
        }
    }

    static Variant arg(Object value) throws Exception
    {
        return new Variant("", Variant.VT_VARIANT, value);
    }

    /**
     * Names are upper-cased before lookup, so Add, label and Label all resolve. Flags follow
     * IDispatch::Invoke: 1 is method, 2 property get, 4 property put, and 3 method or get. A null
     * result stays null instead of being unwrapped.
     */
    static Object call(ObjectProxy proxy, String name, long flags, Object[] args) throws Exception
    {
        Variant[] v = new Variant[args.length];
        for (int i = 0; i < args.length; i++)
            v[i] = arg(args[i]);
        Variant r = proxy.performIDispatchInvoke(proxy.getIdOfName(name.toUpperCase()), flags, v);
        return r == null ? null : r.getVARIANT();
    }

    // Names to DISPIDs, a method with arguments, a property get and put, an unknown name, a throwing method
    @Test
    void methodsAndPropertiesByName() throws Exception
    {
        Bean bean = new Bean();
        ObjectProxy proxy = new ObjectProxy(bean, null);
        // A Short and an Integer both convert to add's int parameters: 2 + 3 = 5.
        assertEquals(new Integer(5), call(proxy, "Add", 1, new Object[] {new Short((short) 2), new Integer(3)}));
        assertEquals("one", call(proxy, "label", 2, new Object[0]));
        call(proxy, "Label", 4, new Object[] {"two"});
        assertEquals("two", bean.label);
        assertEquals(-1, proxy.getIdOfName("SUBTRACT"));
        AutomationException e = assertThrows(AutomationException.class, () -> call(proxy, "fail", 1, new Object[0]));
        assertTrue(e.getDescription().indexOf("broken") != -1 || e.getSource().indexOf("broken") != -1);
        // A DISPID the proxy never handed out fails with this code.
        assertEquals(0x80020003L, assertThrows(AutomationException.class,
            () -> proxy.performIDispatchInvoke(99, 1, new Variant[0])).getCode());
    }

    // A Vector's collector answers by name as a VB collection: Count, Item, Add, Remove
    // (_CollectionProxy.findCollectionable finds no collector: its class names are hidden)
    @Test
    void vectorServedAsCollection() throws Exception
    {
        Vector v = new Vector();
        v.addElement("a");
        v.addElement("b");
        JavaUtilVectorCollector collector = new JavaUtilVectorCollector();
        assertTrue(collector.canHandle(v));
        ObjectProxy proxy = new ObjectProxy(collector, null);
        assertEquals(new Integer(2), call(proxy, "Count", 3, new Object[0]));
        // Item is 1-based: index 2 gives the second element, b.
        assertEquals("b", call(proxy, "Item", 3, new Object[] {new Integer(2)}));
        call(proxy, "Add", 1, new Object[] {"c", null, null, null});
        // Remove(1) drops the first element, a, leaving b and the added c.
        call(proxy, "Remove", 1, new Object[] {new Integer(1)});
        assertEquals("[b, c]", v.toString());
    }

    // Event lookups: the bean's add and remove listener methods for a listener type
    @Test
    void listenerMethodsFound() throws Exception
    {
        javax.swing.JButton button = new javax.swing.JButton();
        ObjectProxy proxy = new ObjectProxy(button, null);
        java.lang.reflect.Method add = proxy.findAddMethod(null, "java.awt.event.ActionListener");
        assertEquals("addActionListener", add.getName());
        assertEquals("removeActionListener", proxy.findRemoveMethod(add).getName());
        // JButton has no add method for EventListener itself, so the lookup returns null.
        assertNull(proxy.findAddMethod(null, "java.util.EventListener"));
    }
}
