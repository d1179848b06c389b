/* Stand-in for DTP's org.eclipse.datatools.modelbase.sql.schema.SQLObject: a named database object. */
package org.eclipse.datatools.modelbase.sql.schema;

public interface SQLObject {

    String getName();
}
