/*
 * Wraps one Severity value as a list element so a model can hold a set of chosen severities; Item
 * is required and unique, so validation flags an empty item or the same severity twice in one
 * list.
 */
package oracle.eclipse.tools.cloud.log;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Unique;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface ISeverityEnumItem extends Element {
	ElementType TYPE = new ElementType(ISeverityEnumItem.class);

	@Label(standard = "item")
	@Required
	@Unique
	@Type(base = Severity.class)
	ValueProperty PROP_ITEM = new ValueProperty(TYPE, "Item");
	void setItem(String item);
	void setItem(Severity item);
	Value<Severity> getItem();
}
