/* Stand-in for WTP's org.eclipse.wst.server.core.model.RuntimeDelegate: the base of a runtime type's
   class; sees its runtime (or working copy) and its attributes. */
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.internal.RuntimeWorkingCopy;

public abstract class RuntimeDelegate {

    private IRuntime runtime;
    private RuntimeWorkingCopy runtimeWC;

    /** Called by the registry when the delegate is made for a runtime or a working copy. */
    public final void initialize( final IRuntime newRuntime ) {
        this.runtime = newRuntime;
        this.runtimeWC = newRuntime instanceof RuntimeWorkingCopy ? (RuntimeWorkingCopy) newRuntime : null;
        initialize();
    }

    protected void initialize() {
    }

    public final IRuntime getRuntime() {
        return this.runtime;
    }

    public final IRuntimeWorkingCopy getRuntimeWorkingCopy() {
        return this.runtimeWC;
    }

    public void setDefaults( final IProgressMonitor monitor ) {
    }

    public IStatus validate() {
        if( this.runtime.getName() == null || this.runtime.getName().trim().length() == 0 ) {
            return new Status( IStatus.ERROR, ServerCore.PLUGIN_ID, "Enter a name for the runtime." );
        }
        return Status.OK_STATUS;
    }

    public void dispose() {
    }

    protected final String getAttribute( final String id, final String defaultValue ) {
        return this.runtime.getAttribute( id, defaultValue );
    }

    protected final void setAttribute( final String id, final String value ) {
        this.runtimeWC.setAttribute( id, value );
    }
}
