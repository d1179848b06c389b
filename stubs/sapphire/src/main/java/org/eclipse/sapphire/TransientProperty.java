/* Stand-in for Sapphire's TransientProperty: the metamodel of a transient property. */
package org.eclipse.sapphire;

public class TransientProperty extends PropertyDef
{
    public TransientProperty( final ElementType type, final String name )
    {
        super( type, name );
    }
}
