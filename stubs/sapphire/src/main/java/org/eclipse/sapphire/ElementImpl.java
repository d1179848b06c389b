/* Part of the Sapphire stand-in: the state behind one element proxy (properties, listeners, resource) and the dispatch of the interface's methods. */
package org.eclipse.sapphire;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.DelegateImplementation;
import org.eclipse.sapphire.services.Service;

/**
 * Elements here are JDK dynamic proxies whose calls are dispatched through this handler, whereas
 * Sapphire builds an implementation class for each element type.
 */
final class ElementImpl implements InvocationHandler, Element
{
    private static final Map<ElementType,Map<Method,Object>> DISPATCH = new ConcurrentHashMap<>();
    private static final Object TO_IMPL = new Object();

    private final ElementType type;
    private final Property parent;
    private final Resource resource;
    private Element proxy;
    private final Map<PropertyDef,Property> properties = new LinkedHashMap<>();
    private final ListenerContext listeners = new ListenerContext();
    private final List<Object[]> pathListeners = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private boolean disposed;
    private int refreshing;

    ElementImpl( final ElementType type, final Property parent, final Resource resource )
    {
        this.type = type;
        this.parent = parent;
        this.resource = resource;
    }

    void init( final Element proxy )
    {
        this.proxy = proxy;
        this.resource.init( proxy );
        for( PropertyDef def : this.type.properties() )
        {
            final Property p;
            if( def instanceof ValueProperty )
            {
                p = new Value<Object>( this, (ValueProperty) def );
            }
            else if( def instanceof ListProperty )
            {
                p = new ElementList<Element>( this, (ListProperty) def );
            }
            else if( def instanceof ElementProperty )
            {
                p = new ElementHandle<Element>( this, (ElementProperty) def );
            }
            else
            {
                p = new Transient<Object>( this, (TransientProperty) def );
            }
            this.properties.put( def, p );
        }
        for( Property p : this.properties.values() )
        {
            p.initServices();
        }
        for( org.eclipse.sapphire.modeling.annotations.Service s : typeServiceAnnotations( this.type.getModelElementClass() ) )
        {
            final Service service = (Service) PropertyDef.create( s );
            this.services.add( service );
            service.initService( proxy, null, null );
        }
    }

    private static List<org.eclipse.sapphire.modeling.annotations.Service> typeServiceAnnotations( final Class<?> cl )
    {
        final List<org.eclipse.sapphire.modeling.annotations.Service> result = new ArrayList<>();
        for( Class<?> s : cl.getInterfaces() )
        {
            result.addAll( typeServiceAnnotations( s ) );
        }
        final org.eclipse.sapphire.modeling.annotations.Service s = cl.getAnnotation( org.eclipse.sapphire.modeling.annotations.Service.class );
        if( s != null )
        {
            result.add( s );
        }
        final org.eclipse.sapphire.modeling.annotations.Services ss = cl.getAnnotation( org.eclipse.sapphire.modeling.annotations.Services.class );
        if( ss != null )
        {
            Collections.addAll( result, ss.value() );
        }
        return result;
    }

    Element proxy()
    {
        return this.proxy;
    }

    PropertyBinding binding( final Property property )
    {
        return this.resource.binding( property );
    }

    /**
     * After a write anywhere in this element, the other properties of the element and its
     * ancestors re-read their values (defaults) and send events for changes.
     */
    void refreshAfterWrite()
    {
        final ElementImpl root = rootImpl();
        if( root.refreshing > 0 )
        {
            return;
        }
        root.refreshing++;
        try
        {
            root.refreshShallowTree();
        }
        finally
        {
            root.refreshing--;
        }
    }

    private ElementImpl rootImpl()
    {
        ElementImpl e = this;
        while( e.parent != null )
        {
            e = e.parent.owner;
        }
        return e;
    }

    private void refreshShallowTree()
    {
        if( this.disposed )
        {
            return;
        }
        for( Property p : this.properties.values() )
        {
            if( p instanceof ElementList )
            {
                if( p.def.hasAnnotation( org.eclipse.sapphire.modeling.annotations.DependsOn.class ) )
                {
                    p.refresh();
                }
                else
                {
                    super_refresh_list( (ElementList<?>) p );
                }
            }
            else if( p instanceof ElementHandle )
            {
                final Element child = ( (ElementHandle<?>) p ).content( false );
                if( child != null )
                {
                    impl( child ).refreshShallowTree();
                }
                p.refresh();
            }
            else
            {
                p.refresh();
            }
        }
    }

    private static void super_refresh_list( final ElementList<?> list )
    {
        for( Element e : list )
        {
            impl( e ).refreshShallowTree();
        }
    }

    static ElementImpl impl( final Element e )
    {
        return (ElementImpl) java.lang.reflect.Proxy.getInvocationHandler( e );
    }

