/* Stand-in for Sapphire's PossibleValuesService: computes the texts a value property may take. */
package org.eclipse.sapphire;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.Service;

public abstract class PossibleValuesService extends Service
{
    private Set<String> last;

    @Override
    protected void init()
    {
        initPossibleValuesService();
    }

    protected void initPossibleValuesService()
    {
    }

    protected abstract void compute( Set<String> values );

    public Set<String> values()
    {
        final Set<String> values = new LinkedHashSet<>();
        compute( values );
        this.last = values;
        return Collections.unmodifiableSet( values );
    }

    public void refresh()
    {
        final Set<String> before = this.last;
        if( before == null || ! before.equals( new LinkedHashSet<>( values() ) ) )
        {
            broadcast();
        }
    }

    public Status.Severity getInvalidValueSeverity( final String invalidValue )
    {
        // This stub always gives OK for any value. By default, Sapphire reports a value outside
        // the possible set as an error.
        return Status.Severity.OK;
    }

    public String getInvalidValueMessage( final String invalidValue )
    {
        return "\"" + invalidValue + "\" is not among possible values";
    }

    public boolean ordered()
    {
        return false;
    }

    /**
     * The values named by @PossibleValues: a fixed list, or the texts of a property path such
     * as "/RefererValues/Name" (a list and the value property of its entries).
     */
    static Set<String> fromAnnotation( final PossibleValues pv, final ElementImpl element )
    {
        final Set<String> values = new LinkedHashSet<>();
        Collections.addAll( values, pv.values() );
        if( pv.property().length() > 0 )
        {
            String path = pv.property();
            Element context = element.proxy();
            if( path.startsWith( "/" ) )
            {
                context = element.root();
                path = path.substring( 1 );
            }
            final int slash = path.lastIndexOf( '/' );
            if( slash < 0 )
            {
                final Property p = context.property( path );
                if( p instanceof Value && ( (Value<?>) p ).text() != null )
                {
                    values.add( ( (Value<?>) p ).text() );
                }
            }
            else
            {
                final Property list = context.property( path.substring( 0, slash ) );
                if( list instanceof ElementList )
                {
                    for( Element e : (ElementList<?>) list )
                    {
                        final Property p = e.property( path.substring( slash + 1 ) );
                        if( p instanceof Value && ( (Value<?>) p ).text() != null )
                        {
                            values.add( ( (Value<?>) p ).text() );
                        }
                    }
                }
            }
        }
        return values;
    }
}
