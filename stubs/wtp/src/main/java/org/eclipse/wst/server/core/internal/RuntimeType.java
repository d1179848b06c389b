/* Stand-in for WTP's server core internals: a runtime type read from an element of the extension point
   org.eclipse.wst.server.core.runtimeTypes (attributes id, name, class; child elements
   moduleType with types and versions, comma separated, "*" for any version). */
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

public final class RuntimeType implements IRuntimeType {

    private final IConfigurationElement element;

    public RuntimeType( final IConfigurationElement element ) {
        this.element = element;
    }

    public String getId() {
        return this.element.getAttribute( "id" );
    }

    public String getName() {
        final String name = this.element.getAttribute( "name" );
        return name == null ? getId() : name;
    }

    public IModuleType[] getModuleTypes() {
        final List<IModuleType> list = new ArrayList<>();
        for( IConfigurationElement mt : this.element.getChildren( "moduleType" ) ) {
            final String versions = mt.getAttribute( "versions" ) == null ? "*" : mt.getAttribute( "versions" );
            for( String type : mt.getAttribute( "types" ).split( "," ) ) {
                for( String version : versions.split( "," ) ) {
                    list.add( new ModuleType( type.trim(), version.trim() ) );
                }
            }
        }
        return list.toArray( new IModuleType[ list.size() ] );
    }

    public boolean supports( final IModuleType type ) {
        return ServerUtil.isSupportedModule( getModuleTypes(), type );
    }

    RuntimeDelegate createDelegate() throws CoreException {
        return (RuntimeDelegate) this.element.createExecutableExtension( "class" );
    }

    public IRuntimeWorkingCopy createRuntime( final String id, final IProgressMonitor monitor ) throws CoreException {
        final RuntimeWorkingCopy wc = new RuntimeWorkingCopy( ResourceManager.newId( id == null ? getId() : id ), this );
        final RuntimeDelegate delegate = wc.getDelegate();
        if( delegate != null ) {
            delegate.setDefaults( ProgressUtil.getMonitorFor( monitor ) );
        }
        return wc;
    }

    @Override
    public String toString() {
        return "RuntimeType[" + getId() + "]";
    }
}
