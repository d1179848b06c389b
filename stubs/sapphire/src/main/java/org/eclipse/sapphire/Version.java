/* Stand-in for Sapphire's Version: a dotted version number compared segment by segment. */
package org.eclipse.sapphire;

import java.util.ArrayList;
import java.util.List;

public final class Version implements Comparable<Version>
{
    private final List<Long> segments = new ArrayList<>();

    public Version( final String version )
    {
        for( String s : version.trim().split( "\\." ) )
        {
            if( s.length() > 0 )
            {
                final String digits = s.replaceAll( "[^0-9].*$", "" );
                this.segments.add( digits.isEmpty() ? 0L : Long.parseLong( digits ) );
            }
        }
    }

    public int compareTo( final Version other )
    {
        final int n = Math.max( this.segments.size(), other.segments.size() );
        for( int i = 0; i < n; i++ )
        {
            final long a = i < this.segments.size() ? this.segments.get( i ) : 0;
            final long b = i < other.segments.size() ? other.segments.get( i ) : 0;
            if( a != b )
            {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals( final Object obj )
    {
        return obj instanceof Version && compareTo( (Version) obj ) == 0;
    }

    @Override
    public int hashCode()
    {
        return this.segments.hashCode();
    }

    @Override
    public String toString()
    {
        final StringBuilder b = new StringBuilder();
        for( Long s : this.segments )
        {
            if( b.length() > 0 )
            {
                b.append( '.' );
            }
            b.append( s );
        }
        return b.toString();
    }
}
