/* Stand-in for Sapphire's org.eclipse.sapphire.PossibleValues annotation: read at run time by the stand-in's model engine. */
package org.eclipse.sapphire;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface PossibleValues
{
    String property() default "";
    String[] values() default {};
    org.eclipse.sapphire.modeling.Status.Severity invalidValueSeverity() default org.eclipse.sapphire.modeling.Status.Severity.ERROR;
}
