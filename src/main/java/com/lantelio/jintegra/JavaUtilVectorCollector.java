/*
 * Adapts a java.util.Vector to a one-based automation collection: canHandle binds the vector, and
 * item, add, remove, count and _NewEnum then work on it, so canHandle must succeed first or the
 * field stays null. Caller positions start at 1 and are turned into zero-based indexes by
 * subtracting one. Dispatch.flowFlag decides whether a numeric before or after position is used as
 * an index or searched for as an element.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.util.Enumeration;

/**
@exclude
*/
public class JavaUtilVectorCollector implements Collectionable {
	java.util.Vector vector;

	public Object item(Object item) throws AutomationException {
		// An array argument is reduced to its first element before the type check.
		if (item != null)
			if (item.getClass().isArray())
				item = Array.get(item, 0);
		if (item != null)
			if (item instanceof Number) {
				// One-based: an item of 1 returns element 0.
				int index = ((Number) item).intValue() - 1;
				Object obj = vector.elementAt(index);
				if (obj == null)
					throw new AutomationException(AutomationException.TYPE_MISMATCH);
				return obj;
			} else
				throw new AutomationException(AutomationException.TYPE_MISMATCH);
		else
			throw new AutomationException(AutomationException.TYPE_MISMATCH);
	}

	public void add(Object item, Object key, Object before, Object after) throws AutomationException {
		int flow = Dispatch.flowFlag;
		if (key != null)
			throw new AutomationException(AutomationException.TYPE_MISMATCH, ErrorMessages.KEY_CANNOT_BE_SPECIFIED);

		if (before != null) {
			if (after != null)
				throw new AutomationException(AutomationException.TYPE_MISMATCH, ErrorMessages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);
			int i = -1;
			if (before instanceof Number) {
				i = ((Number) before).intValue() - 1;
				// numeric positions are used directly only while the flag is zero
				if (flow == 0) {
					vector.insertElementAt(item, i);
					return;
				}
			}
			// Reached for non-numeric markers or when the flag is nonzero; the marker is then
			// found by equals, so a Number matches only an equal element.
			i = vector.indexOf(before);
			if (i == -1)
				throw new AutomationException(AutomationException.TYPE_MISMATCH, ErrorMessages.BEFORE_OBJECT_NOT_FOUND);
			vector.insertElementAt(item, i);
			return;
		}

		if (after != null) {
			if (before != null)
				throw new AutomationException(AutomationException.TYPE_MISMATCH, ErrorMessages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);
			int i = -1;
			if (after instanceof Number) {
				// After position 2 gives i = 1, and inserting at 2 places the item right behind
				// the second element.
				i = ((Number) after).intValue() - 1;
				// numeric positions are used directly only while the flag is zero
				if (flow == 0) {
					vector.insertElementAt(item, i + 1);
					return;
				}
			}
			i = vector.indexOf(after);
			if (i == -1)
				throw new AutomationException(AutomationException.TYPE_MISMATCH, ErrorMessages.AFTER_OBJECT_NOT_FOUND);
			vector.insertElementAt(item, i + 1);
			return;
		}

		vector.addElement(item);
	}

	public int count() throws AutomationException {
		return vector.size();
	}

	public Enumeration _NewEnum() throws AutomationException {
		return new EnumerationWrapper(vector.elements());
	}

	public void remove(Object item) throws AutomationException {
		if (item == null)
			throw new AutomationException(AutomationException.TYPE_MISMATCH);
		int i = -1;
		if (item instanceof Number) {
			i = ((Number) item).intValue() - 1;
			vector.removeElementAt(i);

			if (Dispatch.flowFlag == 0)
				return;
		}

		boolean b = vector.removeElement(item);
		if (!b)
			throw new AutomationException(AutomationException.TYPE_MISMATCH, ErrorMessages.OBJECT_NOT_FOUND);
	}

	@Override
	public boolean canHandle(Object o) {
		if (o instanceof java.util.Vector) {
			// Keeps the accepted vector as this collector's shared state for all later calls.
			vector = (java.util.Vector) o;
			return true;
		} else
			return false;
	}
}
