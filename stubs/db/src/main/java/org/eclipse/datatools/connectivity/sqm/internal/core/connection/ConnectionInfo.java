/* Stand-in for DTP's org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo:
   a profile's connection that gives the catalog model of the connected database. */
package org.eclipse.datatools.connectivity.sqm.internal.core.connection;

import org.eclipse.datatools.modelbase.sql.schema.Database;

public interface ConnectionInfo {

    Database getSharedDatabase();
}
