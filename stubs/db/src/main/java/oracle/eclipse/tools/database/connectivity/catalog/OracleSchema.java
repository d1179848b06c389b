/* Stand-in for the sibling database plug-in's catalog class OracleSchema: a schema with its object
   lists, each read from the database's catalog on refresh(kind) (the plug-in refreshes a kind before
   it reads its list); tables and views, and the other users, are also read on first use. Kinds that
   only the original database has (packages, synonyms, database links, directories, recycle bin)
   hold what PostgreSQL has of them: nothing. */
package oracle.eclipse.tools.database.connectivity.catalog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class OracleSchema extends CatalogObject implements Schema {

    private static final String RELATIONS = "select c.relname from pg_class c"
            + " join pg_namespace n on n.oid = c.relnamespace"
            + " where n.nspname = ? and c.relkind::text = any(?) order by 1";
    private static final String ROUTINES = "select distinct p.proname from pg_proc p"
            + " join pg_namespace n on n.oid = p.pronamespace"
            + " where n.nspname = ? and p.prokind::text = ? order by 1";
    private static final String TYPES = "select t.typname from pg_type t"
            + " join pg_namespace n on n.oid = t.typnamespace left join pg_class c on c.oid = t.typrelid"
            + " where n.nspname = ? and (t.typtype = 'e' or (t.typtype = 'c' and c.relkind = 'c')) order by 1";
    private static final String OTHER_USERS = "select rolname from pg_roles"
            + " where rolcanlogin and rolname <> current_user order by 1";

    private final OracleDatabase database;
    private final Set<String> loaded = new HashSet<>();
    private final EList<Table> tables = new BasicEList<>();
    private final EList<OracleMaterializedView> materializedViews = new BasicEList<>();
    private final EList<OracleSequence> sequences = new BasicEList<>();
    private final EList<OracleFunction> udfs = new BasicEList<>();
    private final EList<OracleProcedure> routines = new BasicEList<>();
    private final EList<OracleComposedType> userDefinedTypes = new BasicEList<>();
    private final EList<OracleOtherUser> otherUsers = new BasicEList<>();

    OracleSchema(OracleDatabase database, String name) {
        super(name);
        this.database = database;
    }

    OracleDatabase database() {
        return database;
    }

    public synchronized void refresh(String kind) {
        switch (kind) {
        case "TABLE":
            CatalogTable.sync(tables, OracleTable.class, relations("r", "p"), n -> new OracleTable(this, n));
            break;
        case "VIEW":
            CatalogTable.sync(tables, OracleView.class, relations("v"), n -> new OracleView(this, n));
            break;
        case "MATERIALIZED VIEW":
            CatalogTable.sync(materializedViews, OracleMaterializedView.class, relations("m"), OracleMaterializedView::new);
            break;
        case "SEQUENCE":
            CatalogTable.sync(sequences, OracleSequence.class, relations("S"), OracleSequence::new);
            break;
        case "FUNCTION":
            CatalogTable.sync(udfs, OracleFunction.class, database.names(ROUTINES, getName(), "f"), OracleFunction::new);
            break;
        case "PROCEDURE":
            CatalogTable.sync(routines, OracleProcedure.class, database.names(ROUTINES, getName(), "p"), OracleProcedure::new);
            break;
        case "TYPE":
            CatalogTable.sync(userDefinedTypes, OracleComposedType.class, database.names(TYPES, getName()), OracleComposedType::new);
            break;
        case "USER":
            CatalogTable.sync(otherUsers, OracleOtherUser.class, database.names(OTHER_USERS), OracleOtherUser::new);
            break;
        case "PACKAGE":
        case "SYNONYM":
        case "PUBLIC SYNONYM":
        case "DATABASE LINK":
        case "DIRECTORY":
        case "RECYCLE BIN":
            break;
        default:
            throw new IllegalArgumentException("Unknown kind of schema object: " + kind);
        }
        loaded.add(kind);
    }

    public void refreshSynonyms(boolean publicOnes) {
        refresh(publicOnes ? "PUBLIC SYNONYM" : "SYNONYM");
    }

    private List<String> relations(String... relkinds) {
        return database.names(RELATIONS, getName(), relkinds);
    }

    private synchronized void ensure(String kind) {
        if (!loaded.contains(kind)) {
            refresh(kind);
        }
    }

    @Override
    public EList<Table> getTables() {
        ensure("TABLE");
        ensure("VIEW");
        return tables;
    }

    public EList<OracleMaterializedView> getMaterializedViews() {
        return materializedViews;
    }

    public EList<OracleSequence> getSequences() {
        return sequences;
    }

    public EList<OracleFunction> getUDFs() {
        return udfs;
    }

    public EList<OracleProcedure> getRoutines() {
        return routines;
    }

    public EList<OracleComposedType> getUserDefinedTypes() {
        return userDefinedTypes;
    }

    public EList<OracleOtherUser> getOtherUsers() {
        ensure("USER");
        return otherUsers;
    }

    public EList<OraclePackage> getPackages() {
        return new BasicEList<>();
    }

    public EList<OracleSynonym> getSynonyms() {
        return new BasicEList<>();
    }

    public EList<OraclePublicSynonym> getPublicSynonyms() {
        return new BasicEList<>();
    }

    public EList<OracleDatabaseLink> getDatabaseLinks() {
        return new BasicEList<>();
    }

    public EList<OracleDirectory> getDirectories() {
        return new BasicEList<>();
    }

    public EList<OracleRecycleBinObject> getRecycleBin() {
        return new BasicEList<>();
    }
}
