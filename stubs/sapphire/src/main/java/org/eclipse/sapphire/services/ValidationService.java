/* Stand-in for Sapphire's ValidationService: computes the Status of a property or element. */
package org.eclipse.sapphire.services;

import org.eclipse.sapphire.modeling.Status;

public abstract class ValidationService extends DataService<Status>
{
    @Override
    protected final void init()
    {
        initValidationService();
    }

    protected void initValidationService()
    {
    }

    public final Status validation()
    {
        final Status s = data();
        return s == null ? Status.createOkStatus() : s;
    }

    @Override
    boolean same( final Status a, final Status b )
    {
        return a == b || ( a != null && b != null && a.severity() == b.severity() && a.message().equals( b.message() ) );
    }
}
