/* Stand-in for DTP's connection of a profile made by the ConnectionInfo factory: it gives the shared
   catalog model of the profile's open JDBC connection. */
package org.eclipse.datatools.connectivity.internal;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.schema.Database;

class ProfileConnection implements IConnection, ConnectionInfo {

    private final Database database;

    ProfileConnection(Database database) {
        this.database = database;
    }

    @Override
    public Database getSharedDatabase() {
        return database;
    }
}
