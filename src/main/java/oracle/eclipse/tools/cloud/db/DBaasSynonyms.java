/*
 * Fetches the synonyms of an Oracle schema as a RemoteData list. read() refreshes the schema's
 * synonyms, copies them and keeps only OracleSynonym entries, while container() hands back the
 * parent object supplied at construction.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSynonym;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

public class DBaasSynonyms extends RemoteData<List<OracleSynonym>> {

	private OracleSchema schema;
	private Object parent;

	public DBaasSynonyms(OracleSchema schema, Object parent) {
		super("Cloud Database Synonyms");
		this.schema = schema;
		this.parent = parent;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected List<OracleSynonym> read() throws Exception {
		schema.refreshSynonyms(false);
		EList synonyms = schema.getSynonyms();
		// Copying first means the loop walks a snapshot of the EList; entries of any other type
		// are skipped, so the result may be shorter than the schema's list.
		List<Object> synonymList = new ArrayList<Object>(synonyms);
		ArrayList<OracleSynonym> oraSynonyms = new ArrayList<OracleSynonym>();
		for (Object obj : synonymList) {
			if (obj instanceof OracleSynonym) {
				oraSynonyms.add((OracleSynonym) obj);
			}
		}
		return oraSynonyms;
	}

	public Object container() {
		return this.parent;
	}
}
