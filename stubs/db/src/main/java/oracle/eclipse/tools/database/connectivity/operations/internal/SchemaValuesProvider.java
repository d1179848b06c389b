/* Stand-in for the sibling database plug-in's SchemaValuesProvider: the possible schema names of a
   connection filter, read from the databases of the connected connection profiles. */
package oracle.eclipse.tools.database.connectivity.operations.internal;

import java.util.Set;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.sapphire.PossibleValuesService;

public class SchemaValuesProvider extends PossibleValuesService {

    @Override
    protected void compute(Set<String> values) {
        for (IConnectionProfile profile : ProfileManager.getInstance().getProfiles()) {
            IConnection connection = profile.createConnection("org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo");
            if (connection instanceof ConnectionInfo) {
                for (Schema schema : ((ConnectionInfo) connection).getSharedDatabase().getSchemas()) {
                    values.add(schema.getName());
                }
            }
        }
    }
}
