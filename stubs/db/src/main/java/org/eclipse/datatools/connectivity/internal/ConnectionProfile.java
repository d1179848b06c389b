/* Stand-in for DTP's connection profile implementation: connects through JDBC to the database the
   profile's URL names. The profile's driver stands in for the thin driver URLs the plug-in writes
   (jdbc:oracle:thin:@host:port:SID and jdbc:oracle:thin:@//host:port/service): they are mapped to the
   PostgreSQL database of that name on the same host and port, reached with the PostgreSQL JDBC driver. */
package org.eclipse.datatools.connectivity.internal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;

/**
 * Copies each Properties it is given or hands out. connect() opens the JDBC connection and builds
 * the whole OracleDatabase catalog at once. It reads only the schema predicate from filter
 * settings stored before that call, so a later setProperties has no effect until a disconnect and
 * reconnect. Unlike DTP's profile, connecting notifies no connection listeners, and the
 * working-offline state is never reported.
 */
public class ConnectionProfile implements IConnectionProfile {

    private static final String URL = "org.eclipse.datatools.connectivity.db.URL";
    private static final String USER = "org.eclipse.datatools.connectivity.db.username";
    private static final String PASSWORD = "org.eclipse.datatools.connectivity.db.password";
    private static final String DATABASE_NAME = "org.eclipse.datatools.connectivity.db.databaseName";
    private static final String FILTER_SETTINGS = "org.eclipse.datatools.connectivity.sqm.filterSettings";
    private static final String SCHEMA_FILTER = "DatatoolsSchemaFilterPredicate";
    private static final String CONNECTION_INFO_FACTORY = "org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo";

    private static final Pattern THIN_SID = Pattern.compile("jdbc:oracle:thin:@([^:/]+):(\\d+):(.+)");
    private static final Pattern THIN_SERVICE = Pattern.compile("jdbc:oracle:thin:@//([^:/]+):(\\d+)/(.+)");

    private final String name;
    private Properties baseProperties;
    private final Map<String, Properties> properties = new HashMap<>();
    private Connection connection;
    private OracleDatabase database;

    public ConnectionProfile(String name, Properties baseProperties) {
        this.name = name;
        this.baseProperties = copy(baseProperties);
    }

    @Override
    public synchronized Properties getBaseProperties() {
        return copy(baseProperties);
    }

    @Override
    public synchronized void setBaseProperties(Properties props) {
        baseProperties = copy(props);
    }

    @Override
    public synchronized void setProperties(String type, Properties props) {
        properties.put(type, copy(props));
    }

    @Override
    public synchronized boolean isConnected() {
        return connection != null;
    }

    @Override
    public synchronized int getConnectionState() {
        return connection != null ? 1 : 0;
    }

    @Override
    public synchronized IStatus connect() {
        if (connection != null) {
            return Status.OK_STATUS;
        }
        String url = baseProperties.getProperty(URL);
        try {
            Properties info = new Properties();
            info.setProperty("user", baseProperties.getProperty(USER, ""));
            info.setProperty("password", baseProperties.getProperty(PASSWORD, ""));
            Connection c = new org.postgresql.Driver().connect(toPostgresUrl(url), info);
            if (c == null) {
                throw new SQLException("No driver accepts the URL " + url);
            }
            Properties filter = properties.get(FILTER_SETTINGS);
            String schemaFilter = filter != null ? filter.getProperty(SCHEMA_FILTER) : null;
            connection = c;
            database = new OracleDatabase(baseProperties.getProperty(DATABASE_NAME), c, schemaFilter);
            return Status.OK_STATUS;
        } catch (SQLException e) {
            return new Status(IStatus.ERROR, "org.eclipse.datatools.connectivity",
                    "Could not connect to " + name + ": " + e.getMessage(), e);
        }
    }

    public synchronized void disconnect() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // the connection is dropped either way
            }
            connection = null;
            database = null;
        }
    }

    @Override
    public synchronized IConnection createConnection(String factoryId) {
        if (!CONNECTION_INFO_FACTORY.equals(factoryId) || database == null) {
            return null;
        }
        return new ProfileConnection(database);
    }

    static String toPostgresUrl(String url) {
        Matcher m = THIN_SERVICE.matcher(url);
        if (!m.matches()) {
            m = THIN_SID.matcher(url);
        }
        if (m.matches()) {
            return "jdbc:postgresql://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3);
        }
        return url;
    }

    private static Properties copy(Properties props) {
        Properties result = new Properties();
        if (props != null) {
            result.putAll(props);
        }
        return result;
    }
}
