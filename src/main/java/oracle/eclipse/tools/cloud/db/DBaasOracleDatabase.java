/*
 * Opens and caches the Data Tools catalog model of one cloud database service. read checks
 * credentials, brings up an SSH tunnel when enabled and picks a JDBC driver by version. It then
 * finds or creates the connection profile named by DBaasDTPUtils, connects it and takes the shared
 * OracleDatabase from a ConnectionInfo. Helpers for a table's columns, constraints, indexes and
 * triggers are created on first request and reused afterwards. Equality and hash code delegate to
 * the service descriptor.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.eclipse.tools.cloud.OracleCloudSshTunnel;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.util.PluginUtil;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.Table;

public class DBaasOracleDatabase extends RemoteData<OracleDatabase> {

  private DBaasServiceDesc dbService;
  private IConnectionProfile dbConnProfile;
  /**
   * Cached catalog model; it is reset only when a new profile is created, so later reads on an
   * existing profile return the same object.
   */
  private OracleDatabase oraDB;
  /**
   * Each map holds one helper per table object, filled only by the matching getter, so repeated
   * requests for a table share the same loaded data.
   */
  private Map<Table, DBaasOracleColumns> columnsMap;
  private Map<Table, DBaasOracleConstraints> constraintsMap;
  private Map<Table, DBaasOracleTriggers> triggersMap;
  private Map<Table, DBaasOracleIndexes> indexesMap;

  public DBaasOracleDatabase(DBaasServiceDesc dbService) {
      super("Cloud Database: " + dbService.getName());
      this.dbService = dbService;
      columnsMap = new HashMap<Table, DBaasOracleColumns>();
      constraintsMap = new HashMap<Table, DBaasOracleConstraints>();
      triggersMap = new HashMap<Table, DBaasOracleTriggers>();
      indexesMap = new HashMap<Table, DBaasOracleIndexes>();
  }

  public DBaasServiceDesc getDBService() {
      return dbService;
  }

  @Override
  protected OracleDatabase read() throws Exception {

      IDBaasInstanceConfig cfg = dbService.getDbaasConfig();

      // Both credential checks run before any tunnel or profile work, so missing credentials fail
      // with no side effects.
      if (cfg.getUserName().empty()){
          throw new RuntimeException("User name cannot be empty. Please check your connection information");
      }

      if (cfg.getPassword().empty()){
          throw new RuntimeException("Password cannot be empty. Please check your connection information");
      }

      // When SSH is enabled the tunnel is connected unless it already is; if connecting fails, the
      // tunnel is cleared from the factory before the exception is rethrown, so a later read
      // starts with a new tunnel.
      if (cfg.isSshEnabled().content()) {
          OracleCloudSshTunnel sshTunnel = OracleCloudSshTunnel.Factory.createConnection(cfg, cfg.getLocalSshPort().content());
          if (! sshTunnel.isConnected()) {
              try {
                  sshTunnel.connect();
              } catch (Exception ex) {
                  //clean up tunnel and rethrow exception
                  OracleCloudSshTunnel.Factory.clearConnection(cfg);
                  throw ex;
              }
          }
      }

      String jarPath = null;
      String driverTemplate = null;
      String driverDefId = null;

      if (dbService.getVersion().startsWith("12") ){
          IPath path = PluginUtil.getPluginLocation("oracle.database.driver");
          jarPath = path.append("ojdbc7.jar").toOSString();
          driverTemplate ="oracle.eclipse.tools.database.12.driverTemplate";
          driverDefId = "DriverDefn.oracle.eclipse.tools.database.12.driverTemplate.Oracle Database 12c Driver Default";
      } else {
          IPath path = PluginUtil.getPluginLocation("oracle.database.driver.11");
          jarPath = path.append("ojdbc6.jar").toOSString();
          driverTemplate ="oracle.eclipse.tools.database.11.driverTemplate";
          driverDefId = "DriverDefn.oracle.eclipse.tools.database.11.driverTemplate.Oracle Database 10g and 11g Driver Default";
      }

      String connectStr = dbService.getConnectDescriptor();
      //connectStr should contain @host:port:DBName or @host:port/PDBname
      int index = connectStr.indexOf('/');
      if (index == -1 ) {
          index = connectStr.indexOf('@');
      }
      String dbName = connectStr.substring(index + 1);

      String profileName = DBaasDTPUtils.getDTPConnectionProfileName(getDBService());

      // An existing profile with this name is reused, and in that case no new properties or schema
      // filter are written to it.
      dbConnProfile = ProfileManager.getInstance().getProfileByName(profileName);

      if (dbConnProfile == null) {
          // Cleared so that a newly created profile gets its catalog from the connection made
          // below.
          oraDB = null;
          Properties props = new Properties();
          props.setProperty("org.eclipse.datatools.connectivity.db.connectionProperties", "");
          props.setProperty("org.eclipse.datatools.connectivity.drivers.defnType", driverTemplate);
          props.setProperty("jarList", jarPath);

          props.setProperty("org.eclipse.datatools.connectivity.db.username", cfg.getUserName().content());

          if (!cfg.getPassword().empty()) {
              props.setProperty("org.eclipse.datatools.connectivity.db.password", cfg.getPassword().content());
          }
          props.setProperty("org.eclipse.datatools.connectivity.db.savePWD", "true");
          props.setProperty("org.eclipse.datatools.connectivity.db.driverClass", "oracle.jdbc.OracleDriver");
          props.setProperty("org.eclipse.datatools.enablement.oracle.catalogType", "USER");
          props.setProperty("org.eclipse.datatools.connectivity.driverDefinitionID", driverDefId);
          props.setProperty("org.eclipse.datatools.connectivity.db.vendor", "Oracle");
          props.setProperty("org.eclipse.datatools.connectivity.db.version", dbService.getVersion().substring(0,dbService.getVersion().indexOf('.')));
          props.setProperty("org.eclipse.datatools.connectivity.db.databaseName", dbName);
          props.setProperty("org.eclipse.datatools.connectivity.db.URL", getConnectionUrl());
          props.setProperty("oracle.eclipse.tools.database.isDbaasConnection", "true");
          props.setProperty("oracle.eclipse.tools.database.cloudPublicIp", dbService.getPublicIP());
          props.setProperty("oracle.eclipse.tools.database.cloudPort", dbService.getPort());

          dbConnProfile = ProfileManager.getInstance().createProfile(profileName, "Oracle Database Cloud Service", "oracle.eclipse.tools.database.connectivity.db.connectionProfile", props, null, false);

          //apply schema filter if there is any
          String schemaFilter = cfg.getSchemaFilter().content();
          if (schemaFilter != null && !schemaFilter.isEmpty()) {
              Properties filterProps = new Properties();
              filterProps.setProperty("DatatoolsSchemaFilterPredicate", schemaFilter);
              dbConnProfile.setProperties("org.eclipse.datatools.connectivity.sqm.filterSettings", filterProps);
          }
      } else {
          // On an existing profile the password is rewritten on every read, so a password changed
          // in the config is used on the next connect.
          Properties props = dbConnProfile.getBaseProperties();
          props.setProperty("org.eclipse.datatools.connectivity.db.password", cfg.getPassword().content());
          dbConnProfile.setBaseProperties(props);
      }

      if (!dbConnProfile.isConnected()){
          IStatus status = null;
          status = dbConnProfile.connect();
          // On a failed connect the service is deactivated, which deletes the profile and clears
          // the stored password, and the status text is thrown.
          if (status != null && !status.isOK()) {
              DBaasDTPUtils.deactivateDBaaS(dbService);
              throw new Exception(status.toString());
          }
      }

      // The catalog is fetched once per profile. If the connection is not a ConnectionInfo, or its
      // shared database is not an OracleDatabase, read returns null.
      if (oraDB == null) {

          IConnection dbConn = dbConnProfile.createConnection("org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo");

          if (dbConn instanceof ConnectionInfo) {
              ConnectionInfo connectionInfo = (ConnectionInfo) dbConn;
              Database database = connectionInfo.getSharedDatabase();
              if (database instanceof OracleDatabase) {
                  oraDB = (OracleDatabase)database;
              }
          }
      }
      return oraDB;
  }

  public IConnectionProfile getConnectionProfile() {
      return this.dbConnProfile;
  }

  /**
   * The first call for a table creates the helper and later calls return the same instance from
   * the map; getOracleTriggers behaves the same way.
   */
  public DBaasOracleColumns getOracleColumns(Table table) {

      if (! columnsMap.containsKey(table)) {
          DBaasOracleColumns oracleColumns = new DBaasOracleColumns(table);
          columnsMap.put(table, oracleColumns);
      }

      return columnsMap.get(table);
  }

  /**
   * Constraints and indexes need an OracleTable, because their helpers call Oracle-specific
   * refresh methods.
   */
  public DBaasOracleConstraints getOracleConstraints(OracleTable table) {

      if ( ! constraintsMap.containsKey(table)) {
          DBaasOracleConstraints oracleConstratins = new DBaasOracleConstraints(table);
          constraintsMap.put(table, oracleConstratins);
      }

      return constraintsMap.get(table);
  }

  public DBaasOracleIndexes getOracleIndexes(OracleTable table) {

      if ( ! indexesMap.containsKey(table)) {
          DBaasOracleIndexes oracleIndexes = new DBaasOracleIndexes(table);
          indexesMap.put(table, oracleIndexes);
      }

      return indexesMap.get(table);
  }

  public DBaasOracleTriggers getOracleTriggers(Table table) {

      if ( ! triggersMap.containsKey(table)) {
          DBaasOracleTriggers oracleTriggers = new DBaasOracleTriggers(table);
          triggersMap.put(table, oracleTriggers);
      }

      return triggersMap.get(table);
  }

  private String getConnectionUrl() {
      //Sample format: "jdbc:oracle:thin:@remotehost:1521:ORCL"
      IDBaasInstanceConfig cfg = dbService.getDbaasConfig();
      if (dbService.getPDBName() != null) {
          StringBuilder builder = new StringBuilder("jdbc:oracle:thin:@//");
          // localhost and the local tunnel port are used only when SSH is enabled and a private
          // key location is set; SSH without a key location connects to the public address.
          if (cfg.isSshEnabled().content() && !cfg.getPrivateKeyLocation().empty()){
              builder.append("localhost");
              builder.append(":");
              builder.append(cfg.getLocalSshPort().content());
          } else {
              builder.append(dbService.getPublicIP());
              builder.append(":");
              builder.append(dbService.getPort());
          }
          String connDes = dbService.getConnectDescriptor();
          // Keeps the descriptor from the slash onward, slash included, so it can follow host:port
          // directly.
          connDes = connDes.substring(connDes.indexOf('/'));
          //Sample format: "jdbc:oracle:thin:@//remotehost:1521/PDBname"
          builder.append(connDes);
          return builder.toString();
      } else {
          StringBuilder builder = new StringBuilder("jdbc:oracle:thin:@");
          if (cfg.isSshEnabled().content() && !cfg.getPrivateKeyLocation().empty()){
              builder.append("localhost");
              builder.append(":");
              builder.append(cfg.getLocalSshPort().content());
          } else {
              builder.append(dbService.getPublicIP());
              builder.append(":");
              builder.append(dbService.getPort());
          }
          builder.append(":");
          builder.append(dbService.getSID());
          return builder.toString();
      }
  }

  @Override
  public boolean equals( Object obj ) {
      // Two instances are equal when their service descriptors are equal, whatever their cached
      // profile, catalog or helper maps hold.
      if ( obj instanceof DBaasOracleDatabase ) {
          DBaasOracleDatabase anotherDB = (DBaasOracleDatabase) obj;
          DBaasServiceDesc anotherSvc = anotherDB.getDBService();
          DBaasServiceDesc thisSvc = getDBService();

          return thisSvc.equals( anotherSvc );
      }

      return false;
  }

  @Override
  public int hashCode() {
      return getDBService().hashCode();
  }
}
