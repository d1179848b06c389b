/* Stand-in for Sapphire's ImpliedElementProperty: an element property whose child element always exists. */
package org.eclipse.sapphire;

public class ImpliedElementProperty extends ElementProperty
{
    public ImpliedElementProperty( final ElementType type, final String name )
    {
        super( type, name );
    }
}
