/* Stand-in for Sapphire's DerivedValueService: computes the text of a derived value property. */
package org.eclipse.sapphire;

import org.eclipse.sapphire.services.DataService;

public abstract class DerivedValueService extends DataService<String>
{
    public String value()
    {
        return data();
    }
}
