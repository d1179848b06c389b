/* Stand-in for Sapphire's Element: the behaviour every model element has, next to the properties of its interface. */
package org.eclipse.sapphire;

import org.eclipse.sapphire.modeling.Status;

/**
 * Declares only part of Sapphire's Element interface, so code that calls other Element methods
 * will not compile against this stub.
 */
public interface Element
{
    ElementType type();

    Resource resource();

    Property parent();

    Element root();

    <T> T nearest( Class<T> type );

    void copy( Element source );

    Property property( String path );

    Value<?> property( ValueProperty property );

    ElementList<?> property( ListProperty property );

    Property property( PropertyDef property );

    java.util.List<Property> properties();

    boolean attach( Listener listener );

    boolean attach( Listener listener, String path );

    boolean detach( Listener listener );

    boolean detach( Listener listener, String path );

    void refresh();

    Status validation();

    boolean empty();

    void clear();

    void initialize();

    <A> A adapt( Class<A> adapterType );

    boolean disposed();

    void dispose();
}
