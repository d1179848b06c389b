package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The set of software version values supported by the Oracle Cloud Database Service.
 */
public enum Version
{
    @Label( standard = "oracle database 11g release 2" )
    @EnumSerialization( primary = "11.2.0.4" )
    Oracle11g,
    
    @Label( standard = "oracle database 12c release 1" )
    @EnumSerialization( primary = "12.1.0.2" )
    Oracle12c
}
