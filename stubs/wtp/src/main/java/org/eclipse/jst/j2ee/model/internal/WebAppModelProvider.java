/* Stand-in for JST's descriptor model of a web project: WEB-INF/web.xml read into a WebApp (its
   login-config elements); modify runs the change and writes new login-config elements into the file
   (creating a Java EE web.xml when there is none) through the workspace. */
package org.eclipse.jst.j2ee.model.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jst.j2ee.model.IModelProvider;
import org.eclipse.jst.javaee.web.LoginConfig;
import org.eclipse.jst.javaee.web.WebApp;
import org.eclipse.jst.javaee.web.internal.WebFactoryImpl.LoginConfigImpl;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebAppModelProvider implements IModelProvider {

    private static final String NS = "http://java.sun.com/xml/ns/javaee";

    private final IProject project;
    private Document doc;
    private WebAppImpl webApp;

    public WebAppModelProvider( final IProject project ) {
        this.project = project;
    }

    private IFile file( final IPath modelPath ) {
        return new VirtualComponent( this.project ).findFile( modelPath == null ? new Path( "WEB-INF/web.xml" ) : modelPath );
    }

    public synchronized Object getModelObject() {
        if( this.webApp == null ) {
            load( file( null ) );
        }
        return this.webApp;
    }

    private void load( final IFile file ) {
        try {
            final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware( true );
            if( file.getLocation() != null && file.getLocation().toFile().exists() ) {
                try( InputStream in = new java.io.FileInputStream( file.getLocation().toFile() ) ) {
                    this.doc = f.newDocumentBuilder().parse( in );
                }
            }
            else {
                this.doc = f.newDocumentBuilder().newDocument();
                final Element root = this.doc.createElementNS( NS, "web-app" );
                root.setAttribute( "version", "2.5" );
                this.doc.appendChild( root );
            }
            this.webApp = new WebAppImpl();
            final NodeList list = this.doc.getDocumentElement().getChildNodes();
            for( int i = 0; i < list.getLength(); i++ ) {
                final Node n = list.item( i );
                if( n instanceof Element && "login-config".equals( localName( n ) ) ) {
                    this.webApp.loginConfigs.add( new LoginConfigImpl( (Element) n ) );
                }
            }
        }
        catch( Exception e ) {
            throw new IllegalStateException( "Reading " + file.getFullPath(), e );
        }
    }

    private static String localName( final Node n ) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /**
     * Only login-config entries that the runnable added reach the file: entries that have no
     * element yet each become a new element under the root, and the file is not written when there
     * are none. Any other change to the model is not saved, unlike JST, whose model providers save
     * the whole changed descriptor.
     */
    public synchronized void modify( final Runnable runnable, final IPath modelPath ) {
        final IFile file = file( modelPath );
        load( file );
        runnable.run();
        final Element root = this.doc.getDocumentElement();
        final String ns = root.getNamespaceURI();
        boolean changed = false;
        for( LoginConfig lc : this.webApp.loginConfigs ) {
            final LoginConfigImpl impl = (LoginConfigImpl) lc;
            if( impl.element == null ) {
                impl.element = this.doc.createElementNS( ns, prefixed( root, "login-config" ) );
                root.appendChild( impl.element );
                changed = true;
            }
        }
        if( changed ) {
            save( file );
        }
    }

    private static String prefixed( final Element root, final String name ) {
        return root.getPrefix() == null ? name : root.getPrefix() + ":" + name;
    }

    private void save( final IFile file ) {
        try {
            final Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty( OutputKeys.INDENT, "yes" );
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform( new DOMSource( this.doc ), new StreamResult( out ) );
            final ByteArrayInputStream in = new ByteArrayInputStream( out.toByteArray() );
            if( file.exists() ) {
                file.setContents( in, IResource.FORCE | IResource.KEEP_HISTORY, null );
            }
            else {
                mkdirs( file.getParent() );
                file.create( in, true, null );
            }
        }
        catch( Exception e ) {
            Platform.getLog( WebAppModelProvider.class ).error( "Writing " + file.getFullPath(), e );
        }
    }

    private static void mkdirs( final IContainer c ) throws org.eclipse.core.runtime.CoreException {
        if( c instanceof IFolder && !c.exists() ) {
            mkdirs( c.getParent() );
            ( (IFolder) c ).create( true, true, null );
        }
    }

    private static final class WebAppImpl implements WebApp {

        final List<LoginConfig> loginConfigs = new ArrayList<>();

        public List<LoginConfig> getLoginConfigs() {
            return this.loginConfigs;
        }
    }
}
