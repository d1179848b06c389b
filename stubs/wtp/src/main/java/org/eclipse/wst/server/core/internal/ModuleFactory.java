/* Stand-in for WTP's module factories: makes the module of a workspace project from its Java EE facet
   (VirtualComponent.moduleFacet), one object per project and type. */
package org.eclipse.wst.server.core.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;
import org.eclipse.wst.server.core.IModule;

public final class ModuleFactory {

    private static final Map<String, Module> MODULES = new HashMap<>();

    private ModuleFactory() {
    }

    public static synchronized IModule getModule( final IProject project ) {
        if( project == null || !project.isAccessible() ) {
            return null;
        }
        final String type = VirtualComponent.moduleFacet( project );
        if( type == null ) {
            return null;
        }
        final IProjectFacetVersion fv = FacetedProjectUtilities.getProjectFacetVersion( project, type );
        final ModuleType mt = new ModuleType( type, fv.getVersionString() );
        final String key = project.getName();
        Module m = MODULES.get( key );
        if( m == null || !m.getModuleType().equals( mt ) || m.getProject() != project ) {
            m = new Module( project.getName(), project.getName(), mt, project );
            MODULES.put( key, m );
        }
        return m;
    }

    static String toEntry( final IModule module ) {
        final String version = module.getModuleType() == null ? "" : module.getModuleType().getVersion();
        final String type = module.getModuleType() == null ? "" : module.getModuleType().getId();
        return module.getId() + "|" + type + "|" + ( version == null ? "" : version ) + "|" + module.getName();
    }

    static IModule fromEntry( final String entry ) {
        final String[] parts = entry.split( "\\|", -1 );
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( parts[ 0 ] );
        final IModule m = getModule( project );
        if( m != null && m.getModuleType().getId().equals( parts[ 1 ] ) ) {
            return m;
        }
        return new DeletedModule( parts[ 0 ], parts.length > 3 ? parts[ 3 ] : parts[ 0 ],
            new ModuleType( parts[ 1 ], parts[ 2 ].length() == 0 ? null : parts[ 2 ] ) );
    }
}
