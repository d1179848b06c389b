/*
 * Backs a filterable job log. An editable FilterText string sits beside a read-only list of
 * ICloudJob entries, and @DependsOn("FilterText") makes the Jobs list refresh whenever the filter
 * text changes.
 */
package oracle.eclipse.tools.cloud;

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

public interface ICloudServerJobsLogModel extends Element {
	
	ElementType TYPE = new ElementType(ICloudServerJobsLogModel.class);
	
	/**
	 * This is the only editable property on the type; any edit here triggers the Jobs refresh.
	 */
	@Label(standard = "filter text")
	ValueProperty PROP_FILTER_TEXT = new ValueProperty(TYPE, "FilterText"); //$NON-NLS-1$
	
	void setFilterText(String value);
	
	Value<String> getFilterText();
	
	//Jobs
	
	@Label(standard = "Jobs")
	@ReadOnly
	@Type(base = ICloudJob.class)
	@FixedOrderList
	@DependsOn("FilterText")
	@Documentation(content="Cloud Server Jobs")
	ListProperty PROP_JOBS = new ListProperty(TYPE, "Jobs"); //$NON-NLS-1$
	
	ElementList<ICloudJob> getJobs();

}
