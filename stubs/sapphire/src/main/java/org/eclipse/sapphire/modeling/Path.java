/* Stand-in for Sapphire's org.eclipse.sapphire.modeling.Path: a file system or workspace path held as segments. */
package org.eclipse.sapphire.modeling;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Path implements Comparable<Path>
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

    public static Path fromPortableString( final String path )
    {
        return new Path( path );
    }

    public static Path fromOSString( final String path )
    {
        return new Path( path );
    }

    public boolean isAbsolute()
    {
        return this.absolute;
    }

    public boolean isEmpty()
    {
        return this.segments.isEmpty() && ! this.absolute;
    }

    public String getDevice()
    {
        return this.device;
    }

    public int segmentCount()
    {
        return this.segments.size();
    }

    public String segment( final int index )
    {
        return this.segments.get( index );
    }

    public String[] segments()
    {
        return this.segments.toArray( new String[ 0 ] );
    }

    public String lastSegment()
    {
        return this.segments.isEmpty() ? null : this.segments.get( this.segments.size() - 1 );
    }

    public String getFileExtension()
    {
        final String last = lastSegment();
        if( last == null )
        {
            return null;
        }
        final int dot = last.lastIndexOf( '.' );
        return dot >= 0 ? last.substring( dot + 1 ) : null;
    }

    public Path append( final String path )
    {
        return append( new Path( path ) );
    }

    public Path append( final Path path )
    {
        if( isEmpty() )
        {
            // appended to the empty path, a path stays relative
            return new Path( this.device, false, new ArrayList<>( path.segments ) );
        }
        return new Path( toPortableString() + "/" + path.toPortableString() );
    }

    public Path removeLastSegments( final int count )
    {
        return new Path( this.device, this.absolute, new ArrayList<>( this.segments.subList( 0, Math.max( 0, this.segments.size() - count ) ) ) );
    }

    public Path removeFirstSegments( final int count )
    {
        return new Path( null, false, new ArrayList<>( this.segments.subList( Math.min( count, this.segments.size() ), this.segments.size() ) ) );
    }

    public Path removeFileExtension()
    {
        final String ext = getFileExtension();
        if( ext == null )
        {
            return this;
        }
        final List<String> s = new ArrayList<>( this.segments );
        final String last = s.remove( s.size() - 1 );
        s.add( last.substring( 0, last.length() - ext.length() - 1 ) );
        return new Path( this.device, this.absolute, s );
    }

    public Path addFileExtension( final String extension )
    {
        final List<String> s = new ArrayList<>( this.segments );
        final String last = s.remove( s.size() - 1 );
        s.add( last + "." + extension );
        return new Path( this.device, this.absolute, s );
    }

    public boolean isPrefixOf( final Path other )
    {
        if( this.segments.size() > other.segments.size() )
        {
            return false;
        }
        return other.segments.subList( 0, this.segments.size() ).equals( this.segments );
    }

    public Path makeRelativeTo( final Path base )
    {
        int common = 0;
        while( common < base.segments.size() && common < this.segments.size() && base.segments.get( common ).equals( this.segments.get( common ) ) )
        {
            common++;
        }
        final List<String> s = new ArrayList<>();
        for( int i = common; i < base.segments.size(); i++ )
        {
            s.add( ".." );
        }
        s.addAll( this.segments.subList( common, this.segments.size() ) );
        return new Path( null, false, s );
    }

    public Path makeAbsolute()
    {
        return new Path( this.device, true, this.segments );
    }

    public Path makeRelative()
    {
        return new Path( null, false, this.segments );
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

    public int compareTo( final Path other )
    {
        return toPortableString().compareTo( other.toPortableString() );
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
