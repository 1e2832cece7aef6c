/*
 * Tracks one process-wide count of client objects, guarded by a single lock. canIAllowClient tests
 * the count against a limit and increments it in the same step. removeConnection decrements it,
 * and objectUnreferenced calls it when the Cleaner reports an object whose class name does not
 * start with a hidden prefix. The static initializer creates the sole instance and registers it
 * with the Cleaner as soon as the class loads, so counting starts on first use.
 */
package com.lantelio.jintegra;

// Keeps count of active client objects; one is dropped whenever the Cleaner
// reports an object of another class as unreferenced.

class ClientConnectionCounter implements Unreferenced
{
    /**
     * Replaced by a new Integer on every change rather than altered in place; each read and write
     * of it happens inside synchronized (lock).
     */
    private static Integer activeObjects = new Integer(0);
    private static Object lock = new Object();
    private static ClientConnectionCounter instance = null;
    static
    {
        instance = new ClientConnectionCounter();
        com.lantelio.jintegra.Cleaner.addUnreferencedListener(instance);
    }
    private ClientConnectionCounter() {}
    public void objectUnreferenced(Object o)
    {
        String currentClassName = o.getClass().getName();
        // Objects whose class name starts with the decoded prefix leave the count alone; any other
        // unreferenced object lowers it by one.
        if (!currentClassName.startsWith(decodeString("")))
            removeConnection();
    }
    protected static int getCurrenyActiveObjects() {synchronized (lock) {return activeObjects.intValue();}}
    /**
     * The caller is counted even when refused, because the increment happens whatever result is.
     * With maxClients 2 and a count of 2, this returns false and leaves the count at 3, which only
     * falls again through removeConnection.
     */
    protected static boolean canIAllowClient(int maxClients)
    {
        synchronized (lock)
        {
            Integer current;
            try
            {
                current = activeObjects;
                boolean result = (current.intValue() < maxClients);
                current = new Integer(current.intValue() + 1);
                activeObjects = current;
                return result;
            }
            catch (Exception e) {}
            return false;
        }
    }
    protected static void removeConnection()
    {
        synchronized (lock)
        {
            Integer current;
            try
            {
                current = activeObjects;
                current = new Integer(current.intValue() - 1);
                // Keeps the count from going negative: at 0 the decrement gives -1, which is
                // dropped, so the count stays 0.
                if (current.intValue() >= 0)
                    activeObjects = current;
            }
            catch (Exception e) { }
        }
    }
	/**
	 * XORs each character with one of five constants chosen by its index mod 5, so index 0 uses
	 * k4, index 1 uses k3 and index 6 uses k3 again.
	 */
	private static String decodeString(String value) 
    {
		char[] chars = value.toCharArray();
		int k0 = 37;
		int k1 = 2;
		int k2 = 29;
		int k3 = 10;
		int k4 = 37;

		for (int i = 0, len = chars.length; i < len; i++) 
        {
			char ch = chars[i];
	
			switch( i % 5)
			{
				case 0:
					ch ^= k4;
					break;
	
				case 1:
					ch ^= k3;
					break;
	
				case 2:
					ch ^= k2;
					break;
	
				case 3:
					ch ^= k1;
					break;
	
				default:
					ch ^= k0;
					break;
	
			}
			chars[i] = ch;
			}

		return new String(chars);
	}
}
