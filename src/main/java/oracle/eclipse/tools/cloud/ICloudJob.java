/*
 * Models one server job as a Sapphire element whose properties are all marked @ReadOnly. It holds
 * an id, the operation, the application and the status as strings, start, end and last-update
 * timestamps, and a duration. Each property is a static ValueProperty registered against TYPE, and
 * Sapphire binds the accessors to a property by the name string, so "StartTime" must match the
 * setStartTime/getStartTime suffix.
 */
package oracle.eclipse.tools.cloud;

import java.util.Date;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Serialization;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;

public interface ICloudJob extends Element {

	/**
	 * TYPE must stay above every PROP_ field, because interface fields initialize in textual order
	 * and a property built earlier would receive a null type.
	 */
	ElementType TYPE = new ElementType(ICloudJob.class);

	// *** Id ***

	@Label(standard = "id")
	@ReadOnly
	ValueProperty PROP_ID = new ValueProperty(TYPE, "Id"); //$NON-NLS-1$

	void setId(String value);

	Value<String> getId();

	// *** Operation ***

	@Label(standard = "operation")
	@ReadOnly
	ValueProperty PROP_OPERATION = new ValueProperty(TYPE, "Operation"); //$NON-NLS-1$

	void setOperation(String value);

	Value<String> getOperation();

	// *** Application ***

	@Label(standard = "application")
	@ReadOnly
	ValueProperty PROP_APPLICATION = new ValueProperty(TYPE, "Application"); //$NON-NLS-1$

	void setApplication(String value);

	Value<String> getApplication();

	// *** status ***

	@Label(standard = "status")
	@ReadOnly
	ValueProperty PROP_STATUS = new ValueProperty(TYPE, "Status"); //$NON-NLS-1$

	void setStatus(String value);

	Value<String> getStatus();

	// *** Start Time ***

	@Label(standard = "start time")
	@ReadOnly
	@Type(base = Date.class)
	@Serialization(primary = "yyyy-MM-dd HH:mm:ss zzz")
	ValueProperty PROP_START_TIME = new ValueProperty(TYPE, "StartTime"); //$NON-NLS-1$

	/**
	 * The String setter parses text in the primary serialization pattern yyyy-MM-dd HH:mm:ss zzz,
	 * so it needs the zone suffix to parse, while the Date setter stores the value directly.
	 */
	void setStartTime(String value);

	void setStartTime(Date value);

	Value<Date> getStartTime();

	// *** End Time ***

	@Label(standard = "end time")
	@ReadOnly
	@Type(base = Date.class)
	@Serialization(primary = "yyyy-MM-dd HH:mm:ss zzz")
	ValueProperty PROP_END_TIME = new ValueProperty(TYPE, "EndTime"); //$NON-NLS-1$

	void setEndTime(String value);

	void setEndTime(Date value);

	Value<Date> getEndTime();

	// *** Duration ***

	@Label(standard = "duration (seconds)")
	@ReadOnly
	@Type(base = Integer.class)
	ValueProperty PROP_DURATION = new ValueProperty(TYPE, "Duration"); //$NON-NLS-1$

	/**
	 * The value is an Integer count of seconds, as the label states, and nothing here derives it
	 * from the start and end times.
	 */
	void setDuration(String value);

	void setDuration(Integer value);

	Value<Integer> getDuration();

	// *** LastUpdateTime ***

	@Label(standard = "last update")
	@ReadOnly
	@Type(base = Date.class)
	@Serialization(primary = "yyyy-MM-dd HH:mm:ss zzz")
	ValueProperty PROP_LAST_UPDATE_TIME = new ValueProperty(TYPE, "LastUpdateTime"); //$NON-NLS-1$

	/**
	 * This uses the same date pattern as the start and end times, so all three timestamps read and
	 * write text in one format.
	 */
	void setLastUpdateTime(String value);

	void setLastUpdateTime(Date value);

	Value<Date> getLastUpdateTime();

}
