/*
 * Makes sure an SSH tunnel is up when the database credentials enable SSH. It obtains a tunnel
 * from OracleCloudSshTunnel.Factory for these credentials and the local port, and connects it only
 * if it is not already connected. On a connect failure it clears the factory's connection for
 * these credentials and returns an error status that carries the exception.
 */
package oracle.eclipse.tools.cloud.db.internal;

import oracle.eclipse.tools.cloud.OracleCloudSshTunnel;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;

import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;

public class DBCredentialsMethods {
    public static Status execute( IDBaasInstanceConfig dbCredentials, ProgressMonitor monitor ) {
        if ( dbCredentials.isSshEnabled().content() ) {
            int localSshPort = dbCredentials.getLocalSshPort().content();

            OracleCloudSshTunnel sshTunnel = OracleCloudSshTunnel.Factory.createConnection( dbCredentials, localSshPort );
            if ( !sshTunnel.isConnected() ) {
                // The monitor task starts only when a connection attempt is actually made; -1
                // gives no fixed amount of work.
                monitor.beginTask( "Starting SSH tunnel", -1 );

                try {
                    sshTunnel.connect();
                }
                catch( Exception e ) {
                    // Cleared before returning, so the factory does not keep the tunnel that
                    // failed to connect for these credentials.
                    OracleCloudSshTunnel.Factory.clearConnection( dbCredentials );
                    return Status.createErrorStatus(
                            "Failed to establish ssh connection. Check the credentials and retry.", e );
                }
                finally {
                    monitor.done();
                }
            }
        }

        // Reached when SSH is disabled, the tunnel was already connected, or connect succeeded.
        return Status.createOkStatus();
    }
}
