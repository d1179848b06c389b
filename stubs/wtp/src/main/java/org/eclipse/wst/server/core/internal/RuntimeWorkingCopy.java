/* Stand-in for WTP's org.eclipse.wst.server.core.internal.RuntimeWorkingCopy: an editable copy of a
   runtime (or a new one); save puts it into the registry and the workspace metadata. */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;

public class RuntimeWorkingCopy extends Runtime implements IRuntimeWorkingCopy {

    private final Runtime original;

    public RuntimeWorkingCopy( final Runtime runtime ) {
        this.original = runtime;
        this.map = runtime.copyMap();
    }

    RuntimeWorkingCopy( final String id, final IRuntimeType type ) {
        super( id, type );
        this.original = null;
    }

    @Override
    public IRuntimeWorkingCopy createWorkingCopy() {
        return this;
    }

    public IRuntime getOriginal() {
        return this.original;
    }

    public void setName( final String name ) {
        setAttribute( PROP_NAME, name );
    }

    public void setLocation( final IPath path ) {
        setAttribute( PROP_LOCATION, path == null ? null : path.toPortableString() );
    }

    public void setAttribute( final String name, final String value ) {
        setAttributeValue( name, value );
    }

    @Override
    public void delete() throws CoreException {
        if( this.original != null ) {
            this.original.delete();
        }
    }

    public IRuntime save( final boolean force, final IProgressMonitor monitor ) throws CoreException {
        // The force flag and the monitor are ignored here, so this save always goes through; in
        // WTP a save with force false fails with a CoreException when the original runtime was
        // changed after this working copy was made.
        return ResourceManager.getInstance().saveRuntime( this, this.original );
    }

    @Override
    public String toString() {
        return "RuntimeWorkingCopy[" + getId() + ", " + getName() + "]";
    }
}