    void propertyEvent( final PropertyEvent event, final String path )
    {
        this.listeners.broadcast( event );
        for( Object[] pl : new ArrayList<>( this.pathListeners ) )
        {
            if( ( (String) pl[ 0 ] ).equalsIgnoreCase( path ) )
            {
                ( (Listener) pl[ 1 ] ).handle( event );
            }
        }
        if( this.parent != null )
        {
            this.parent.owner.propertyEvent( event, this.parent.name() + "/" + path );
        }
    }

    // --- InvocationHandler

    public Object invoke( final Object proxy, final Method method, final Object[] args ) throws Throwable
    {
        final Map<Method,Object> dispatch = DISPATCH.computeIfAbsent( this.type, t -> new ConcurrentHashMap<>() );
        Object target = dispatch.get( method );
        if( target == null )
        {
            target = resolve( method );
            dispatch.put( method, target );
        }
        final Object[] a = args == null ? new Object[ 0 ] : args;
        try
        {
            if( target == TO_IMPL )
            {
                return method.invoke( this, a );
            }
            if( target instanceof Method )
            {
                final Object[] full = new Object[ a.length + 1 ];
                full[ 0 ] = proxy;
                System.arraycopy( a, 0, full, 1, a.length );
                return ( (Method) target ).invoke( null, full );
            }
        }
        catch( InvocationTargetException e )
        {
            throw e.getCause();
        }
        if( target instanceof String )
        {
            final String s = (String) target;
            final Property p = property( s.substring( 1 ) );
            if( p == null )
            {
                throw new UnsupportedOperationException( method.toString() );
            }
            if( s.charAt( 0 ) == 'g' )
            {
                if( p instanceof ElementHandle && p.def instanceof ImpliedElementProperty )
                {
                    return ( (ElementHandle<?>) p ).content( true );
                }
                return p;
            }
            if( p instanceof Value )
            {
                ( (Value<?>) p ).write( a[ 0 ] );
            }
            else if( p instanceof Transient )
            {
                ( (Transient<?>) p ).write( a[ 0 ] );
            }
            else if( p instanceof ElementHandle )
            {
                final Element src = (Element) a[ 0 ];
                if( src == null )
                {
                    p.clear();
                }
                else
                {
                    ( (ElementHandle<?>) p ).content( true, src.type() ).copy( src );
                }
            }
            return null;
        }
        if( method.isDefault() )
        {
            return InvocationHandler.invokeDefault( proxy, method, args );
        }
        throw new UnsupportedOperationException( method.toString() );
    }

    private Object resolve( final Method method )
    {
        if( method.getDeclaringClass() == Object.class )
        {
            return TO_IMPL;
        }
        final Method delegate = findDelegate( method );
        if( delegate != null )
        {
            return delegate;
        }
        if( method.getDeclaringClass() == Element.class )
        {
            return TO_IMPL;
        }
        final String n = method.getName();
        final int count = method.getParameterCount();
        if( count == 0 && n.startsWith( "get" ) && n.length() > 3 )
        {
            return "g" + n.substring( 3 );
        }
        if( count == 0 && n.startsWith( "is" ) && n.length() > 2 )
        {
            return "g" + n.substring( 2 );
        }
        if( count == 1 && n.startsWith( "set" ) && n.length() > 3 )
        {
            return "s" + n.substring( 3 );
        }
        if( count == 0 && this.type.property( n ) != null )
        {
            return "g" + n;
        }
        return Boolean.FALSE;
    }

    private Method findDelegate( final Method method )
    {
        final DelegateImplementation d = findDelegateAnnotation( this.type.getModelElementClass(), method );
        if( d == null )
        {
            return null;
        }
        final Class<?>[] params = method.getParameterTypes();
        for( Method m : d.value().getDeclaredMethods() )
        {
            if( m.getName().equals( method.getName() ) && Modifier.isStatic( m.getModifiers() ) && m.getParameterCount() == params.length + 1 )
            {
                final Class<?>[] mp = m.getParameterTypes();
                boolean match = mp[ 0 ].isAssignableFrom( this.type.getModelElementClass() );
                for( int i = 0; match && i < params.length; i++ )
                {
                    match = mp[ i + 1 ].isAssignableFrom( params[ i ] ) || params[ i ].isAssignableFrom( mp[ i + 1 ] );
                }
                if( match )
                {
                    m.setAccessible( true );
                    return m;
                }
            }
        }
        throw new IllegalStateException( "No static " + method.getName() + " in " + d.value().getName() );
    }

    private static DelegateImplementation findDelegateAnnotation( final Class<?> cl, final Method method )
    {
        try
        {
            final Method m = cl.getDeclaredMethod( method.getName(), method.getParameterTypes() );
            final DelegateImplementation d = m.getAnnotation( DelegateImplementation.class );
            if( d != null )
            {
                return d;
            }
        }
        catch( NoSuchMethodException e )
        {
            // look in the super interfaces
        }
        for( Class<?> s : cl.getInterfaces() )
        {
            final DelegateImplementation d = findDelegateAnnotation( s, method );
            if( d != null )
            {
                return d;
            }
        }
        return null;
    }

