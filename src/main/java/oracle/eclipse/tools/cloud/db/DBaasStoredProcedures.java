/*
 * Fetches the stored procedures of an Oracle schema as a RemoteData list. read() refreshes the
 * schema's procedure routines, copies them and keeps only OracleProcedure entries, while
 * container() returns the parent object given at construction.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleProcedure;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

public class DBaasStoredProcedures extends RemoteData<List<OracleProcedure>> {
	private OracleSchema schema;
	private Object parent;

	public DBaasStoredProcedures(OracleSchema schema, Object parent) {
		super("Cloud Database Stored Procedures");
		this.schema = schema;
		this.parent = parent;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected List<OracleProcedure> read() throws Exception {
		this.schema.refresh("PROCEDURE");
		EList routines = this.schema.getRoutines();
		// The routines are copied into a plain list first, so the loop iterates a snapshot rather
		// than the schema's live EList; routines that are not OracleProcedure are dropped.
		List<Object> routineList = new ArrayList<Object>(routines);
		ArrayList<OracleProcedure> procs = new ArrayList<OracleProcedure>();
		for (Object obj : routineList) {
			if (obj instanceof OracleProcedure) {
				procs.add((OracleProcedure) obj);
			}
		}
		return procs;
	}

	public Object container() {
		return this.parent;
	}
}
