/* Stand-in for Sapphire's org.eclipse.sapphire.Event: base of all events given to listeners. */
package org.eclipse.sapphire;

public class Event
{
    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
