/*
 * Links cloud database services to Data Tools Platform connection profiles, which are named from
 * identity domain and service name. Deactivation clears the service's activation flag and cached
 * database, optionally deletes the profile, wipes the stored schema filter and password, saves the
 * config and tears down any SSH tunnel. cleanupDTPConnections runs that deactivation for every
 * database service of a cloud connection.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.List;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudSshTunnel;
import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;

public class DBaasDTPUtils {

  /**
   * Identity domain, underscore, service name: domain "dom1" and service "db1" give "dom1_db1".
   * DBaasOracleDatabase looks profiles up under the same name, so both sides depend on this
   * format.
   */
  public static String getDTPConnectionProfileName(DBaasServiceDesc dbSvc) {
      //construct connection profile name
      String identityDomain = dbSvc.connection().profile().getIdentityDomain().content();
      String profileName = identityDomain + "_" + dbSvc.getName();
      return profileName;
  }

  /**
   * Default deactivation also deletes the connection profile.
   */
  public static void deactivateDBaaS(DBaasServiceDesc dbSvc) {
      deactivateDBaaS(dbSvc, true);
  }

  public static void deactivateDBaaS(DBaasServiceDesc dbSvc, boolean deleteProfile) {
      dbSvc.setActivated(false);
      dbSvc.getOracleDatabase().clear();

    //delete dtp connection profile if requested
      String profileName = getDTPConnectionProfileName(dbSvc);
      IConnectionProfile dbProfile = ProfileManager.getInstance().getProfileByName(profileName);
      IDBaasInstanceConfig dbCfg = dbSvc.getDbaasConfig();
      // Config cleanup and tunnel cleanup are in separate try blocks, so a failure while saving
      // the config is logged and the tunnel is still shut down.
      try {
          if (dbProfile != null) {
              if (deleteProfile) {
                  ProfileManager.getInstance().deleteProfile(dbProfile);
              }
          }
          dbCfg.getSchemaFilter().clear();
          // With the password cleared, a later DBaasOracleDatabase.read fails its empty-password
          // check until a password is stored again.
          dbCfg.getPassword().clear();
          OracleCloudTools.saveDbaasConfig(dbCfg);
          dbCfg.resource().save();
      } catch (Exception ex) {
          CloudPlugin.log(ex);
      }
      try {
          //clean up tunnels
          OracleCloudSshTunnel sshTunnel = OracleCloudSshTunnel.Factory.getConnection(dbCfg);
          if (sshTunnel != null) {
              if (sshTunnel.isConnected()) {
                  sshTunnel.disconnect();
              }
              // The tunnel is removed from the factory even when it was already disconnected, so
              // the next read builds a new one.
              OracleCloudSshTunnel.Factory.clearConnection(dbCfg);
          }
      } catch (Exception ex) {
          CloudPlugin.log(ex);
      }
  }

  public static void cleanupDTPConnections(CloudConnection connection) {
      // Nothing is done when the service list is not available.
      if (!connection.services().available()) {
          return;
      }
      try {
          // Non-database services are skipped; an exception escaping one deactivation ends the
          // loop and is logged, leaving later services untouched.
          for (Object svc : (List<?>)connection.services().content()) {
              if (svc instanceof DBaasServiceDesc) {
                  DBaasDTPUtils.deactivateDBaaS((DBaasServiceDesc)svc);
              }
          }
      } catch ( Exception ex ) {
          CloudPlugin.log(ex);
      }
  }
}
