/* Stand-in for Sapphire's ListProperty: the metamodel of a list property. */
package org.eclipse.sapphire;

public class ListProperty extends PropertyDef
{
    public ListProperty( final ElementType type, final String name )
    {
        super( type, name );
    }
}
