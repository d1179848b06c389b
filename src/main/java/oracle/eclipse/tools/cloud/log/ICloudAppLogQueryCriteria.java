/*
 * Root query-criteria element holding a list of IAppLogQueryCriteria entries, each written as a
 * criteria element. AppLogQueryCriteriaFactory loads this root from the plugin state file,
 * searches it by runtime ID, and inserts and saves new entries.
 */
package oracle.eclipse.tools.cloud.log;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@XmlBinding(path = "query-criteria")
public interface ICloudAppLogQueryCriteria extends Element {

	ElementType TYPE = new ElementType(ICloudAppLogQueryCriteria.class);

	@Type(base = IAppLogQueryCriteria.class)
	@XmlListBinding(path = "criteria", mappings = { @XmlListBinding.Mapping(element = "criteria", type = IAppLogQueryCriteria.class) })
	ListProperty PROP_CRITERIA = new ListProperty(TYPE, "Criteria");

	public ElementList<IAppLogQueryCriteria> getCriteria();
}
