/* Stand-in for Sapphire's org.eclipse.sapphire.Listener: receives events. */
package org.eclipse.sapphire;

public class Listener
{
    public void handle( final Event event )
    {
    }
}
