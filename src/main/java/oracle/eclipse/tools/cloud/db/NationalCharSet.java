/*
 * Lists the national character sets offered for a new database. The EnumSerialization text is the
 * stored form, so defaults such as AL16UTF16 in NewDBaasInstance must match it exactly.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The set of national database character set encoding values supported by the Oracle Cloud Database Service.
 */
public enum NationalCharSet
{
    @Label( standard = "AL16UTF16 - Unicode UTF16 Universal character set" )
    @EnumSerialization( primary = "AL16UTF16" )
    AL16UTF16, // Unicode UTF16 Universal character set

    @Label( standard = "UTF8 - Unicode 3.0 Universal character set CESU-8 form 24-bit" )
    @EnumSerialization( primary = "UTF8" )
    UTF8, // Unicode 3.0 Universal character set, CESU-8 form, 24-bit

}
