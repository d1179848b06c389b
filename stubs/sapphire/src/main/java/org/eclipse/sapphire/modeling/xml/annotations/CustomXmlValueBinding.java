/* Stand-in for Sapphire's org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding annotation: read at run time by the stand-in's model engine. */
package org.eclipse.sapphire.modeling.xml.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface CustomXmlValueBinding
{
    Class<?> impl();
}
