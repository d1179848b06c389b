/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.ProjectFacetsManager: facets by id, the
   faceted view of a project, and the listeners of faceted project changes (declared in the extension
   point org.eclipse.wst.common.project.facet.core.listeners). */
package org.eclipse.wst.common.project.facet.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;
import org.eclipse.wst.common.project.facet.core.internal.ProjectFacet;

public final class ProjectFacetsManager {

    private static final Map<String, ProjectFacet> FACETS = new HashMap<>();
    private static final Map<String, FacetedProject> PROJECTS = new HashMap<>();
    private static final List<Object[]> LISTENERS = new CopyOnWriteArrayList<>();
    private static boolean declaredListenersRead;

    private ProjectFacetsManager() {
    }

    public static synchronized IProjectFacet getProjectFacet( final String id ) {
        // Any id makes a new facet here, while WTP's getProjectFacet throws
        // IllegalArgumentException for an id that no plug-in declares.
        return FACETS.computeIfAbsent( id, ProjectFacet::new );
    }

    /** Facets are defined on first use of their id here, so every id is defined. */
    public static boolean isProjectFacetDefined( final String id ) {
        return id != null && id.length() > 0;
    }

    /** The faceted view of an accessible project (with no facets when it has none yet); null otherwise. */
    public static IFacetedProject create( final IProject project ) throws CoreException {
        // Any accessible project gets a view, cached by project name, while WTP gives null for a
        // project without the faceted nature.
        if( project == null || !project.isAccessible() ) {
            return null;
        }
        synchronized( PROJECTS ) {
            FacetedProject fp = PROJECTS.get( project.getName() );
            if( fp == null ) {
                fp = new FacetedProject( project );
                PROJECTS.put( project.getName(), fp );
            }
            return fp;
        }
    }

    private static synchronized void readDeclaredListeners() {
        if( declaredListenersRead || Platform.getExtensionRegistry() == null ) {
            return;
        }
        declaredListenersRead = true;
        for( IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor( "org.eclipse.wst.common.project.facet.core.listeners" ) ) {
            try {
                final IFacetedProjectListener l = (IFacetedProjectListener) e.createExecutableExtension( "class" );
                final List<IFacetedProjectEvent.Type> types = new ArrayList<>();
                final String attr = e.getAttribute( "eventTypes" );
                if( attr != null ) {
                    for( String t : attr.split( "," ) ) {
                        types.add( IFacetedProjectEvent.Type.valueOf( t.trim() ) );
                    }
                }
                LISTENERS.add( new Object[] { l, types.isEmpty() ? null : types } );
            }
            catch( CoreException | IllegalArgumentException ex ) {
                Platform.getLog( ProjectFacetsManager.class ).error( "Reading facet listener " + e.getAttribute( "class" ), ex );
            }
        }
    }

    /** Called by faceted projects when they change. */
    @SuppressWarnings( "unchecked" )
    public static void notifyListeners( final IFacetedProject project, final IFacetedProjectEvent.Type type ) {
        // Only listeners declared in the extension point are told, and they are read once, on the
        // first notification; listeners cannot be added at run time here as they can through WTP's
        // addListener.
        readDeclaredListeners();
        final IFacetedProjectEvent event = new IFacetedProjectEvent() {

            public Type getType() {
                return type;
            }

            public IFacetedProject getProject() {
                return project;
            }
        };
        for( Object[] entry : LISTENERS ) {
            final List<IFacetedProjectEvent.Type> types = (List<IFacetedProjectEvent.Type>) entry[ 1 ];
            if( types == null || types.contains( type ) ) {
                try {
                    ( (IFacetedProjectListener) entry[ 0 ] ).handleEvent( event );
                }
                catch( RuntimeException ex ) {
                    Platform.getLog( ProjectFacetsManager.class ).error( "Facet listener failed", ex );
                }
            }
        }
    }
}
