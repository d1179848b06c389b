/*
 * Lists the two service levels. NewDBaasInstance enables most creation settings only when the
 * stored text is PAAS, so choosing BASIC leaves them disabled.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The set of service levels supported by the Oracle Cloud Database Service.
 */
public enum ServiceLevel
{
    @Label( standard = "oracle database cloud service" )
    @EnumSerialization( primary = "PAAS" )
    PAAS,

    @Label( standard = "oracle database cloud service - vitual image" )
    @EnumSerialization( primary = "BASIC" )
    BASIC
}
