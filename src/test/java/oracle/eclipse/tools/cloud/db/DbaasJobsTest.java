/*
 * Runs the database service's jobs end to end: listing instances with their saved configs and
 * details, the new-instance form rules, create, stop, start, restart and delete, schema browsing
 * over direct and SSH-tunnelled connections, deactivation and what it cleans up, REST validation,
 * and the schema choices of a connection filter. boot registers five instances in one domain with
 * a DbaasServer offered as the DBAAS service of a TasServer, then recreates a fixed set of objects
 * in the dbuser schema, so every browse sees the same table, index, view, sequence, type,
 * function, trigger and procedure. Tests that change an instance's state use separate instances:
 * db10tunnel, db10bare and db10gone serve one test each, db10wrong serves the stop check and the
 * wrong-password test, and db10direct serves read-only listing, direct browsing and schema
 * choices.
 */
package oracle.eclipse.tools.cloud.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudServices;
import oracle.eclipse.tools.cloud.OracleCloudSshTunnel;
import oracle.eclipse.tools.cloud.StandIns;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.sapphire.modeling.internal.MemoryResource;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.db.DbaasServer;
import cloud.stubs.tas.TasServer;
import eclipse.host.EclipseHost;

/* The database service's jobs: PostgreSQL (stubs/db/postgres-setup.sh) stands in for the instances'
   database, sshd (stubs/db/sshd-setup.sh, on port 22) for their SSH access. */
class DbaasJobsTest {

    /**
     * The same domain, user and password are registered with the DbaasServer and used by the REST
     * calls.
     */
    private static final String DOMAIN = "dbjobs10";
    private static final String USER = "dbadmin";
    private static final String PASSWORD = "Welcome1#";
    /**
     * boot's DDL and the browse tests use this database and the dbuser account.
     */
    private static final String JDBC = "jdbc:postgresql://127.0.0.1:5432/orcl";
    private static final String DB_USER = "dbuser";
    private static final String DB_PASSWORD = "dbpass1";

    /**
     * Kept for its URLs and for reading instance status directly, which the lifecycle test
     * compares with what the REST calls did.
     */
    private static DbaasServer dbaas;
    private static CloudConnection connection;
    private static ICloudProfile profile;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        final TasServer tas = TasServer.start();
        dbaas = DbaasServer.start();
        dbaas.addUser(DOMAIN, USER, PASSWORD);
        dbaas.addInstance(DOMAIN, "db10direct", "12.1.0.2", "orcl", null);
        dbaas.addInstance(DOMAIN, "db10tunnel", "11.2.0.4", "ORCL", "orcl");
        dbaas.addInstance(DOMAIN, "db10wrong", "12.1.0.2", "orcl", null);
        dbaas.addInstance(DOMAIN, "db10gone", "12.1.0.2", "orcl", null);
        dbaas.addInstance(DOMAIN, "db10bare", "11.2.0.4", "ORCL", "orcl");
        // ADMIN_CONSOLE becomes the service's web portal URL, which the listing test checks.
        tas.addService(DOMAIN, "dbcs10", "DBAAS", "ACTIVE",
                Map.of("REST", dbaas.restUrl(), "ADMIN_CONSOLE", dbaas.baseUrl() + "/console"), true);
        // unique per run: the services of a connection are cached in the workspace under its name
        final String id = "db10-" + System.currentTimeMillis();
        connection = StandIns.connect(tas, DOMAIN, USER, PASSWORD, id);
        profile = connection.profile();
        profile.setId(id);

