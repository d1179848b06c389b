/*
 * Module class that CloudSharedLibraries uses for libraries with the READONLY deploy type; it adds
 * no behaviour.
 */
package oracle.eclipse.tools.cloud.server.modules;

import oracle.cloud.paas.model.Library;

import org.eclipse.wst.server.core.IServer;

public class ReadOnlyCloudSharedLibrary extends CloudSharedLibrary
{
  public ReadOnlyCloudSharedLibrary( CloudSharedLibraries libraries, Library lib, IServer server )
  {
    super(libraries, lib, server);
  }
}
