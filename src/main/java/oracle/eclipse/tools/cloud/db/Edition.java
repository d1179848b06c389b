/*
 * Lists the database editions on offer. Sapphire shows each by its label and stores it by its
 * serialization string, so EEHP and EEEP persist as EE_HP and EE_EP rather than as their constant
 * names.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

public enum Edition {
    @Label( standard = "Standard Edition" )
    @EnumSerialization( primary = "SE" )
    SE,

    @Label( standard = "Enterprise Edition" )
    @EnumSerialization( primary = "EE" )
    EE,

    @Label( standard = "Enterprise Edition - High Performance" )
    @EnumSerialization( primary = "EE_HP" )
    EEHP,

    @Label( standard = "Enterprise Edition - Extreme Performance" )
    @EnumSerialization( primary = "EE_EP" )
    EEEP
}
