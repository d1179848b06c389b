/*
 * Describes the model behind a log view for one server: a server id, a free-text filter and a
 * read-only list of log entries. Because the Logs list depends on FilterText, editing the filter
 * marks the list as changed so views recompute it. The entries come from whatever resource the
 * model is instantiated over.
 */
package oracle.eclipse.tools.cloud.log;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DependsOn;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.FixedOrderList;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;

public interface IServiceInstanceLogModel extends Element {
	ElementType TYPE = new ElementType(IServiceInstanceLogModel.class);
	
	// *** ServerId ***

	@Label(standard = "sid")
	ValueProperty PROP_SERVER_ID = new ValueProperty(TYPE, "ServerId");
	void setServerId(String sid);
	Value<String> getServerId();
	
	// *** FilterText ***
	@Label(standard = "filter text")
	ValueProperty PROP_FILTER_TEXT = new ValueProperty(TYPE, "FilterText");

	void setFilterText(String filterText);
	Value<String> getFilterText();

	// *** Log ***
	@Label( standard = "Logs")
	@ReadOnly
	@Type( base = IServiceInstanceLogEntry.class)
	@FixedOrderList
	@DependsOn( "FilterText")
	@Documentation( content = "Application Logs")
	ListProperty PROP_LOGS = new ListProperty( TYPE, "Logs");
	/**
	 * Entries keep the order the resource supplies, and callers cannot insert or remove them.
	 */
	ElementList<IServiceInstanceLogEntry> getLogs();

}
