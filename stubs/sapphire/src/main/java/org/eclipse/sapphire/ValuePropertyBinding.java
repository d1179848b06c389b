/* Stand-in for Sapphire's ValuePropertyBinding: reads and writes the text of a value property. */
package org.eclipse.sapphire;

public abstract class ValuePropertyBinding extends PropertyBinding
{
    public abstract String read();

    public abstract void write( String value );
}
