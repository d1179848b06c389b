/*
 * Defines the query settings for a jobs log search, as a Sapphire element bound to a
 * query-criteria XML root. It holds application names, a positive result limit and the set of job
 * statuses to include. It shares the App and Limit properties with IAppLogQueryCriteria, but has
 * no runtime ID, time scope or severities, and lists statuses instead.
 */
package oracle.eclipse.tools.cloud.log;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Length;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Validation;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@XmlBinding(path="query-criteria")
public interface IJobsLogQueryCriteria extends Element {
	
	ElementType TYPE = new ElementType(IJobsLogQueryCriteria.class);
	
	@Label(standard="&application name")
	@XmlBinding(path="app-name")
	@Documentation(content="The list of application names. Multiple values can be passed with a comma(,) as the separator.")
	ValueProperty PROP_APP = new ValueProperty(TYPE, "App");
	public void setApp(String value);
	public Value<String> getApp();
	
	/**
	 * 100 applies when no value is set, and the rule rejects values that are not greater than
	 * zero.
	 */
	@Label(standard="&limit")
	@DefaultValue(text="100")
	@Type(base=Integer.class)
	@Validation(rule = "${ Limit > 0 }", message = "Limit must be greater than 0.")
	@Documentation(content="The max number of search records to be returned. If the value is not specified or the specified value is not a positive integer, the tool does not request for limiting the search results. The default value is determined by Oracle Cloud.")
	ValueProperty PROP_LIMIT = new ValueProperty(TYPE, "Limit");	
	public void setLimit(String value);
	public void setLimit(Integer value);
	public Value<Integer> getLimit();
	
	/**
	 * At least one status is required; each is stored as a status element inside a job-status
	 * wrapper.
	 */
	@Label(standard="&status")
	@Length(min=1)
	@Type(base=IStatusEnumItem.class)
	@XmlListBinding(path="job-status", mappings=
	{
		@XmlListBinding.Mapping(element="status", type=IStatusEnumItem.class)
	}
	)
	@Documentation(content="The status of the jobs.")
	ListProperty PROP_STATUS = new ListProperty(TYPE, "Status");
	public ElementList<IStatusEnumItem> getStatus();
	
}
