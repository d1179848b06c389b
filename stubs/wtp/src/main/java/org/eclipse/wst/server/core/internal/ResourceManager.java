/* Stand-in for WTP's org.eclipse.wst.server.core.internal.ResourceManager: the registry of runtime and
   server types (from the extension points runtimeTypes and serverTypes) and of the runtimes and servers
   of the workspace, kept in runtimes.xml and servers.xml under the workspace metadata
   (.metadata/.plugins/org.eclipse.wst.server.core). Tells lifecycle listeners of changes and marks
   modules for republish when their projects change. */
package org.eclipse.wst.server.core.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeLifecycleListener;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerLifecycleListener;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.ServerCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ResourceManager implements IResourceChangeListener {

    private static ResourceManager instance;

    private final Map<String, RuntimeType> runtimeTypes = new LinkedHashMap<>();
    private final Map<String, ServerType> serverTypes = new LinkedHashMap<>();
    private final List<Runtime> runtimes = new CopyOnWriteArrayList<>();
    private final List<Server> servers = new CopyOnWriteArrayList<>();
    private final List<IRuntimeLifecycleListener> runtimeListeners = new CopyOnWriteArrayList<>();
    private final List<IServerLifecycleListener> serverListeners = new CopyOnWriteArrayList<>();

    public static synchronized ResourceManager getInstance() {
        if( instance == null ) {
            instance = new ResourceManager();
            instance.load();
            ResourcesPlugin.getWorkspace().addResourceChangeListener( instance, IResourceChangeEvent.POST_CHANGE );
        }
        return instance;
    }

    /** The folder of the workspace metadata that holds the registry files. */
    public static IPath getStateLocation() {
        return Platform.getStateLocation( Platform.getBundle( ServerCore.PLUGIN_ID ) );
    }

    /** The base itself when no runtime or server has it as id, else the base with a number. */
    static String newId( final String base ) {
        String id = base;
        int i = 1;
        while( ServerCore.findRuntime( id ) != null || ServerCore.findServer( id ) != null ) {
            id = base + "-" + ( i++ );
        }
        return id;
    }

    // ---- types

    private synchronized void readTypes() {
        if( Platform.getExtensionRegistry() == null ) {
            return;
        }
        for( IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor( ServerCore.PLUGIN_ID + ".runtimeTypes" ) ) {
            final String id = e.getAttribute( "id" );
            if( id != null && !this.runtimeTypes.containsKey( id ) ) {
                this.runtimeTypes.put( id, new RuntimeType( e ) );
            }
        }
        for( IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor( ServerCore.PLUGIN_ID + ".serverTypes" ) ) {
            final String id = e.getAttribute( "id" );
            if( id != null && !this.serverTypes.containsKey( id ) ) {
                this.serverTypes.put( id, new ServerType( e ) );
            }
        }
    }

    public synchronized IRuntimeType findRuntimeType( final String id ) {
        if( !this.runtimeTypes.containsKey( id ) ) {
            readTypes();
        }
        return this.runtimeTypes.get( id );
    }

    public synchronized IServerType findServerType( final String id ) {
        if( !this.serverTypes.containsKey( id ) ) {
            readTypes();
        }
        return this.serverTypes.get( id );
    }

    // ---- runtimes

    public IRuntime[] getRuntimes() {
        return this.runtimes.toArray( new IRuntime[ 0 ] );
    }

    public IRuntime getRuntime( final String id ) {
        for( Runtime r : this.runtimes ) {
            if( r.getId().equals( id ) ) {
                return r;
            }
        }
        return null;
    }

    IRuntime saveRuntime( final RuntimeWorkingCopy wc, final Runtime original ) {
        final Runtime r;
        final boolean added = original == null || !this.runtimes.contains( original );
        if( original == null ) {
            r = new Runtime();
        }
        else {
            r = original;
            r.disposeDelegate();
        }
        r.setInternal( wc );
        if( added ) {
            this.runtimes.add( r );
        }
        saveRuntimes();
        for( IRuntimeLifecycleListener l : this.runtimeListeners ) {
            try {
                if( added ) {
                    l.runtimeAdded( r );
                }
                else {
                    l.runtimeChanged( r );
                }
            }
            catch( RuntimeException e ) {
                Platform.getLog( ResourceManager.class ).error( "Runtime listener failed", e );
            }
        }
        return r;
    }

    void removeRuntime( final Runtime r ) {
        if( !this.runtimes.remove( r ) ) {
            return;
        }
        r.disposeDelegate();
        saveRuntimes();
        for( IRuntimeLifecycleListener l : this.runtimeListeners ) {
            try {
                l.runtimeRemoved( r );
            }
            catch( RuntimeException e ) {
                Platform.getLog( ResourceManager.class ).error( "Runtime listener failed", e );
            }
        }
    }

    // ---- servers

    public IServer[] getServers() {
        return this.servers.toArray( new IServer[ 0 ] );
    }

    public IServer getServer( final String id ) {
        for( Server s : this.servers ) {
            if( s.getId().equals( id ) ) {
                return s;
            }
        }
        return null;
    }

    IServer saveServer( final ServerWorkingCopy wc, final Server original ) {
        final Server s;
        final boolean added = original == null || !this.servers.contains( original );
        final List<IModule> before;
        if( original == null ) {
            s = new Server();
            before = new ArrayList<>();
        }
        else {
            s = original;
            before = new ArrayList<>( original.getModuleList() );
            s.disposeDelegate();
        }
        s.setInternal( wc );
        boolean modulesChanged = !before.equals( s.getModuleList() );
        for( IModule m : s.getModuleList() ) {
            if( !before.contains( m ) ) {
                s.setModulePublishState( new IModule[] { m }, IServer.PUBLISH_STATE_FULL );
            }
        }
        if( modulesChanged ) {
            s.setServerPublishState( IServer.PUBLISH_STATE_INCREMENTAL );
        }
        if( added ) {
            this.servers.add( s );
        }
        saveServers();
        for( IServerLifecycleListener l : this.serverListeners ) {
            try {
                if( added ) {
                    l.serverAdded( s );
                }
                else {
                    l.serverChanged( s );
                }
            }
            catch( RuntimeException e ) {
                Platform.getLog( ResourceManager.class ).error( "Server listener failed", e );
            }
        }
        return s;
    }

    void removeServer( final Server s ) {
        if( !this.servers.remove( s ) ) {
            return;
        }
        s.disposeBehaviour();
        s.disposeDelegate();
        saveServers();
        for( IServerLifecycleListener l : this.serverListeners ) {
            try {
                l.serverRemoved( s );
            }
            catch( RuntimeException e ) {
                Platform.getLog( ResourceManager.class ).error( "Server listener failed", e );
            }
        }
    }

    // ---- listeners

    public void addRuntimeLifecycleListener( final IRuntimeLifecycleListener listener ) {
        this.runtimeListeners.add( listener );
    }

    public void addServerLifecycleListener( final IServerLifecycleListener listener ) {
        this.serverListeners.add( listener );
    }

    // ---- module changes

    public void resourceChanged( final IResourceChangeEvent event ) {
        final IResourceDelta delta = event.getDelta();
        if( delta == null || this.servers.isEmpty() ) {
            return;
        }
        final Set<IProject> changed = new HashSet<>();
        for( IResourceDelta pd : delta.getAffectedChildren() ) {
            if( hasContentChange( pd ) ) {
                changed.add( (IProject) pd.getResource() );
            }
        }
        if( changed.isEmpty() ) {
            return;
        }
        for( Server s : this.servers ) {
            boolean any = false;
            for( IModule[] path : s.getAllModules() ) {
                final IModule last = path[ path.length - 1 ];
                if( last.getProject() != null && changed.contains( last.getProject() ) && s.getModuleList().contains( path[ 0 ] ) ) {
                    if( s.getModulePublishState( path ) == IServer.PUBLISH_STATE_NONE ) {
                        s.setModulePublishState( path, IServer.PUBLISH_STATE_INCREMENTAL );
                    }
                    any = true;
                }
            }
            if( any && s.getServerPublishState() == IServer.PUBLISH_STATE_NONE ) {
                s.setServerPublishState( IServer.PUBLISH_STATE_INCREMENTAL );
            }
        }
    }

    private static boolean hasContentChange( final IResourceDelta delta ) {
        if( delta.getResource().getType() == IResource.FILE ) {
            return delta.getKind() != IResourceDelta.CHANGED || ( delta.getFlags() & ( IResourceDelta.CONTENT | IResourceDelta.REPLACED ) ) != 0;
        }
        if( delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.REMOVED ) {
            return delta.getResource().getType() != IResource.PROJECT;
        }
        for( IResourceDelta child : delta.getAffectedChildren() ) {
            if( hasContentChange( child ) ) {
                return true;
            }
        }
        return false;
    }

    // ---- persistence

    private void load() {
        try {
            final File rf = getStateLocation().append( "runtimes.xml" ).toFile();
            if( rf.exists() ) {
                final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( rf );
                final NodeList list = doc.getDocumentElement().getElementsByTagName( "runtime" );
                for( int i = 0; i < list.getLength(); i++ ) {
                    final Runtime r = new Runtime();
                    r.readAttributes( (Element) list.item( i ) );
                    this.runtimes.add( r );
                }
            }
            final File sf = getStateLocation().append( "servers.xml" ).toFile();
            if( sf.exists() ) {
                final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( sf );
                final NodeList list = doc.getDocumentElement().getElementsByTagName( "server" );
                for( int i = 0; i < list.getLength(); i++ ) {
                    final Element e = (Element) list.item( i );
                    final Server s = new Server();
                    s.readAttributes( e );
                    final NodeList mods = e.getElementsByTagName( "module" );
                    for( int j = 0; j < mods.getLength(); j++ ) {
                        s.modules.add( ModuleFactory.fromEntry( ( (Element) mods.item( j ) ).getAttribute( "entry" ) ) );
                    }
                    final NodeList pubs = e.getElementsByTagName( "published" );
                    for( int j = 0; j < pubs.getLength(); j++ ) {
                        final String entry = ( (Element) pubs.item( j ) ).getAttribute( "entry" );
                        final IModule m = ModuleFactory.fromEntry( entry );
                        s.published.put( entry, m );
                        s.setModulePublishState( new IModule[] { m }, IServer.PUBLISH_STATE_NONE );
                    }
                    for( IModule m : s.modules ) {
                        if( !s.isPublished( m ) ) {
                            s.setModulePublishState( new IModule[] { m }, IServer.PUBLISH_STATE_FULL );
                        }
                    }
                    this.servers.add( s );
                }
            }
        }
        catch( Exception e ) {
            Platform.getLog( ResourceManager.class ).error( "Reading the server registry", e );
        }
    }

    synchronized void saveRuntimes() {
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = doc.createElement( "runtimes" );
            doc.appendChild( root );
            for( Runtime r : this.runtimes ) {
                final Element e = doc.createElement( "runtime" );
                r.writeAttributes( doc, e );
                root.appendChild( e );
            }
            write( doc, getStateLocation().append( "runtimes.xml" ).toFile() );
        }
        catch( Exception e ) {
            Platform.getLog( ResourceManager.class ).error( "Saving runtimes", e );
        }
    }

    synchronized void saveServers() {
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = doc.createElement( "servers" );
            doc.appendChild( root );
            for( Server s : this.servers ) {
                final Element e = doc.createElement( "server" );
                s.writeAttributes( doc, e );
                for( IModule m : s.getModuleList() ) {
                    final Element me = doc.createElement( "module" );
                    me.setAttribute( "entry", ModuleFactory.toEntry( m ) );
                    e.appendChild( me );
                }
                synchronized( s.published ) {
                    for( String entry : s.published.keySet() ) {
                        final Element pe = doc.createElement( "published" );
                        pe.setAttribute( "entry", entry );
                        e.appendChild( pe );
                    }
                }
                root.appendChild( e );
            }
            write( doc, getStateLocation().append( "servers.xml" ).toFile() );
        }
        catch( Exception e ) {
            Platform.getLog( ResourceManager.class ).error( "Saving servers", e );
        }
    }

    private static void write( final Document doc, final File file ) throws Exception {
        file.getParentFile().mkdirs();
        final Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty( OutputKeys.INDENT, "yes" );
        t.transform( new DOMSource( doc ), new StreamResult( file ) );
    }
}
