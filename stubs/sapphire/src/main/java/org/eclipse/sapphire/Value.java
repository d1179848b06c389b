/* Stand-in for Sapphire's Value: the text of a value property (from its binding, a default or a derivation) and its typed content. */
package org.eclipse.sapphire;

import java.util.Objects;
import java.util.Set;

import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.NumericRange;
import org.eclipse.sapphire.modeling.annotations.Required;

public final class Value<T> extends Property
{
    private String lastText;
    private boolean known;

    Value( final ElementImpl owner, final ValueProperty def )
    {
        super( owner, def );
    }

    /**
     * The class token for a value of the given content type, as services pass it to context().
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    public static <X> Class<Value<X>> of( final Class<X> type )
    {
        return (Class) Value.class;
    }

    private DerivedValueService derived()
    {
        return service( DerivedValueService.class );
    }

    String raw()
    {
        final DerivedValueService d = derived();
        final String text;
        if( d != null )
        {
            text = d.value();
        }
        else
        {
            final PropertyBinding b = this.owner.binding( this );
            text = b instanceof ValuePropertyBinding ? ( (ValuePropertyBinding) b ).read() : null;
        }
        return ( text == null || text.length() == 0 ) ? null : text;
    }

    public String getDefaultText()
    {
        final DefaultValueService s = service( DefaultValueService.class );
        if( s != null )
        {
            final String v = s.value();
            return ( v == null || v.length() == 0 ) ? null : v;
        }
        final DefaultValue dv = this.def.getAnnotation( DefaultValue.class );
        if( dv != null )
        {
            final String text = dv.text();
            if( text.contains( "${" ) )
            {
                final Object v = Expr.evaluate( text, this.owner );
                return v == null ? null : Expr.text( v );
            }
            return text;
        }
        return null;
    }

    @SuppressWarnings( "unchecked" )
    public T getDefaultContent()
    {
        return (T) convert( getDefaultText() );
    }

    public String text()
    {
        return text( true );
    }

    public String text( final boolean useDefault )
    {
        final String raw = raw();
        final String text = ( raw == null && useDefault ) ? getDefaultText() : raw;
        if( useDefault && ! this.known )
        {
            this.lastText = text;
            this.known = true;
        }
        return text;
    }

    /**
     * Values are followed (for content events) from the first time they are read or listened to;
     * values nobody has looked at are not recomputed on refresh.
     */
    void baseline()
    {
        if( ! this.known )
        {
            text();
        }
    }

    @Override
    public boolean attach( final Listener listener )
    {
        baseline();
        return super.attach( listener );
    }

    public T content()
    {
        return content( true );
    }

    @SuppressWarnings( "unchecked" )
    public T content( final boolean useDefault )
    {
        return (T) convert( text( useDefault ) );
    }

    private Object convert( final String text )
    {
        if( text == null )
        {
            return null;
        }
        return MasterConversionService.fromText( text, this.def.getTypeClass(), this.def );
    }

    /**
     * Writes the value (text or typed content, converted to text) through the binding.
     */
    public void write( final Object value )
    {
        baseline();
        final String text = value == null ? null : MasterConversionService.toText( value, this.def );
        final PropertyBinding b = this.owner.binding( this );
        if( b instanceof ValuePropertyBinding )
        {
            ( (ValuePropertyBinding) b ).write( text == null || text.length() == 0 ? null : text );
        }
        this.owner.refreshAfterWrite();
    }

    @Override
    public boolean empty()
    {
        return text( false ) == null;
    }

    @Override
    public void clear()
    {
        write( null );
    }

    @Override
    void copy( final Property source )
    {
        final String t = ( (Value<?>) source ).text( false );
        final PropertyBinding b = this.owner.binding( this );
        if( b instanceof ValuePropertyBinding && derived() == null )
        {
            ( (ValuePropertyBinding) b ).write( t );
        }
    }

    @Override
    public void refresh()
    {
        if( ! this.known )
        {
            return;
        }
        final String text = text();
        final boolean changed = ! Objects.equals( text, this.lastText );
        this.lastText = text;
        this.known = true;
        if( changed )
        {
            broadcast( new PropertyContentEvent( this ) );
            for( org.eclipse.sapphire.services.Service s : this.services )
            {
                if( s instanceof org.eclipse.sapphire.services.ValidationService )
                {
                    ( (org.eclipse.sapphire.services.ValidationService) s ).refresh();
                }
            }
        }
        super.refresh();
    }

    @Override
    Status validateContent()
    {
        // This stub checks required, conversion, numeric range, length, rule, uniqueness and
        // possible values in turn, and reports only the first failure. Sapphire runs each check as
        // its own validation service and combines all their results into one status.
        final String text = text();
        final String label = this.def.getLabel();
        if( text == null )
        {
            if( this.def.hasAnnotation( Required.class ) )
            {
                return Status.createErrorStatus( capitalize( label ) + " must be specified" );
            }
            return Status.createOkStatus();
        }
        final Object content = convert( text );
        if( content == null )
        {
            return Status.createErrorStatus( "\"" + text + "\" is not a valid " + label );
        }
        final NumericRange range = this.def.getAnnotation( NumericRange.class );
        if( range != null && content instanceof Number )
        {
            final double d = ( (Number) content ).doubleValue();
            if( range.min().length() > 0 && d < Double.parseDouble( range.min() ) )
            {
                return Status.createErrorStatus( capitalize( label ) + " must be at least " + range.min() );
            }
            if( range.max().length() > 0 && d > Double.parseDouble( range.max() ) )
            {
                return Status.createErrorStatus( capitalize( label ) + " must be at most " + range.max() );
            }
        }
        final Length length = this.def.getAnnotation( Length.class );
        if( length != null && ( text.length() < length.min() || text.length() > length.max() ) )
        {
            return Status.createErrorStatus( capitalize( label ) + " must have between " + length.min() + " and " + length.max() + " characters" );
        }
        final Validation rule = this.def.getAnnotation( Validation.class );
        if( rule != null && ! Expr.truth( Expr.evaluate( rule.rule(), this.owner ) ) )
        {
            return Status.createErrorStatus( rule.message() );
        }
        if( this.def.hasAnnotation( Unique.class ) && this.owner.parent() instanceof ElementList )
        {
            for( Element sibling : (ElementList<?>) this.owner.parent() )
            {
                if( sibling != this.owner.proxy() && text.equals( sibling.property( (ValueProperty) this.def ).text() ) )
                {
                    return Status.createErrorStatus( "Unique " + label + " required. Another occurrence of \"" + text + "\" was found" );
                }
            }
        }
        final PossibleValues pv = this.def.getAnnotation( PossibleValues.class );
        final PossibleValuesService pvs = service( PossibleValuesService.class );
        if( pv != null || pvs != null )
        {
            final Set<String> values = pvs != null ? pvs.values() : PossibleValuesService.fromAnnotation( pv, this.owner );
            final Status.Severity severity = pv != null ? pv.invalidValueSeverity() : pvs.getInvalidValueSeverity( text );
            if( ! values.isEmpty() && ! values.contains( text ) && severity != Status.Severity.OK )
            {
                return Status.createStatus( severity, "\"" + text + "\" is not among possible values" );
            }
        }
        return Status.createOkStatus();
    }

    private static String capitalize( final String s )
    {
        return s.isEmpty() ? s : Character.toUpperCase( s.charAt( 0 ) ) + s.substring( 1 );
    }

    @Override
    public boolean equals( final Object obj )
    {
        return this == obj;
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode( this );
    }

    @Override
    public String toString()
    {
        final String text = text();
        return text == null ? "" : text;
    }
}