    // --- Element

    public ElementType type()
    {
        return this.type;
    }

    public Resource resource()
    {
        return this.resource;
    }

    public Property parent()
    {
        return this.parent;
    }

    public Element root()
    {
        return rootImpl().proxy;
    }

    public <T> T nearest( final Class<T> type )
    {
        for( ElementImpl e = this; e != null; e = e.parent == null ? null : e.parent.owner )
        {
            if( type.isInstance( e.proxy ) )
            {
                return type.cast( e.proxy );
            }
        }
        return null;
    }

    public void copy( final Element source )
    {
        final ElementImpl s = impl( source );
        for( Property p : this.properties.values() )
        {
            final Property sp = s.property( p.name() );
            if( sp != null && sp.getClass() == p.getClass() )
            {
                p.copy( sp );
            }
        }
        refreshAfterWrite();
    }

    public Property property( final String path )
    {
        String p = path;
        if( p.startsWith( "/" ) )
        {
            return impl( root() ).property( p.substring( 1 ) );
        }
        if( p.startsWith( "../" ) )
        {
            return this.parent == null ? null : this.parent.owner.property( p.substring( 3 ) );
        }
        final int slash = p.indexOf( '/' );
        if( slash >= 0 )
        {
            final Property first = property( p.substring( 0, slash ) );
            if( first instanceof ElementHandle )
            {
                final Element child = ( (ElementHandle<?>) first ).content( false );
                return child == null ? null : child.property( p.substring( slash + 1 ) );
            }
            return null;
        }
        final PropertyDef def = this.type.property( p );
        return def == null ? null : this.properties.get( def );
    }

    public Value<?> property( final ValueProperty property )
    {
        return (Value<?>) property( (PropertyDef) property );
    }

    public ElementList<?> property( final ListProperty property )
    {
        return (ElementList<?>) property( (PropertyDef) property );
    }

    public Property property( final PropertyDef property )
    {
        final Property p = this.properties.get( property );
        return p != null ? p : property( property.name() );
    }

    public List<Property> properties()
    {
        return Collections.unmodifiableList( new ArrayList<>( this.properties.values() ) );
    }

    public boolean attach( final Listener listener )
    {
        for( Property p : this.properties.values() )
        {
            if( p instanceof Value )
            {
                ( (Value<?>) p ).baseline();
            }
        }
        return this.listeners.attach( listener );
    }

    public boolean attach( final Listener listener, final String path )
    {
        final Property p = property( path );
        if( p instanceof Value )
        {
            ( (Value<?>) p ).baseline();
        }
        this.pathListeners.add( new Object[] { path, listener } );
        return true;
    }

    public boolean detach( final Listener listener )
    {
        return this.listeners.detach( listener );
    }

    public boolean detach( final Listener listener, final String path )
    {
        // The path argument is ignored in this stub: every registration of the listener is
        // removed, whatever its path, unlike Sapphire, which detaches it only from the given path.
        return this.pathListeners.removeIf( pl -> pl[ 1 ] == listener );
    }

    public void refresh()
    {
        for( Property p : this.properties.values() )
        {
            p.refresh();
        }
    }

    public Status validation()
    {
        Status status = Status.createOkStatus();
        for( Property p : this.properties.values() )
        {
            status = Property.worse( status, p.validation() );
        }
        return status;
    }

    public boolean empty()
    {
        for( Property p : this.properties.values() )
        {
            if( ! p.empty() )
            {
                return false;
            }
        }
        return true;
    }

    public void clear()
    {
        for( Property p : this.properties.values() )
        {
            p.clear();
        }
    }

    /**
     * Does nothing in this stub, unlike Sapphire, where it initializes the element's properties.
     */
    public void initialize()
    {
    }

    public <A> A adapt( final Class<A> adapterType )
    {
        if( adapterType.isInstance( this.proxy ) )
        {
            return adapterType.cast( this.proxy );
        }
        final A a = this.resource.adapt( adapterType );
        if( a != null )
        {
            return a;
        }
        return this.parent == null ? null : this.parent.element().adapt( adapterType );
    }

    public boolean disposed()
    {
        return this.disposed;
    }

    public void dispose()
    {
        if( ! this.disposed )
        {
            this.disposed = true;
            for( Property p : this.properties.values() )
            {
                p.dispose();
            }
            for( Service s : this.services )
            {
                s.dispose();
            }
            if( this.parent == null )
            {
                this.resource.dispose();
            }
        }
    }

    @Override
    public boolean equals( final Object obj )
    {
        return obj == this.proxy;
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode( this.proxy );
    }

    @Override
    public String toString()
    {
        return this.type.getSimpleName() + "@" + Integer.toHexString( hashCode() );
    }
}
