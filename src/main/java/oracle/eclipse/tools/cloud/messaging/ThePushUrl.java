/*
 * Declares the Sapphire model element for a push URL target: a required URL, the HTTP method used
 * to deliver, an optional user and password, a verification token and a list of extra HTTP
 * headers. Sapphire builds the implementation from these property constants and their accessors.
 */
package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.SensitiveData;

/**
 * Push URL target: an HTTP end point that receives the messages
 */

@Label( standard = "push URL" )
public interface ThePushUrl extends IPushUri
{
    ElementType TYPE = new ElementType( ThePushUrl.class );

    /**
     * Required, so a push URL target without a URL fails validation.
     */
    @Label( standard = "&URL" )
    @Required
    ValueProperty PROP_URL = new ValueProperty( TYPE, "Url" );

    Value<String> getUrl();

    void setUrl( String value );

    /**
     * Typed by MethodType, so the stored text must name one of its constants; with nothing set,
     * the default text Post gives MethodType.Post, labelled POST.
     */
    @Type( base = MethodType.class )
    @Label( standard = "&method" )
    @DefaultValue( text = "Post" )
    ValueProperty PROP_METHOD = new ValueProperty( TYPE, "Method" );

    Value<MethodType> getMethod();

    /**
     * The text form takes a constant name such as Put, while the overload below takes the enum
     * value itself.
     */
    void setMethod( String value );

    void setMethod( MethodType value );

    @Label( standard = "&user" )
    ValueProperty PROP_USER = new ValueProperty( TYPE, "User" );

    Value<String> getUser();

    void setUser( String value );

    /**
     * Marked as sensitive data so the model treats the password as a secret value.
     */
    @Label( standard = "&password" )
    @SensitiveData
    ValueProperty PROP_PASSWORD = new ValueProperty( TYPE, "Password" );

    Value<String> getPassword();

    void setPassword( String value );

    @Label( standard = "&verification token" )
    ValueProperty PROP_VERIFICATION_TOKEN = new ValueProperty( TYPE, "VerificationToken" );

    Value<String> getVerificationToken();

    void setVerificationToken( String value );

    /**
     * A list of HttpHeader elements; it is empty when no headers were added.
     */
    @Type( base = HttpHeader.class )
    @Label( standard = "HTTP headers" )
    ListProperty PROP_HTTP_HEADERS = new ListProperty( TYPE, "HttpHeaders" );

    ElementList<HttpHeader> getHttpHeaders();
}
