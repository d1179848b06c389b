/* Part of the Sapphire stand-in: evaluates "${ ... }" expressions of @DefaultValue, @Enablement and @Validation against an element (property names, quoted and numeric literals, ==, !=, <, <=, >, >=, &&, ||, !, parentheses). */
package org.eclipse.sapphire;

final class Expr
{
    private final String s;
    private final ElementImpl element;
    private int pos;

    private Expr( final String s, final ElementImpl element )
    {
        this.s = s;
        this.element = element;
    }

    /**
     * Only a trimmed text that is entirely one "${ ... }" is evaluated here, and anything else
     * comes back unchanged; Sapphire's expression language also parses arithmetic operators, the
     * conditional operator and function calls, none of which this stub accepts.
     */
    static Object evaluate( final String text, final ElementImpl element )
    {
        String t = text.trim();
        if( t.startsWith( "${" ) && t.endsWith( "}" ) )
        {
            t = t.substring( 2, t.length() - 1 );
        }
        else
        {
            return text;
        }
        final Expr e = new Expr( t, element );
        final Object v = e.or();
        e.skip();
        if( e.pos < e.s.length() )
        {
            throw new IllegalArgumentException( "Cannot parse expression: " + text );
        }
        return v;
    }

    static boolean truth( final Object v )
    {
        if( v instanceof Boolean )
        {
            return (Boolean) v;
        }
        return v != null && "true".equalsIgnoreCase( text( v ) );
    }

    static String text( final Object v )
    {
        if( v instanceof Double )
        {
            final double d = (Double) v;
            if( d == Math.rint( d ) && ! Double.isInfinite( d ) )
            {
                return Long.toString( (long) d );
            }
        }
        return v == null ? null : v.toString();
    }

    private void skip()
    {
        while( this.pos < this.s.length() && Character.isWhitespace( this.s.charAt( this.pos ) ) )
        {
            this.pos++;
        }
    }

    private boolean eat( final String token )
    {
        skip();
        if( this.s.startsWith( token, this.pos ) )
        {
            this.pos += token.length();
            return true;
        }
        return false;
    }

    private Object or()
    {
        Object left = and();
        while( eat( "||" ) )
        {
            final Object right = and();
            left = truth( left ) || truth( right );
        }
        return left;
    }

    private Object and()
    {
        Object left = comparison();
        while( eat( "&&" ) )
        {
            final Object right = comparison();
            left = truth( left ) && truth( right );
        }
        return left;
    }

    private Object comparison()
    {
        final Object left = unary();
        for( String op : new String[] { "==", "!=", "<=", ">=", "<", ">" } )
        {
            if( eat( op ) )
            {
                final Object right = unary();
                return compare( op, left, right );
            }
        }
        return left;
    }

    private static Object compare( final String op, final Object left, final Object right )
    {
        final Double a = number( left );
        final Double b = number( right );
        final int c;
        if( a != null && b != null )
        {
            c = Double.compare( a, b );
        }
        else if( op.equals( "==" ) || op.equals( "!=" ) )
        {
            final String x = text( left );
            final String y = text( right );
            final boolean eq = x == null ? y == null : x.equals( y );
            return op.equals( "==" ) == eq;
        }
        else
        {
            if( left == null || right == null )
            {
                return false;
            }
            c = text( left ).compareTo( text( right ) );
        }
        switch( op )
        {
            case "==": return c == 0;
            case "!=": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            default: return c >= 0;
        }
    }

    private static Double number( final Object v )
    {
        if( v instanceof Number )
        {
            return ( (Number) v ).doubleValue();
        }
        if( v instanceof String )
        {
            try
            {
                return Double.parseDouble( ( (String) v ).trim() );
            }
            catch( NumberFormatException e )
            {
                return null;
            }
        }
        return null;
    }

    private Object unary()
    {
        if( eat( "!" ) )
        {
            return ! truth( unary() );
        }
        return primary();
    }

    private Object primary()
    {
        skip();
        if( eat( "(" ) )
        {
            final Object v = or();
            if( ! eat( ")" ) )
            {
                throw new IllegalArgumentException( "Missing ) in " + this.s );
            }
            return v;
        }
        final char c = this.s.charAt( this.pos );
        if( c == '\'' || c == '"' )
        {
            final int end = this.s.indexOf( c, this.pos + 1 );
            final String v = this.s.substring( this.pos + 1, end );
            this.pos = end + 1;
            return v;
        }
        final int start = this.pos;
        if( Character.isDigit( c ) || c == '-' )
        {
            this.pos++;
            while( this.pos < this.s.length() && ( Character.isDigit( this.s.charAt( this.pos ) ) || this.s.charAt( this.pos ) == '.' ) )
            {
                this.pos++;
            }
            return Double.parseDouble( this.s.substring( start, this.pos ) );
        }
        while( this.pos < this.s.length() && ( Character.isLetterOrDigit( this.s.charAt( this.pos ) ) || "_/.".indexOf( this.s.charAt( this.pos ) ) >= 0 ) )
        {
            this.pos++;
        }
        final String name = this.s.substring( start, this.pos );
        if( name.isEmpty() )
        {
            throw new IllegalArgumentException( "Cannot parse expression: " + this.s );
        }
        switch( name )
        {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
            default:
        }
        final Property p = this.element.property( name );
        if( p instanceof Value )
        {
            return ( (Value<?>) p ).text();
        }
        if( p instanceof Transient )
        {
            return ( (Transient<?>) p ).content();
        }
        if( p instanceof ElementList )
        {
            return (double) ( (ElementList<?>) p ).size();
        }
        return null;
    }
}
