package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A Java Enumeration handed to COM clients as an IEnumVARIANT.
 */
public class EnumerationWrapper implements Enumeration
{
    Enumeration enumeration;

    // IEnumVARIANT after IUnknown's slots: Next(celt, [out, size_is(celt), length_is(*pCeltFetched)] rgVar, [out] pCeltFetched)
    static InterfaceDesc enumVariantDesc;

    static
    {
        Param rgVar = new Param("rgVar", 0x400C, Param.OUT, 8, null, Object.class);
        rgVar.arraySizeParamIndex = 2;
        enumVariantDesc = new InterfaceDesc(ComClassInfo.IID_IENUM_VARIANT, EnumerationWrapper.class, null, 3,
            new MemberDesc[] {
                new MemberDesc("next", new Class[] {Integer.TYPE, Object[][].class, int[].class},
                    new Param[] {
                        new Param("celt", 0x13, Param.IN, 8, null, null),
                        rgVar,
                        new Param("pCeltFetched", 0x4013, Param.OUT, 8, null, null),
                        new Param("", 0x18, 8, 8, null, null),
                    }),
            });
    }

    public EnumerationWrapper(Enumeration enumeration)
    {
        this.enumeration = enumeration;
    }

    public boolean hasMoreElements()
    {
        return enumeration.hasMoreElements();
    }

    public Object nextElement()
    {
        return enumeration.nextElement();
    }

    /**
     * IEnumVARIANT::Next: up to celt elements into rgVar[0], their count into
     * pCeltFetched[0]; S_FALSE (as the AutomationException whose code the
     * reply carries after the out parameters) when fewer than celt are left.
     */
    public void next(int celt, Object[][] rgVar, int[] pCeltFetched) throws AutomationException
    {
        java.util.Vector fetched = new java.util.Vector();
        while (fetched.size() < celt && enumeration.hasMoreElements())
            fetched.addElement(enumeration.nextElement());
        rgVar[0] = new Object[fetched.size()];
        fetched.copyInto(rgVar[0]);
        pCeltFetched[0] = fetched.size();
        if (fetched.size() < celt)
            throw new AutomationException(1L);
    }
}
