/* Stand-in for WTP's component model: the component of a project, read from its
   .settings/org.eclipse.wst.common.component
   (<project-modules><wb-module deploy-name=".."><wb-resource deploy-path="/" source-path="/WebContent"/>
   <dependent-module handle="module:/resource/P/P" | "module:/classpath/lib/PATH" deploy-path=".." archiveName="..">
   <dependency-type>uses</dependency-type></dependent-module><property name="context-root" value=".."/></wb-module></project-modules>),
   or, without that file, the usual layout of its Java EE facet (WebContent, EarContent, ejbModule, Java
   source folders to /WEB-INF/classes or /). */
package org.eclipse.wst.common.componentcore.internal.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every constructor call parses .settings/org.eclipse.wst.common.component straight from disk with
 * a DOM parser. When that file is missing, cannot be read or has no wb-module, the stub falls back
 * to a layout taken from the project's facet. WTP instead loads the component through its EMF
 * structure model.
 */
public class VirtualComponent implements IVirtualComponent {

    public static final String COMPONENT_FILE = ".settings/org.eclipse.wst.common.component";

    private static final String[] MODULE_FACETS = { "jst.ear", "jst.web", "jst.ejb", "jst.appclient", "jst.connector", "jst.utility" };

    private final IProject project;
    private String name;
    private final List<String[]> resources = new ArrayList<>();
    private final List<IVirtualReference> references = new ArrayList<>();
    private final Properties properties = new Properties();

    public VirtualComponent( final IProject project ) {
        this.project = project;
        this.name = project.getName();
        if( !read() ) {
            defaults();
        }
    }

    public static boolean isModuleCoreProject( final IProject project ) {
        return componentFile( project ).exists() || moduleFacet( project ) != null;
    }

    /** The first of the Java EE module facets (jst.ear, jst.web, jst.ejb, jst.appclient, jst.connector, jst.utility) the project has. */
    public static String moduleFacet( final IProject project ) {
        for( String f : MODULE_FACETS ) {
            if( FacetedProjectUtilities.isProjectOfType( project, f ) ) {
                return f;
            }
        }
        return null;
    }

    private static File componentFile( final IProject project ) {
        final IPath loc = project.getLocation();
        return loc == null ? new File( "" ) : loc.append( COMPONENT_FILE ).toFile();
    }

