/*
 * Defines the query settings for one Oracle Cloud runtime's application log search, as a Sapphire
 * element stored in XML under ICloudAppLogQueryCriteria. RuntimeId keys each entry, and
 * AppLogQueryCriteriaFactory matches it against a runtime's ID. The other properties hold the
 * application names, tokens to find, result limit, time scope and severities that the user picks.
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
import org.eclipse.sapphire.modeling.annotations.NumericRange;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

public interface IAppLogQueryCriteria extends Element {

	ElementType TYPE = new ElementType(IAppLogQueryCriteria.class);

	/**
	 * The Id of the Oracle Java Cloud runtime instance
	 */
	@Label(standard = "sid")
	ValueProperty PROP_RUNTIME_ID = new ValueProperty(TYPE, "RuntimeId");

	public void setRuntimeId(String value);

	public Value<String> getRuntimeId();

	@Label(standard = "&application name")
	@XmlBinding(path = "app-name")
	@Documentation(content = "The list of application names. Multiple values can be passed with a comma(,) as the separator.")
	ValueProperty PROP_APP = new ValueProperty(TYPE, "App");

	public void setApp(String value);

	public Value<String> getApp();

	@Label(standard = "&contains")
	@XmlBinding(path = "contain-value")
	@Documentation(content = "The list of tokens to be found in each log record that will be returned.")
	ValueProperty PROP_CONTAIN = new ValueProperty(TYPE, "Contain");

	public void setContain(String value);

	public Value<String> getContain();

	/**
	 * Defaults to 100, the same value AppLogQueryCriteriaFactory sets on new entries; the
	 * validation rule flags zero or negative values.
	 */
	@Label(standard = "&limit")
	@DefaultValue(text = "100")
	@Type(base = Integer.class)
	@Validation(rule = "${ Limit > 0 }", message = "Limit must be greater than 0.")
	@Documentation(content = "The max number of search records to be returned. If the value is not specified or the specified value is not a positive integer, the tool does not request for limiting the search results. The default value is determined by Oracle Cloud.")
	ValueProperty PROP_LIMIT = new ValueProperty(TYPE, "Limit");

	public void setLimit(String value);

	public void setLimit(Integer value);
	
	public Value<Integer> getLimit();
	
	/**
	 * Counts units of LastType below and must be at least 1; for example, a value of 3 combined
	 * with the default DAYS.
	 */
	@Label(standard = "time &scope")
	@Type(base = Integer.class)
	@XmlBinding(path = "last-value")
	@NumericRange(min = "1")
	@Documentation(content = "The last time scope within which the search has to be performed.")
	ValueProperty PROP_LAST_VALUE = new ValueProperty(TYPE, "LastValue");

	public void setLastValue(String value);

	public void setLastValue(Integer value);
	
	public Value<Integer> getLastValue();

	@Label(standard = "last type")
	@Type(base = LastType.class)
	@DefaultValue(text = "DAYS")
	@XmlBinding(path = "last-type")
	ValueProperty PROP_LAST_TYPE = new ValueProperty(TYPE, "LastType");

	public void setLastType(String value);

	public void setLastType(LastType value);

	public Value<LastType> getLastType();

	/**
	 * At least one severity must be chosen; each is stored as a severity element inside a
	 * severities wrapper. New entries start with WARNING, ERROR and INCIDENT_ERROR.
	 */
	@Label(standard = "se&verity")
	@Length(min = 1)
	@Type(base = ISeverityEnumItem.class)
	@XmlListBinding(path = "severities", mappings = {
			@XmlListBinding.Mapping(element = "severity", type = ISeverityEnumItem.class) }
	)
	@Documentation(content = "The severity of the log messages.")
	ListProperty PROP_SEVERITIES = new ListProperty(TYPE, "Severities");

	ElementList<ISeverityEnumItem> getSeverities();
}
