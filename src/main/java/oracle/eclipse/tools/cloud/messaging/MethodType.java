package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The HTTP method a push listener uses to deliver a message to a push URL.
 */
public enum MethodType
{
    @Label( standard = "POST" )
    Post,

    @Label( standard = "PUT" )
    Put
}
