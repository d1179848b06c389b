/* Stand-in for Sapphire's org.eclipse.sapphire.modeling.Path: a file system or workspace path held as segments. */
package org.eclipse.sapphire.modeling;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Path
{
    private final String device;
    private final boolean absolute;
    private final boolean trailingSeparator;
    private final List<String> segments;

    public Path( final String path )
    {
        String p = path.replace( '\\', '/' );
        String dev = null;
        if( p.length() >= 2 && p.charAt( 1 ) == ':' && Character.isLetter( p.charAt( 0 ) ) )
        {
            dev = p.substring( 0, 2 );
            p = p.substring( 2 );
        }
        this.device = dev;
        this.absolute = p.startsWith( "/" );
        this.trailingSeparator = p.length() > 1 && p.endsWith( "/" );
        this.segments = new ArrayList<>();
        for( String s : p.split( "/" ) )
        {
            if( s.isEmpty() || s.equals( "." ) )
            {
                continue;
            }
            // A ".." with nothing before it to remove is kept as a segment even when the path is
            // absolute, so "/../a" stays "/../a" in this stub; Sapphire's Path, like the Eclipse
            // Path it follows, drops such a ".." at the root of an absolute path and gives "/a".
            if( s.equals( ".." ) && ! this.segments.isEmpty() && ! this.segments.get( this.segments.size() - 1 ).equals( ".." ) )
            {
                this.segments.remove( this.segments.size() - 1 );
                continue;
            }
            this.segments.add( s );
        }
    }

    private Path( final String device, final boolean absolute, final List<String> segments )
    {
        this.device = device;
        this.absolute = absolute;
        this.trailingSeparator = false;
        this.segments = segments;
    }

    public boolean isEmpty()
    {
        return this.segments.isEmpty() && ! this.absolute;
    }

    public int segmentCount()
    {
        return this.segments.size();
    }

    public String segment( final int index )
    {
        return this.segments.get( index );
    }

    public Path append( final String text )
    {
        final Path path = new Path( text );
        if( isEmpty() )
        {
            // appended to the empty path, a path stays relative
            return new Path( this.device, false, new ArrayList<>( path.segments ) );
        }
        return new Path( toPortableString() + "/" + path.toPortableString() );
    }

    public String toPortableString()
    {
        final StringBuilder b = new StringBuilder();
        if( this.device != null )
        {
            b.append( this.device );
        }
        if( this.absolute )
        {
            b.append( '/' );
        }
        b.append( String.join( "/", this.segments ) );
        if( this.trailingSeparator && ! this.segments.isEmpty() )
        {
            b.append( '/' );
        }
        return b.toString();
    }

    public String toOSString()
    {
        return toPortableString().replace( '/', File.separatorChar );
    }

    public File toFile()
    {
        return new File( toOSString() );
    }

    @Override
    public boolean equals( final Object obj )
    {
        return obj instanceof Path && ( (Path) obj ).toPortableString().equals( toPortableString() );
    }

    @Override
    public int hashCode()
    {
        return toPortableString().hashCode();
    }

    @Override
    public String toString()
    {
        return toPortableString();
    }
}
