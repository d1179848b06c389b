/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.internal.FacetedProject: a project's installed
   facets and targeted runtimes, read from and written to the project's
   .settings/org.eclipse.wst.common.project.facet.core.xml
   (<faceted-project><runtime name=".."/><secondary-runtime name=".."/><installed facet=".." version=".."/></faceted-project>). */
package org.eclipse.wst.common.project.facet.core.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FacetedProject implements IFacetedProject {

    public static final String METADATA_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

    private final IProject project;
    private final Map<String, String> facets = new LinkedHashMap<>();
    private final List<String> runtimes = new ArrayList<>();
    private long stamp = -2;

    public FacetedProject( final IProject project ) {
        this.project = project;
    }

    public IProject getProject() {
        return this.project;
    }

    private IFile file() {
        return this.project.getFile( METADATA_FILE );
    }

    /** Reads the metadata file again when it changed since last read. */
    private synchronized void refresh() {
        final IFile f = file();
        final java.io.File disk = f.getLocation() == null ? null : f.getLocation().toFile();
        final long current = disk != null && disk.exists() ? disk.lastModified() + disk.length() : -1;
        if( current == this.stamp ) {
            return;
        }
        this.stamp = current;
        this.facets.clear();
        this.runtimes.clear();
        if( current == -1 ) {
            return;
        }
        try( InputStream in = new java.io.FileInputStream( disk ) ) {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in );
            final NodeList list = doc.getDocumentElement().getChildNodes();
            for( int i = 0; i < list.getLength(); i++ ) {
                final Node n = list.item( i );
                if( !( n instanceof Element ) ) {
                    continue;
                }
                final Element e = (Element) n;
                if( "installed".equals( e.getNodeName() ) ) {
                    this.facets.put( e.getAttribute( "facet" ), e.getAttribute( "version" ) );
                }
                else if( "runtime".equals( e.getNodeName() ) ) {
                    this.runtimes.add( 0, e.getAttribute( "name" ) );
                }
                else if( "secondary-runtime".equals( e.getNodeName() ) ) {
                    this.runtimes.add( e.getAttribute( "name" ) );
                }
            }
        }
        catch( Exception e ) {
            // unreadable metadata is read as no facets
        }
    }

    private synchronized void save( final IProgressMonitor monitor ) throws CoreException {
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = doc.createElement( "faceted-project" );
            doc.appendChild( root );
            for( int i = 0; i < this.runtimes.size(); i++ ) {
                final Element r = doc.createElement( i == 0 ? "runtime" : "secondary-runtime" );
                r.setAttribute( "name", this.runtimes.get( i ) );
                root.appendChild( r );
            }
            for( Map.Entry<String, String> e : this.facets.entrySet() ) {
                final Element f = doc.createElement( "installed" );
                f.setAttribute( "facet", e.getKey() );
                f.setAttribute( "version", e.getValue() );
                root.appendChild( f );
            }
            final Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty( OutputKeys.INDENT, "yes" );
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform( new DOMSource( doc ), new StreamResult( out ) );
            final IFolder settings = this.project.getFolder( ".settings" );
            if( !settings.exists() ) {
                settings.create( true, true, monitor );
            }
            final IFile f = file();
            if( f.exists() ) {
                f.setContents( new ByteArrayInputStream( out.toByteArray() ), IResource.FORCE, monitor );
            }
            else {
                f.create( new ByteArrayInputStream( out.toByteArray() ), true, monitor );
            }
            this.stamp = -2;
        }
        catch( CoreException e ) {
            throw e;
        }
        catch( Exception e ) {
            throw new CoreException( new Status( IStatus.ERROR, "org.eclipse.wst.common.project.facet.core", "Saving facets of " + this.project.getName(), e ) );
        }
    }

    public synchronized boolean hasProjectFacet( final IProjectFacet facet ) {
        refresh();
        return facet != null && this.facets.containsKey( facet.getId() );
    }

    public synchronized IProjectFacetVersion getProjectFacetVersion( final IProjectFacet facet ) {
        refresh();
        final String version = this.facets.get( facet.getId() );
        return version == null ? null : facet.getVersion( version );
    }

    /**
     * Only records the facet and its version: config is ignored, and unlike WTP no install
     * delegate runs, no facet constraints are checked and no pre-install event is sent.
     */
    public void installProjectFacet( final IProjectFacetVersion fv, final Object config, final IProgressMonitor monitor ) throws CoreException {
        synchronized( this ) {
            refresh();
            this.facets.put( fv.getProjectFacet().getId(), fv.getVersionString() );
            save( monitor );
        }
        ProjectFacetsManager.notifyListeners( this, IFacetedProjectEvent.Type.POST_INSTALL );
        ProjectFacetsManager.notifyListeners( this, IFacetedProjectEvent.Type.PROJECT_MODIFIED );
    }

    public synchronized Set<IRuntime> getTargetedRuntimes() {
        refresh();
        final Set<IRuntime> set = new LinkedHashSet<>();
        for( String name : this.runtimes ) {
            final IRuntime r = RuntimeManager.getRuntime( name );
            if( r != null ) {
                set.add( r );
            }
        }
        return set;
    }

    public synchronized IRuntime getPrimaryRuntime() {
        refresh();
        return this.runtimes.isEmpty() ? null : RuntimeManager.getRuntime( this.runtimes.get( 0 ) );
    }

    private void setTargetedRuntimes( final Set<IRuntime> targets, final IProgressMonitor monitor ) throws CoreException {
        synchronized( this ) {
            refresh();
            final String primary = this.runtimes.isEmpty() ? null : this.runtimes.get( 0 );
            this.runtimes.clear();
            for( IRuntime r : targets ) {
                if( r.getName().equals( primary ) ) {
                    this.runtimes.add( 0, r.getName() );
                }
                else {
                    this.runtimes.add( r.getName() );
                }
            }
            save( monitor );
        }
        ProjectFacetsManager.notifyListeners( this, IFacetedProjectEvent.Type.TARGETED_RUNTIMES_CHANGED );
        ProjectFacetsManager.notifyListeners( this, IFacetedProjectEvent.Type.PROJECT_MODIFIED );
    }

    public void addTargetedRuntime( final IRuntime runtime, final IProgressMonitor monitor ) throws CoreException {
        final Set<IRuntime> set = getTargetedRuntimes();
        set.add( runtime );
        setTargetedRuntimes( set, monitor );
    }

    public void removeTargetedRuntime( final IRuntime runtime, final IProgressMonitor monitor ) throws CoreException {
        final Set<IRuntime> set = getTargetedRuntimes();
        set.remove( runtime );
        setTargetedRuntimes( set, monitor );
    }

    @Override
    public String toString() {
        return "FacetedProject[" + this.project.getName() + "]";
    }
}