    private boolean read() {
        final File f = componentFile( this.project );
        if( !f.exists() ) {
            return false;
        }
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( f );
            final NodeList modules = doc.getDocumentElement().getElementsByTagName( "wb-module" );
            if( modules.getLength() == 0 ) {
                return false;
            }
            final Element module = (Element) modules.item( 0 );
            if( module.getAttribute( "deploy-name" ).length() > 0 ) {
                this.name = module.getAttribute( "deploy-name" );
            }
            final NodeList children = module.getChildNodes();
            for( int i = 0; i < children.getLength(); i++ ) {
                final Node n = children.item( i );
                if( !( n instanceof Element ) ) {
                    continue;
                }
                final Element e = (Element) n;
                switch( e.getNodeName() ) {
                    case "wb-resource":
                        this.resources.add( new String[] { e.getAttribute( "deploy-path" ), e.getAttribute( "source-path" ) } );
                        break;
                    case "property":
                        this.properties.setProperty( e.getAttribute( "name" ), e.getAttribute( "value" ) );
                        break;
                    case "dependent-module":
                        addReference( e );
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
        catch( Exception e ) {
            return false;
        }
    }

    private void addReference( final Element e ) {
        final String handle = e.getAttribute( "handle" );
        final NodeList types = e.getElementsByTagName( "dependency-type" );
        final int type = types.getLength() > 0 && "consumes".equals( types.item( 0 ).getTextContent().trim() )
            ? IVirtualReference.DEPENDENCY_TYPE_CONSUMES : IVirtualReference.DEPENDENCY_TYPE_USES;
        final IPath runtimePath = new Path( e.getAttribute( "deploy-path" ).length() == 0 ? "/" : e.getAttribute( "deploy-path" ) );
        String archiveName = e.getAttribute( "archiveName" );
        final IVirtualComponent target;
        if( handle.startsWith( "module:/resource/" ) ) {
            final String projectName = new Path( handle.substring( "module:/resource/".length() ) ).segment( 0 );
            final IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject( projectName );
            target = p.isAccessible() ? new VirtualComponent( p ) : null;
            if( archiveName.length() == 0 ) {
                final String facet = p.isAccessible() ? moduleFacet( p ) : null;
                archiveName = projectName + ( "jst.web".equals( facet ) ? ".war" : "jst.ear".equals( facet ) ? ".ear" : ".jar" );
            }
        }
        else {
            final String location = handle.startsWith( "module:/classpath/" )
                ? handle.substring( "module:/classpath/".length() ) : handle.substring( handle.indexOf( ':' ) + 1 );
            target = new VirtualArchiveComponent( this.project, location );
            if( archiveName.length() == 0 ) {
                archiveName = new Path( location ).lastSegment();
            }
        }
        this.references.add( new VirtualReference( target, type, runtimePath, archiveName ) );
    }

    private void defaults() {
        final String facet = moduleFacet( this.project );
        if( "jst.web".equals( facet ) ) {
            this.resources.add( new String[] { "/", firstExisting( "/WebContent", "/src/main/webapp", "/WebContent" ) } );
            for( String src : projectSourceFolders() ) {
                this.resources.add( new String[] { "/WEB-INF/classes", src } );
            }
            this.properties.setProperty( "context-root", this.project.getName() );
        }
        else if( "jst.ear".equals( facet ) ) {
            this.resources.add( new String[] { "/", firstExisting( "/EarContent", "/src/main/application", "/EarContent" ) } );
        }
        else if( "jst.ejb".equals( facet ) && this.project.getFolder( "ejbModule" ).exists() ) {
            this.resources.add( new String[] { "/", "/ejbModule" } );
        }
        else {
            for( String src : projectSourceFolders() ) {
                this.resources.add( new String[] { "/", src } );
            }
        }
    }

    private String firstExisting( final String... paths ) {
        for( int i = 0; i < paths.length - 1; i++ ) {
            if( this.project.getFolder( paths[ i ] ).exists() ) {
                return paths[ i ];
            }
        }
        return paths[ paths.length - 1 ];
    }

    /** The source folders below the project's root, as project paths such as "/src". */
    private List<String> projectSourceFolders() {
        final List<String> list = new ArrayList<>();
        for( IPath src : sourceFolders( this.project ) ) {
            if( src.segmentCount() > 1 ) {
                list.add( "/" + src.removeFirstSegments( 1 ).toString() );
            }
        }
        return list;
    }

    /** The workspace paths of a Java project's source folders; none for other projects. */
    public static List<IPath> sourceFolders( final IProject project ) {
        final List<IPath> list = new ArrayList<>();
        try {
            if( project.hasNature( JavaCore.NATURE_ID ) ) {
                for( IClasspathEntry e : JavaCore.create( project ).getRawClasspath() ) {
                    if( e.getEntryKind() == IClasspathEntry.CPE_SOURCE ) {
                        list.add( e.getPath() );
                    }
                }
            }
        }
        catch( CoreException e ) {
            // not a Java project
        }
        return list;
    }

    public String getName() {
        return this.name;
    }

    public IProject getProject() {
        return this.project;
    }

    public boolean isBinary() {
        return false;
    }

    public IVirtualReference[] getReferences() {
        return this.references.toArray( new IVirtualReference[ this.references.size() ] );
    }

    public Properties getMetaProperties() {
        return this.properties;
    }

    /** The project folders that make up the root of the deployed module ("/" deploy path first). */
    public List<IContainer> getRootFolders() {
        final List<IContainer> list = new ArrayList<>();
        for( String[] r : this.resources ) {
            if( "/".equals( r[ 0 ] ) ) {
                list.add( container( r[ 1 ] ) );
            }
        }
        return list;
    }

    /** Each resource mapping as { deploy path, project folder }. */
    public List<Object[]> getResourceMappings() {
        final List<Object[]> list = new ArrayList<>();
        for( String[] r : this.resources ) {
            list.add( new Object[] { new Path( r[ 0 ] ), container( r[ 1 ] ) } );
        }
        return list;
    }

    private IContainer container( final String sourcePath ) {
        if( sourcePath.length() == 0 || "/".equals( sourcePath ) ) {
            return this.project;
        }
        return this.project.getFolder( sourcePath );
    }

    /** The file of the deployed module at a path such as WEB-INF/web.xml, in the first root folder holding it. */
    public IFile findFile( final IPath deployPath ) {
        IFile first = null;
        for( IContainer c : getRootFolders() ) {
            final IFile f = c.getFile( deployPath.makeRelative() );
            if( first == null ) {
                first = f;
            }
            if( f.exists() || f.getLocation() != null && f.getLocation().toFile().exists() ) {
                return f;
            }
        }
        if( first == null ) {
            first = this.project.getFile( deployPath.makeRelative() );
        }
        return first;
    }

    @Override
    public boolean equals( final Object obj ) {
        return obj instanceof VirtualComponent && ( (VirtualComponent) obj ).project.equals( this.project );
    }

    @Override
    public int hashCode() {
        return this.project.hashCode();
    }

    @Override
    public String toString() {
        return "VirtualComponent[" + this.project.getName() + "]";
    }

}
