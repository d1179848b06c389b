/*
 * For Eclipse server runtimes whose type id starts with "oracle.cloud", reports a single runtime
 * component of the "oracle.weblogic.adf" type, with its version read from the server's shared
 * libraries. getRuntimeComponents first checks a per-runtime cache. On a miss it asks the
 * runtime's deployer for its libraries and takes the first three dot-separated parts of the
 * implementation version of an "adf.oracle.domain.webapp" library, falling back to 11.1.1. It then
 * caches the version and builds the component through createRuntimeComponents. Other runtimes, or
 * a missing component type, get an empty list.
 */
package oracle.eclipse.tools.cloud.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.paas.model.Library;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.server.internal.INuviaqDeployer;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentType;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.internal.facets.RuntimeFacetComponentProviderDelegate;

public class ADFRuntimeComponentProviderDelegate extends RuntimeFacetComponentProviderDelegate 
{
    private static final String ADF_RT_COMPONENT_ID = "oracle.weblogic.adf"; //$NON-NLS-1$
    
    /**
     * Version per runtime, filled on the first lookup and never removed here, so later calls for
     * the same runtime reuse it. The map is synchronized so concurrent get and put calls cannot
     * corrupt it.
     */
    private Map<IRuntime, String> cached = Collections.synchronizedMap( new HashMap<IRuntime, String>() );

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public List<IRuntimeComponent> getRuntimeComponents(IRuntime runtime) 
    {
        // Only runtime types whose id has the "oracle.cloud" prefix get a component.
        if ( runtime.getRuntimeType().getId().startsWith( "oracle.cloud" ) )
        {
            final IRuntimeComponentType type = RuntimeManager.getRuntimeComponentType( ADF_RT_COMPONENT_ID );
            
            if( type != null ) 
            {
                // A cached version skips the remote library listing entirely.
                final String cachedVersion = this.cached.get( runtime );
                
                if( cachedVersion != null )
                {
                   return createRuntimeComponents( runtime, type, cachedVersion );   
                }
                
                // Default version, used when no ADF library is found on the server
                String adfVersion = null;
                adfVersion = "11.1.1";
                
                // Any exception from here through the listing, including one caused by a null
                // adapter or deployer, lands in the catch below and leaves the default version in
                // place.
                OracleCloudRuntime crt = runtime.getAdapter( OracleCloudRuntime.class );
                
                try
                {
                    INuviaqDeployer deployer = crt.getNuviaqDeployer();
                    Map<String, Library> sharedLibds = deployer.listLibraries();
                    
                    for ( Library lib : sharedLibds.values() )
                    {
                        final String libName = lib.getName();
                        
                        if ( libName.startsWith( "adf.oracle.domain.webapp" ) )
                        {
                            final String implVer = lib.getImplVersion();
                            
                            // Example: an implementation version "11.1.1.7.0" splits into five
                            // parts and gives "11.1.1". A version "12.1" has only two parts, so it
                            // is skipped and the search goes on to the next library.
                            final String[] ver = implVer.split( "\\." );
                            
                            if ( ver.length > 2 )
                            {
                                adfVersion = ver[0] + "." + ver[1] + "." + ver[2];
                                
                                break;
                            }
                        }
                    }
                }
                catch( Exception e )
                {
                   // Logged and swallowed so that a listing failure still yields a component with
                   // the default version.
                   CloudPlugin.log( e );
                }
                
                // The default is cached as well, so a failed listing is not retried for this
                // runtime.
                this.cached.put( runtime, adfVersion );
                
                return createRuntimeComponents( runtime, type, adfVersion );
            }
        }
        
        return Collections.emptyList();
    }

    /**
     * Wraps one component, built from the type's matching version and an empty property map, in a
     * one-element list.
     */
    private List<IRuntimeComponent> createRuntimeComponents(IRuntime runtime, IRuntimeComponentType type, String adfVersion) 
    {
        final List<IRuntimeComponent> ret = new ArrayList<IRuntimeComponent>( 1 );
        final IRuntimeComponentVersion rcv = type.getVersion( adfVersion );
        final Map<String,String> properties = new HashMap<String,String>();
        final IRuntimeComponent component = RuntimeManager.createRuntimeComponent( rcv, properties );
        ret.add( component );
        return ret;
    }

}
