package com.lantelio.jintegra;

/**
 * The causality id (the cid of ORPCTHIS) of the calls a thread makes: the
 * calls a thread makes while one of its calls is under way share its id,
 * so that the server can tell a call back from a new call.
 */
final class CausalityRegistry
{
  private static ThreadLocal current = new ThreadLocal();

  private static final class Causality
  {
    Uuid uuid;
    int depth;

    Causality(Uuid uuid)
    {
      this.uuid = uuid;
    }
  }

  /** The causality id of a call that begins on this thread. */
  static Uuid beginCausality(long contextHandle, String description)
  {
    Causality c = (Causality)current.get();
    if (c == null)
    {
      c = new Causality(new Uuid());
      current.set(c);
    }
    c.depth++;
    return c.uuid;
  }

  /** The call of this causality id has ended on this thread. */
  static void endCausality(long contextHandle, String description, Uuid uuid)
  {
    Causality c = (Causality)current.get();
    if (c != null && c.uuid.equals(uuid) && --c.depth <= 0)
      current.set(null);
  }

  /** The causality id of the call under way on this thread, or null. */
  static Uuid currentUuid()
  {
    Causality c = (Causality)current.get();
    return c == null ? null : c.uuid;
  }
}
