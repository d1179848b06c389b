/* Stand-in for Sapphire's org.eclipse.sapphire.modeling.annotations.EnumSerialization annotation: read at run time by the stand-in's model engine. */
package org.eclipse.sapphire.modeling.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface EnumSerialization
{
    String primary();
}
