/* Stand-in for JST's org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable: the deployable of a
   Java EE project: its context root (that of WEB-INF/weblogic.xml, else the component's context-root property,
   else the project name) and the project folders that make up the module's root. */
package org.eclipse.jst.j2ee.internal.deployables;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.w3c.dom.NodeList;

public class J2EEFlexProjDeployable {

    private final IProject project;

    public J2EEFlexProjDeployable( final IProject project ) {
        this.project = project;
    }

    public IProject getProject() {
        return this.project;
    }

    public String getContextRoot() {
        final VirtualComponent component = new VirtualComponent( this.project );
        String root = component.getMetaProperties().getProperty( "context-root" );
        try {
            // as the WebLogic tools keep it in the IDE: the context root of WEB-INF/weblogic.xml, when it names one
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware( true );
            final NodeList wl = factory.newDocumentBuilder().parse( component.findFile( new Path( "WEB-INF/weblogic.xml" ) ).getLocation().toFile() ).getElementsByTagNameNS( "*", "context-root" );
            root = wl.getLength() > 0 ? wl.item( 0 ).getTextContent().trim() : root;
        }
        catch( Exception e ) {
            // no readable weblogic.xml
        }
        return root == null || root.length() == 0 ? this.project.getName() : root;
    }

    public IContainer[] getResourceFolders() {
        final List<IContainer> list = new VirtualComponent( this.project ).getRootFolders();
        return list.toArray( new IContainer[ list.size() ] );
    }
}
