/*
 * Describes one read-only row of a service instance log view, whose values
 * ApplicationLogModelResource.LogResource reads from a string map. LogMessageImageService is
 * registered as a service on every entry.
 */
package oracle.eclipse.tools.cloud.log;

import java.util.Date;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Serialization;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Service;

@Service(impl = LogMessageImageService.class)
public interface IServiceInstanceLogEntry extends Element {

	ElementType TYPE = new ElementType(IServiceInstanceLogEntry.class);

	/**
	 * The map's timestamp string is converted to a Date using this pattern: four-digit year,
	 * month, day, 24-hour time and a zone name.
	 */
	@Label(standard = "time")
	@ReadOnly
	@Type(base = Date.class)
	@Serialization(primary = "yyyy-MM-dd HH:mm:ss zzz")
	ValueProperty PROP_TIMESTAMP = new ValueProperty(TYPE, "Timestamp");

	public void setTimestamp(String value);

	public void setTimestamp(Date value);

	public Value<Date> getTimestamp();

	@Label(standard = "level")
	@ReadOnly
	ValueProperty PROP_LEVEL = new ValueProperty(TYPE, "Level");

	public void setLevel(String value);

	public Value<String> getLevel();

	/**
	 * Has an empty label; the string from the map is converted to the Severity enum.
	 */
	@Label(standard = "")
	@ReadOnly
	@Type(base = Severity.class)
	ValueProperty PROP_SEVERITY = new ValueProperty(TYPE, "Severity");

	public void setSeverity(String value);

	public void setSeverity(Severity value);

	public Value<Severity> getSeverity();

	@Label(standard = "message")
	@ReadOnly
	ValueProperty PROP_MESSAGE = new ValueProperty(TYPE, "Message");

	public void setMessage(String value);

	public Value<String> getMessage();

	/**
	 * LongString marks the details as long, possibly multi-line text.
	 */
	@LongString
	@Label(standard = "details")
	@ReadOnly
	ValueProperty PROP_DETAILS = new ValueProperty(TYPE, "Details");

	public void setDetails(String value);

	public Value<String> getDetails();
}
