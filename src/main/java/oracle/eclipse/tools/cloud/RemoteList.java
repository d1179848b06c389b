package oracle.eclipse.tools.cloud;

import java.util.List;

/**
 * Remote data whose content is a list; normalize merges each freshly read list with the current one.
 */
public abstract class RemoteList<T> extends RemoteData<List<T>>
{
    public RemoteList( final String label,
                       final Serializer<List<T>> serializer,
                       final BackgroundFetcher backgroundFetcher )
    {
        super( label, serializer, backgroundFetcher );
    }
}
