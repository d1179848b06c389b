/* Stand-in for Sapphire's MapFactory: builds an unmodifiable, insertion-ordered map step by step. */
package org.eclipse.sapphire.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory<K,V>
{
    private final Map<K,V> map = new LinkedHashMap<>();

    private MapFactory()
    {
    }

    public static <K,V> MapFactory<K,V> start()
    {
        return new MapFactory<K,V>();
    }

    public MapFactory<K,V> add( final K key, final V value )
    {
        this.map.put( key, value );
        return this;
    }

    public Map<K,V> result()
    {
        return Collections.unmodifiableMap( new LinkedHashMap<K,V>( this.map ) );
    }
}
