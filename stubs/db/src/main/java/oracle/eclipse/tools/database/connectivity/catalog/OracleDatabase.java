/* Stand-in for the sibling database plug-in's catalog class OracleDatabase: the catalog model of a
   connected database. It reads the database's own catalog (PostgreSQL's pg_catalog, which stands in
   for the cloud database) over the profile's JDBC connection with parameterized SQL. The profile's
   schema filter predicate (LIKE 'x', NOT LIKE 'x', IN ('a', ...), NOT IN (...)) limits the schemas. */
package oracle.eclipse.tools.database.connectivity.catalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class OracleDatabase extends CatalogObject implements Database {

    private static final Pattern FILTER = Pattern.compile("\\s*(NOT\\s+)?(LIKE|IN)\\s*(.*)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')*)'");

    private final Connection connection;
    private final String schemaFilter;
    private final EList<Schema> schemas = new BasicEList<>();
    private boolean schemasLoaded;

    public OracleDatabase(String name, Connection connection, String schemaFilter) {
        super(name);
        this.connection = connection;
        this.schemaFilter = schemaFilter;
    }

    @Override
    public synchronized EList<Schema> getSchemas() {
        if (!schemasLoaded) {
            StringBuilder sql = new StringBuilder("select nspname from pg_namespace"
                    + " where nspname not like 'pg\\_%' and nspname <> 'information_schema'");
            List<Object> params = new ArrayList<>();
            Matcher m = schemaFilter != null ? FILTER.matcher(schemaFilter) : null;
            if (m != null && m.matches()) {
                boolean not = m.group(1) != null;
                List<String> values = new ArrayList<>();
                Matcher q = QUOTED.matcher(m.group(3));
                while (q.find()) {
                    values.add(q.group(1).replace("''", "'").toLowerCase(Locale.ROOT));
                }
                if (m.group(2).equalsIgnoreCase("LIKE")) {
                    sql.append(not ? " and lower(nspname) not like ?" : " and lower(nspname) like ?");
                    params.add(values.isEmpty() ? "" : values.get(0));
                } else {
                    sql.append(not ? " and not (lower(nspname) = any(?))" : " and lower(nspname) = any(?)");
                    params.add(values.toArray(new String[0]));
                }
            }
            sql.append(" order by 1");
            CatalogTable.sync(schemas, OracleSchema.class, names(sql.toString(), params.toArray()),
                    n -> new OracleSchema(this, n));
            schemasLoaded = true;
        }
        return schemas;
    }

    /* Runs a catalog query and gives its first column. String[] parameters are bound as text arrays. */
    synchronized List<String> names(String sql, Object... params) {
        try (PreparedStatement st = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof String[]) {
                    st.setArray(i + 1, connection.createArrayOf("text", (String[]) params[i]));
                } else {
                    st.setObject(i + 1, params[i]);
                }
            }
            List<String> result = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString(1));
                }
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("Reading the catalog of " + getName() + " failed: " + e.getMessage(), e);
        }
    }
}
