/*
 * Checks how InterfaceDesc maps a vtable slot to a MemberDesc: members start after the base slots
 * given to the constructor, 7 or 3, and a slot past the last member throws.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InterfaceDescTest
{
    // vtable calls name members by slot: after IUnknown's 3, and after IDispatch's 7 for a dual interface
    @Test
    void membersTakeTheSlotsAfterTheBaseInterfaces()
    {
        MemberDesc first = new MemberDesc("first", new Class[] {}, new Param[] {new Param("", 0x18, 8, 8, null, null)});
        Uuid iid = new Uuid();
        InterfaceDesc.interfaceDescs.put(iid, new InterfaceDesc(iid, null, null, 7, new MemberDesc[] {first}));
        // Once the description is registered in interfaceDescs, the static getMember finds it by
        // IID.
        assertSame(first, InterfaceDesc.getMember(iid, 7));
        InterfaceDesc plain = new InterfaceDesc(new Uuid(), null, null, 3, new MemberDesc[] {first});
        assertSame(first, plain.getMember(3));
        assertThrows(RuntimeException.class, () -> plain.getMember(4));
    }
}
