/*
 * Filter modes for a connection; the serialization string of each constant is the text the model
 * stores and the enablement expressions compare against.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

public enum ConnectionFilterType {

    @Label(standard = "Expression")
    @EnumSerialization(primary = "Expression")
    Expression,

    @Label(standard = "Selection")
    @EnumSerialization(primary = "Selection")
    Selection,

    @Label(standard = "Disable filter")
    @EnumSerialization(primary = "NoFitler")
    NoFilter
}