        // The connection and statement are closed when the setup is done.
        try (Connection c = DriverManager.getConnection(JDBC, DB_USER, DB_PASSWORD); Statement st = c.createStatement()) {
            // With search_path set to dbuser, every unqualified name below is created in the
            // dbuser schema that the browse tests open.
            st.execute("set search_path to dbuser");
            // Dropping first lets boot run against a database that earlier runs filled. Dropping
            // the table with cascade also drops the view and trigger that depend on it, and the
            // function is dropped with cascade for the same reason.
            st.execute("drop table if exists t10_items cascade");
            st.execute("drop sequence if exists s10_ids");
            st.execute("drop function if exists f10_touch() cascade");
            st.execute("drop procedure if exists p10_reset()");
            st.execute("drop type if exists ty10_pair");
            // Naming the primary key t10_pk also names its index t10_pk, which is why the index
            // list holds both t10_name_ix and t10_pk.
            st.execute("create table t10_items (id int constraint t10_pk primary key, name varchar(20))");
            st.execute("create index t10_name_ix on t10_items (name)");
            st.execute("create view v10_names as select name from t10_items");
            st.execute("create sequence s10_ids");
            st.execute("create type ty10_pair as (a int, b int)");
            st.execute("create function f10_touch() returns trigger language plpgsql as 'begin return new; end'");
            st.execute("create trigger tr10_touch before insert on t10_items for each row execute function f10_touch()");
            st.execute("create procedure p10_reset() language sql as 'delete from dbuser.t10_items'");
        }
    }

    @Test
    void listsDatabaseServicesWithSavedConfigDetailsAndStatus() throws Exception {
        final DBaasServiceDesc svc = service("db10direct");
        assertEquals("12.1.0.2", svc.getVersion());
        assertEquals("127.0.0.1", svc.getPublicIP());
        assertEquals("5432", svc.getPort());
        assertEquals("orcl", svc.getSID());
        assertEquals(dbaas.baseUrl() + "/console", svc.getWebPortalUrl());
        // A listed service is not activated until it is connected.
        assertFalse(svc.isActivated());
        assertTrue(profile.getDbaasInstances().stream().anyMatch(c -> "db10direct".equals(c.getName().content())));
        // The service's config is the same object the profile lookup finds, not a copy, so
        // settings made through either are seen by both.
        assertTrue(svc.getDbaasConfig() == CloudServices.findDbaasInstanceConfig(profile, svc));

        final DatabaseProperties details = svc.properties().content();
        assertEquals("Running", details.status());
        assertEquals("Enterprise Edition", details.edition());
        // The connect descriptor joins host, port and SID with colons.
        assertEquals("127.0.0.1:5432:orcl", details.connectDescriptor());
        assertTrue(svc.testAttribute(svc, "isDbRunning", null));

        final DBaasServiceDesc stopped = service("db10wrong");
        // Stops db10wrong and starts it again in finally, so the wrong-password test still finds
        // the instance running.
        DBaasRestServices.startStopDBaasInstance(profile, "db10wrong", DBaasInstanceOperations.Stop, stopped.getRestUrl());
        try {
            assertFalse(stopped.testAttribute(stopped, "isDbRunning", null));
        } finally {
            DBaasRestServices.startStopDBaasInstance(profile, "db10wrong", DBaasInstanceOperations.Start, stopped.getRestUrl());
        }
    }

    @Test
    void newInstanceFormRefusesBadSidAndMismatchedPasswords() {
        final NewDBaasInstance form = NewDBaasInstance.TYPE.instantiate();
        form.setPassword("Welcome1#");
        form.setConfirmPassword("Welcome2#");
        // Differing password and confirmation are refused; equal ones pass.
        assertFalse(form.getConfirmPassword().validation().ok());
        form.setConfirmPassword("Welcome1#");
        assertTrue(form.getConfirmPassword().validation().ok());
        // A SID starting with a digit is refused, and so is one with an underscore, while letters
        // followed by digits pass.
        form.setSid("1orcl");
        assertFalse(form.getSid().validation().ok());
        form.setSid("or_cl");
        assertFalse(form.getSid().validation().ok());
        form.setSid("orcl12");
        assertTrue(form.getSid().validation().ok());

        // the level that creation stores enables a backup to BOTH, which needs the storage container
        final IDBaasDetails details = IDBaasDetails.TYPE.instantiate();
        details.setServiceLevel("PAAS");
        assertTrue(details.property(IDBaasDetails.PROP_BACKUP_DESTINATION).enabled(), "backup destination enabled");
        details.setBackupDestination("BOTH");
        assertTrue(details.property(IDBaasDetails.PROP_CLOUD_STORAGE_CONTAINER).enabled());
    }

    @Test
    void createsStopsStartsRestartsAndDeletesAnInstance() throws Exception {
        final String rest = service("db10direct").getRestUrl();
        // The public key field takes a file path, so a temporary key file is written for it.
        final File key = File.createTempFile("db10", ".pub");
        Files.writeString(key.toPath(), "ssh-rsa AAAA test");
        final NewDBaasInstance form = NewDBaasInstance.TYPE.instantiate();
        form.setServiceName("db10new");
        form.setSid("orcl");
        form.setPassword("Welcome1#");
        form.setConfirmPassword("Welcome1#");
        form.setBackupDestination(false);
        form.setPublicKeyName(key.getAbsolutePath());

        // Creation returns the URL of its job, whose path names the create job.
        final String job = DBaasRestServices.createDBaasInstance(profile, form, rest);
        assertTrue(job.contains("/status/create/job/"), job);
        assertEquals("Running", dbaas.status(DOMAIN, "db10new"));
        // Reads the new instance's details back over REST with the domain, user and password
        // passed directly.
        final DatabaseProperties created = DBaasRestServices.getDBaasInstance(DOMAIN, USER, PASSWORD, "db10new", "", rest);
        assertEquals("PDB1", created.pdbName());
        assertEquals("7.5 GB", created.memory());

        DBaasRestServices.startStopDBaasInstance(profile, "db10new", DBaasInstanceOperations.Stop, rest);
        assertEquals("Stopped", dbaas.status(DOMAIN, "db10new"));
        DBaasRestServices.startStopDBaasInstance(profile, "db10new", DBaasInstanceOperations.Start, rest);
        assertEquals("Running", dbaas.status(DOMAIN, "db10new"));
        DBaasRestServices.startStopDBaasInstance(profile, "db10new", DBaasInstanceOperations.Restart, rest);
        assertEquals("Running", dbaas.status(DOMAIN, "db10new"));
        // After deletion the instance is gone from the server, so its status is null.
        DBaasRestServices.deleteDBaasInstance(profile, "db10new", rest);
        assertNull(dbaas.status(DOMAIN, "db10new"));
    }

    @Test
    void connectsDirectlyAndBrowsesTheSchema() throws Exception {
        final DBaasServiceDesc svc = service("db10direct");
        // SSH is switched off as the string "false", so the connection goes straight to the
        // database.
        credentials(svc.getDbaasConfig(), DB_PASSWORD).setSshEnabled("false");
        final DBaasOracleDatabase db = svc.getOracleDatabase();
        // Asking for the content opens the connection; a null result means it failed.
        final OracleDatabase database = db.content();
        assertNotNull(database, "connected");
        assertTrue(svc.isConnected());

        final OracleSchema schema = schema(database, DB_USER);
        assertTrue(names(new DBaasOracleTables(schema, null).content()).contains("t10_items"));
        assertTrue(names(new DBaasOracleViews(schema, null).content()).contains("v10_names"));
        assertTrue(names(new DBaasOracleSequences(schema, null).content()).contains("s10_ids"));
        assertTrue(names(new DBaasOracleFunctions(schema, null).content()).contains("f10_touch"));
        assertTrue(names(new DBaasStoredProcedures(schema, null).content()).contains("p10_reset"));
        assertTrue(names(new DBaasOracleTypes(schema, null).content()).contains("ty10_pair"));
        // No synonyms were created in setup, so the list must be empty.
        assertTrue(new DBaasSynonyms(schema, null).content().isEmpty());

        final OracleTable table = new DBaasOracleTables(schema, null).content().stream()
                .filter(t -> t.getName().equals("t10_items")).findFirst().get();
        assertEquals(List.of("id", "name"), names(db.getOracleColumns(table).content()));
        assertEquals(List.of("t10_pk"), names(db.getOracleConstraints(table).content()));
        // The t10_pk index comes from the primary key constraint, next to the explicit
        // t10_name_ix.
        assertEquals(List.of("t10_name_ix", "t10_pk"), names(db.getOracleIndexes(table).content()));
        assertEquals(List.of("tr10_touch"), names(db.getOracleTriggers(table).content()));
    }

    /** The service's config with credentials and an SSH tunnel through the stand-in sshd to PostgreSQL. */
    private static IDBaasInstanceConfig tunnelled(final DBaasServiceDesc svc) throws Exception {
        final IDBaasInstanceConfig cfg = credentials(svc.getDbaasConfig(), DB_PASSWORD);
        cfg.setSshEnabled("true");
        cfg.setPrivateKeyLocation("/tmp/stub-sshd/id_rsa");
        cfg.setSshUser("tunnel");
        cfg.setAdminHost("127.0.0.1");
        cfg.setSshPort(5432);
        // The tunnel's local end listens on this port, which the connection URL then uses.
        cfg.setLocalSshPort(freePort());
        return cfg;
    }

    @Test
    void connectsThroughTheSshTunnelThatTheConfigStarts() throws Exception {
        final DBaasServiceDesc svc = service("db10tunnel");
        final IDBaasInstanceConfig cfg = tunnelled(svc);
        // Executing the config starts the tunnel, which the factory then returns for that config.
        assertTrue(cfg.execute(new ProgressMonitor()).ok());
        final OracleCloudSshTunnel tunnel = OracleCloudSshTunnel.Factory.getConnection(cfg);
        assertTrue(tunnel.isConnected());

        assertNotNull(svc.getOracleDatabase().content(), "connected through the tunnel");
        final String url = svc.getOracleDatabase().getConnectionProfile().getBaseProperties()
                .getProperty("org.eclipse.datatools.connectivity.db.URL");
        // The URL points at the tunnel's local end, so a local port of 54321 gives
        // jdbc:oracle:thin:@//localhost:54321/orcl.
        assertEquals("jdbc:oracle:thin:@//localhost:" + cfg.getLocalSshPort().content() + "/orcl", url);
        assertTrue(names(schema(svc.getOracleDatabase().content(), DB_USER).getTables()).contains("t10_items"));

        // Deactivating disconnects the tunnel and removes it from the factory, so the lookup
        // returns null.
        DBaasDTPUtils.deactivateDBaaS(svc);
        assertFalse(tunnel.isConnected());
        assertNull(OracleCloudSshTunnel.Factory.getConnection(cfg));
    }

    @Test
    void deactivateClosesTheTunnelAndClearsThePasswordWhenNoProfileWasMade() throws Exception {
        final DBaasServiceDesc svc = service("db10bare");
        final IDBaasInstanceConfig cfg = tunnelled(svc);
        assertTrue(cfg.execute(new ProgressMonitor()).ok());
        final OracleCloudSshTunnel tunnel = OracleCloudSshTunnel.Factory.getConnection(cfg);
        assertTrue(tunnel.isConnected());
        // No connection profile exists, because this test never asks for the database.
        assertNull(ProfileManager.getInstance().getProfileByName(DBaasDTPUtils.getDTPConnectionProfileName(svc)));

        DBaasDTPUtils.deactivateDBaaS(svc);
        assertFalse(tunnel.isConnected(), "tunnel disconnected");
        assertNull(OracleCloudSshTunnel.Factory.getConnection(cfg));
        // Even without a profile, deactivation clears the saved password.
        assertTrue(cfg.getPassword().empty());
    }

    @Test
    void wrongPasswordFailsAndDeactivatesTheService() throws Exception {
        final DBaasServiceDesc svc = service("db10wrong");
        credentials(svc.getDbaasConfig(), "not-the-password").setSshEnabled("false");
        // Activated before the fetch so the test can see the failed connect turn activation off
        // again.
        svc.setActivated(true);
        svc.getOracleDatabase().fetch();
        // A wrong password makes the fetch fail, after which the service is deactivated, no
        // profile is left and the password is cleared.
        assertTrue(svc.getOracleDatabase().fetchFailed());
        assertFalse(svc.isActivated());
        assertNull(ProfileManager.getInstance().getProfileByName(DBaasDTPUtils.getDTPConnectionProfileName(svc)));
        assertTrue(svc.getDbaasConfig().getPassword().empty());
    }

    @Test
    void deactivateRemovesTheProfileAndClearsTheCredentials() throws Exception {
        final DBaasServiceDesc svc = service("db10gone");
        final IDBaasInstanceConfig cfg = credentials(svc.getDbaasConfig(), DB_PASSWORD);
        cfg.setSshEnabled("false");
        // A schema filter is set so that the test can show deactivation clears it.
        cfg.setSchemaFilter("LIKE 'dbuser'");
        assertNotNull(svc.getOracleDatabase().content());
        final String name = DBaasDTPUtils.getDTPConnectionProfileName(svc);
        // Connecting registered a connection profile under the service's derived name.
        assertNotNull(ProfileManager.getInstance().getProfileByName(name));

        DBaasDTPUtils.deactivateDBaaS(svc);
        assertNull(ProfileManager.getInstance().getProfileByName(name));
        assertTrue(cfg.getPassword().empty());
        assertTrue(cfg.getSchemaFilter().empty());
        assertFalse(svc.getOracleDatabase().available());
        assertFalse(svc.isConnected());
    }

    @Test
    void validateChecksAccessAtTheHostOfTheRestUrl() throws Exception {
        // validate keeps the scheme and host of the URL and asks the host's default port
        final DbaasServer onDefaultPort = DbaasServer.start(80);
        try {
            onDefaultPort.addUser(DOMAIN, USER, PASSWORD);
            assertTrue(DBaasRestServices.validate(profile, dbaas.restUrl()).ok());
            final ICloudProfile wrong = ICloudProfile.TYPE.instantiate();
            wrong.setIdentityDomain(DOMAIN);
            wrong.setUser(USER);
            wrong.setPassword("wrong");
            // A profile with the wrong password fails validation against the same URL.
            assertFalse(DBaasRestServices.validate(wrong, dbaas.restUrl()).ok());
        } finally {
            onDefaultPort.stop();
        }
    }

    @Test
    void schemaChoicesOfAFilterComeFromItsOwnConnectionProfileOnly() throws Exception {
        final DBaasServiceDesc svc = service("db10direct");
        credentials(svc.getDbaasConfig(), DB_PASSWORD).setSshEnabled("false");
        assertNotNull(svc.getOracleDatabase().content());
        final Properties props = new Properties();
        // Points the second profile at the postgres database, whose only schema is public, and not
        // at orcl.
        props.setProperty("org.eclipse.datatools.connectivity.db.URL", "jdbc:oracle:thin:@127.0.0.1:5432:postgres");
        props.setProperty("org.eclipse.datatools.connectivity.db.username", DB_USER);
        props.setProperty("org.eclipse.datatools.connectivity.db.password", DB_PASSWORD);
        final IConnectionProfile other = ProfileManager.getInstance().createProfile("db10-other", null, "db", props, null, true);
        try {
            assertTrue(other.isConnected());
            // The filter built on the second profile offers only public, while the service's own
            // profile offers dbuser as well, so choices come from the profile the filter sits on.
            assertEquals(Set.of("public"), schemaChoices(other));
            assertTrue(schemaChoices(svc.getOracleDatabase().getConnectionProfile()).containsAll(Set.of(DB_USER, "public")));
        } finally {
            // Deleted in finally so a failed check doesn't leave the profile registered.
            ProfileManager.getInstance().deleteProfile(other);
        }
    }

    /**
     * Builds a filter model on a memory resource that adapts to the given profile, so the schemas
     * property's possible values are read from that profile and no other.
     */
    private static Set<String> schemaChoices(final IConnectionProfile profile) {
        final ConnectionFilterProperties filter = ConnectionFilterProperties.TYPE.instantiate(
                new MemoryResource(ConnectionFilterProperties.TYPE, null) {
                    @Override
                    public <A> A adapt(final Class<A> type) {
                        // Any type the profile implements is answered with the profile itself;
                        // every other type falls back to the memory resource.
                        return type.isInstance(profile) ? type.cast(profile) : super.adapt(type);
                    }
                });
        return filter.property(ConnectionFilterProperties.PROP_SCHEMAS).service(PossibleValuesService.class).values();
    }

    /**
     * Sets the database user and the given password on the config and returns it so calls can be
     * chained.
     */
    private static IDBaasInstanceConfig credentials(final IDBaasInstanceConfig cfg, final String password) {
        cfg.setUserName(DB_USER);
        cfg.setPassword(password);
        return cfg;
    }

    private static DBaasServiceDesc service(final String name) {
        // Looks the service up by instance name in the connection's services; the cast fails if
        // the name belongs to another kind of service.
        return (DBaasServiceDesc) connection.services().find(name);
    }

    private static OracleSchema schema(final OracleDatabase database, final String name) {
        for (final Schema schema : database.getSchemas()) {
            if (schema.getName().equals(name)) {
                return (OracleSchema) schema;
            }
        }
        // Fails the test at once if the database has no schema of that name.
        throw new AssertionError("no schema " + name);
    }

    private static List<String> names(final List<?> objects) {
        return objects.stream().map(o -> ((SQLObject) o).getName()).collect(Collectors.toList());
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port, which is read and released so the tunnel can
        // bind to it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
