/* Stand-in for Sapphire's ValueProperty: the metamodel of a value property. */
package org.eclipse.sapphire;

public class ValueProperty extends PropertyDef
{
    public ValueProperty( final ElementType type, final String name )
    {
        super( type, name );
    }

    public ValueProperty( final ElementType type, final ValueProperty base )
    {
        super( type, base );
    }
}
