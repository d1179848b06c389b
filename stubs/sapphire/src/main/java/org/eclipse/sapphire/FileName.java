/* Stand-in for Sapphire's FileName: a file name that contains no path separators. */
package org.eclipse.sapphire;

public final class FileName
{
    private final String full;

    public FileName( final String full )
    {
        if( ! valid( full ) )
        {
            throw new IllegalArgumentException( full );
        }
        this.full = full;
    }

    public static boolean valid( final String name )
    {
        if( name == null || name.trim().length() == 0 )
        {
            return false;
        }
        for( char c : name.toCharArray() )
        {
            if( c == '/' || c == '\\' || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|' || c < 32 )
            {
                return false;
            }
        }
        return true;
    }

    public String full()
    {
        return this.full;
    }

    @Override
    public boolean equals( final Object obj )
    {
        return obj instanceof FileName && ( (FileName) obj ).full.equals( this.full );
    }

    @Override
    public int hashCode()
    {
        return this.full.hashCode();
    }

    @Override
    public String toString()
    {
        return this.full;
    }
}
