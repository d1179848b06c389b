/* Stand-in for Sapphire's VersionConstraint: ranges such as "[1.7", "[1.7-2.0)" or "1.7,1.8" that a Version may satisfy. */
package org.eclipse.sapphire;

import java.util.ArrayList;
import java.util.List;

public final class VersionConstraint
{
    private static final class Range
    {
        Version min;
        boolean minInclusive = true;
        Version max;
        boolean maxInclusive = true;
    }

    private final List<Range> ranges = new ArrayList<>();

    public VersionConstraint( final String expr )
    {
        for( String part : expr.split( "," ) )
        {
            String p = part.trim();
            final Range r = new Range();
            if( p.startsWith( "[" ) || p.startsWith( "(" ) )
            {
                r.minInclusive = p.startsWith( "[" );
                p = p.substring( 1 );
                String max = null;
                if( p.endsWith( "]" ) || p.endsWith( ")" ) )
                {
                    r.maxInclusive = p.endsWith( "]" );
                    p = p.substring( 0, p.length() - 1 );
                    final int dash = p.indexOf( '-' );
                    max = dash >= 0 ? p.substring( dash + 1 ) : null;
                    p = dash >= 0 ? p.substring( 0, dash ) : p;
                }
                else if( p.indexOf( '-' ) >= 0 )
                {
                    max = p.substring( p.indexOf( '-' ) + 1 );
                    p = p.substring( 0, p.indexOf( '-' ) );
                }
                r.min = p.trim().isEmpty() ? null : new Version( p );
                r.max = ( max == null || max.trim().isEmpty() ) ? null : new Version( max );
            }
            else
            {
                r.min = new Version( p );
                r.max = r.min;
            }
            this.ranges.add( r );
        }
    }

    public boolean check( final Version version )
    {
        for( Range r : this.ranges )
        {
            final boolean aboveMin = r.min == null || ( r.minInclusive ? version.compareTo( r.min ) >= 0 : version.compareTo( r.min ) > 0 );
            final boolean belowMax = r.max == null || ( r.maxInclusive ? version.compareTo( r.max ) <= 0 : version.compareTo( r.max ) < 0 );
            if( aboveMin && belowMax )
            {
                return true;
            }
        }
        return false;
    }
}
