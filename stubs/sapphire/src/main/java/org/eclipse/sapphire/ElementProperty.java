/* Stand-in for Sapphire's ElementProperty: the metamodel of a element property. */
package org.eclipse.sapphire;

public class ElementProperty extends PropertyDef
{
    public ElementProperty( final ElementType type, final String name )
    {
        super( type, name );
    }
}
