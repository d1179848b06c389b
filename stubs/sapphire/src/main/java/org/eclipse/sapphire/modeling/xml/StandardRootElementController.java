/* Stand-in for Sapphire's StandardRootElementController: root element from the model's @XmlBinding, @XmlNamespace and @XmlSchema. */
package org.eclipse.sapphire.modeling.xml;

import java.util.Collections;
import java.util.Map;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlNamespace;
import org.eclipse.sapphire.modeling.xml.annotations.XmlSchema;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StandardRootElementController extends RootElementController
{
    public static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    public static class RootElementInfo
    {
        public final String namespace;
        public final String defaultPrefix;
        public final String elementName;
        public final Map<String,String> schemas;

        public RootElementInfo( final String namespace, final String defaultPrefix, final String elementName, final Map<String,String> schemas )
        {
            this.namespace = namespace;
            this.defaultPrefix = defaultPrefix;
            this.elementName = elementName;
            this.schemas = schemas == null ? Collections.<String,String>emptyMap() : schemas;
        }
    }

    protected RootElementInfo getRootElementInfo()
    {
        final ElementType type = resource().element().type();
        final XmlBinding binding = type.getAnnotation( XmlBinding.class );
        final XmlNamespace ns = type.getAnnotation( XmlNamespace.class );
        final XmlSchema schema = type.getAnnotation( XmlSchema.class );
        final String name = binding != null ? binding.path() : XmlResource.xmlName( type.getSimpleName() );
        return new RootElementInfo( ns == null ? null : ns.uri(), ns == null ? "" : ns.prefix(), name,
            schema == null ? null : Collections.singletonMap( schema.namespace(), schema.location() ) );
    }

    @Override
    public void createRootElement()
    {
        createRootElement( ( (RootXmlResource) resource().adapt( RootXmlResource.class ) ).getDomDocument(), getRootElementInfo() );
    }

    protected void createRootElement( final Document document, final RootElementInfo info )
    {
        final String ns = info.namespace == null || info.namespace.isEmpty() ? null : info.namespace;
        final String qname = info.defaultPrefix == null || info.defaultPrefix.isEmpty() ? info.elementName : info.defaultPrefix + ":" + info.elementName;
        final Element root = document.createElementNS( ns, qname );
        if( ns != null )
        {
            root.setAttributeNS( "http://www.w3.org/2000/xmlns/", info.defaultPrefix == null || info.defaultPrefix.isEmpty() ? "xmlns" : "xmlns:" + info.defaultPrefix, ns );
        }
        if( ! info.schemas.isEmpty() )
        {
            final StringBuilder loc = new StringBuilder();
            for( Map.Entry<String,String> e : info.schemas.entrySet() )
            {
                if( loc.length() > 0 )
                {
                    loc.append( ' ' );
                }
                loc.append( e.getKey() ).append( ' ' ).append( e.getValue().trim() );
            }
            root.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:xsi", XSI_NAMESPACE );
            root.setAttributeNS( XSI_NAMESPACE, "xsi:schemaLocation", loc.toString() );
        }
        final Element old = document.getDocumentElement();
        if( old != null )
        {
            document.replaceChild( root, old );
        }
        else
        {
            document.appendChild( root );
        }
    }
}
