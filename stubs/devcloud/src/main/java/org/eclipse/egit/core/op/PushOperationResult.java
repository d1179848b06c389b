/* Stand-in for EGit's org.eclipse.egit.core.op.PushOperationResult: per remote URI, whether it was reached and what failed. */
package org.eclipse.egit.core.op;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.transport.URIish;

public class PushOperationResult
{
    private final Map<URIish, String> errors = new LinkedHashMap<URIish, String>();
    private final Map<URIish, Boolean> connected = new LinkedHashMap<URIish, Boolean>();

    /**
     * Keeps only the reached flag and message per URI; no PushResult is stored, unlike EGit's.
     */
    void add( URIish uri, boolean reached, String errorMessage )
    {
        connected.put( uri, reached );
        errors.put( uri, errorMessage );
    }

    public Set<URIish> getURIs()
    {
        return connected.keySet();
    }

    public String getErrorMessage( URIish uri )
    {
        return errors.get( uri );
    }

    public boolean isSuccessfulConnectionForAnyURI()
    {
        return connected.containsValue( Boolean.TRUE );
    }
}
