/* Stand-in for Sapphire's ValueLabelService: gives the label shown for a value's text. */
package org.eclipse.sapphire.services;

public abstract class ValueLabelService extends Service
{
    public abstract String provide( String value );
}
