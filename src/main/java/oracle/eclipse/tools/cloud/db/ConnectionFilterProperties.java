/*
 * Sapphire model of a database connection's schema filter, where the filter-type value picks one
 * of three modes and the enablement expressions switch the other properties on only for the
 * matching mode. Expression mode uses an expression kind and the expression text. Selection mode
 * uses a list of schema entries whose candidate names come from a values service. A new element
 * starts in Expression mode with the Contains kind, because of the two default values.
 */
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.cloud.db.internal.ExpressionCollationService;
import oracle.eclipse.tools.database.connectivity.operations.internal.SchemaValuesProvider;
import oracle.eclipse.tools.database.model.DBElement;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Length;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Unique;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Enablement;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

public interface ConnectionFilterProperties extends DBElement {

  ElementType TYPE = new ElementType(ConnectionFilterProperties.class);

  /**
   * Stored as the enum's serialized text, so the default "Expression" and the 'Expression' and
   * 'Selection' checks in the enablement rules must match ConnectionFilterType's serialization
   * strings.
   */
  @Type(base = ConnectionFilterType.class)
  @Label(standard = "&connection filter type")
  @DefaultValue(text = "Expression")
  ValueProperty PROP_CONNECTION_FILTER_TYPE = new ValueProperty(TYPE, "ConnectionFilterType");

  Value<ConnectionFilterType> getConnectionFilterType();
  void setConnectionFilterType(String value);
  void setConnectionFilterType(ConnectionFilterType value);

  @Type(base = ConnectionFilterExpressionType.class)
  @Enablement(expr = "${ConnectionFilterType == 'Expression'}")
  @Label(standard = "&expression")
  @DefaultValue(text = "Contains")
  @Service(impl = ExpressionCollationService.class, context = Service.Context.METAMODEL)
  ValueProperty PROP_CONNECTION_FILTER_EXPRESSION_TYPE = new ValueProperty(TYPE, "ConnectionFilterExpressionType");

  Value<ConnectionFilterExpressionType> getConnectionFilterExpressionType();
  void setConnectionFilterExpressionType(String value);
  void setConnectionFilterExpressionType(ConnectionFilterExpressionType value);

  /**
   * Enabled only in Expression mode; with no default or label it starts empty and is marked
   * required.
   */
  @Required
  @Enablement(expr = "${ConnectionFilterType == 'Expression'}")

  ValueProperty PROP_EXPRESSION = new ValueProperty(TYPE, "Expression");

  Value<String> getExpression();
  void setExpression(String value);

  /**
   * In Selection mode at least one schema entry is expected (Length min 1), and
   * SchemaValuesProvider supplies the names offered for the entries.
   */
  @Label(standard = "&schemas")
  @Enablement(expr = "${ConnectionFilterType == 'Selection'}")
  @Type(base = ConnectionFilterSchema.class)
  @Length(min = 1)
  @Service(impl = SchemaValuesProvider.class)
  ListProperty PROP_SCHEMAS = new ListProperty(TYPE, "Schemas");

  ElementList<ConnectionFilterSchema> getSchemas();

  interface ConnectionFilterSchema extends Element {

      ElementType TYPE = new ElementType(ConnectionFilterSchema.class);

      @Label(standard = "schema")
      @Unique
      ValueProperty PROP_SCHEMA_NAME = new ValueProperty(TYPE, "SchemaName");

      Value<String> getSchemaName();
      void setSchemaName(String value);
  }
}
