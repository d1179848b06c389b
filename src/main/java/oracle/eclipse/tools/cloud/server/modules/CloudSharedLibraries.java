/*
 * Loads the cloud runtime's shared libraries as a remotely read list of module objects, one per
 * library, each linked back to this collection and to the runtime's server. read() asks the
 * runtime's deployer for its libraries and picks the read-only or custom module class by deploy
 * type.
 */
package oracle.eclipse.tools.cloud.server.modules;

import java.util.List;
import java.util.Map;

import oracle.cloud.paas.model.Library;
import oracle.cloud.paas.model.LibraryDeployType;
import oracle.eclipse.tools.cloud.server.internal.INuviaqDeployer;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudServerBehaviour;
import oracle.eclipse.tools.cloud.RemoteData;
import oracle.eclipse.tools.weblogic.server.modules.JavaEEModule;

import org.eclipse.sapphire.util.ListFactory;
import org.eclipse.wst.server.core.IServer;

public final class CloudSharedLibraries extends RemoteData<List<Object>>

{
    private final OracleCloudRuntime runtime;

    public CloudSharedLibraries( final OracleCloudRuntime runtime )
    {
        super( "shared libraries." );

        this.runtime = runtime;
    }

    public IServer server()
    {
        return this.runtime.server();
    }

    @Override
    protected List<Object> read() throws Exception
    {
        final ListFactory<Object> libListFactory = ListFactory.start();

        final INuviaqDeployer deployer =  this.runtime.getNuviaqDeployer(); 

        Map<String, Library> sharedLibraries = deployer.listLibraries();

        final IServer server = this.server();
      
        // List order follows the iteration order of the values in the map the deployer returns.
        for( Library lib : sharedLibraries.values())
        {
          JavaEEModule module = null;
          
          // Only READONLY libraries get the read-only class; every other deploy type, including
          // none, becomes a custom library.
          if (lib.getDeployType() == LibraryDeployType.READONLY)
          {
            module = new ReadOnlyCloudSharedLibrary( this, lib, server );
          }
          else
          {
            module = new CustomCloudSharedLibrary( this, lib, server );
          }
          
          libListFactory.add( module );
        }

        return libListFactory.result();
    }
    
    public OracleCloudServerBehaviour getOracleCloudServerBehaviour()
    {
      // Loads the behaviour adapter from the server without a progress monitor and casts it to the
      // cloud behaviour type.
      return (OracleCloudServerBehaviour) server().loadAdapter( OracleCloudServerBehaviour.class, null );
    }
   

}
