/* Stand-in for JST's org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable: the deployable of a
   Java EE project: its context root (the component's context-root property, else the project name) and
   the project folders that make up the module's root. */
package org.eclipse.jst.j2ee.internal.deployables;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;

public class J2EEFlexProjDeployable {

    private final IProject project;

    public J2EEFlexProjDeployable( final IProject project ) {
        this.project = project;
    }

    public IProject getProject() {
        return this.project;
    }

    public String getContextRoot() {
        final String root = new VirtualComponent( this.project ).getMetaProperties().getProperty( "context-root" );
        return root == null || root.length() == 0 ? this.project.getName() : root;
    }

    public IContainer[] getResourceFolders() {
        final List<IContainer> list = new VirtualComponent( this.project ).getRootFolders();
        return list.toArray( new IContainer[ list.size() ] );
    }
}
