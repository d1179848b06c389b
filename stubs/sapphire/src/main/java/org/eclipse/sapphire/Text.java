/* Stand-in for Sapphire's org.eclipse.sapphire.Text annotation: read at run time by the stand-in's model engine. */
package org.eclipse.sapphire;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface Text
{
    String value() default "";
}
