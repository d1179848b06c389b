/* Stand-in for Sapphire's ListPropertyBinding: the resources of a list property's entries. */
package org.eclipse.sapphire;

import java.util.List;

public abstract class ListPropertyBinding extends PropertyBinding
{
    public abstract List<? extends Resource> read();

    public abstract Resource insert( ElementType type, int position );

    public abstract void remove( Resource resource );

    public abstract ElementType type( Resource resource );
}
