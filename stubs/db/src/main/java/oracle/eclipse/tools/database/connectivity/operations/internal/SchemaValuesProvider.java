/* Stand-in for the sibling database plug-in's SchemaValuesProvider: the possible schema names of a
   connection filter, read from the database of the connection profile whose filter it is (the profile
   that the filter element adapts to, through its resource); none while that profile is not connected. */
package oracle.eclipse.tools.database.connectivity.operations.internal;

import java.util.Set;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.PossibleValuesService;

public class SchemaValuesProvider extends PossibleValuesService {

    @Override
    protected void compute(Set<String> values) {
        Element filter = context(Element.class);
        IConnectionProfile profile = filter != null ? filter.adapt(IConnectionProfile.class) : null;
        if (profile == null) {
            return;
        }
        IConnection connection = profile.createConnection("org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo");
        if (connection instanceof ConnectionInfo) {
            for (Schema schema : ((ConnectionInfo) connection).getSharedDatabase().getSchemas()) {
                values.add(schema.getName());
            }
        }
    }
}
