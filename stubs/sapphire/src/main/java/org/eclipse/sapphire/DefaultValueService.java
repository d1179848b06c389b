/* Stand-in for Sapphire's DefaultValueService: computes the default text of a value property. */
package org.eclipse.sapphire;

import org.eclipse.sapphire.services.DataService;

public abstract class DefaultValueService extends DataService<String>
{
    @Override
    protected final void init()
    {
        initDefaultValueService();
    }

    protected void initDefaultValueService()
    {
    }

    public String value()
    {
        return data();
    }
}
