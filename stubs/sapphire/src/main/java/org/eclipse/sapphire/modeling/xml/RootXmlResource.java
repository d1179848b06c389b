/* Stand-in for Sapphire's RootXmlResource: the XML resource of a model's root element over an XmlResourceStore; save() writes the document to the store. */
package org.eclipse.sapphire.modeling.xml;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlRootBinding;
import org.w3c.dom.Document;

public class RootXmlResource extends XmlResource
{
    private final XmlResourceStore store;
    private RootElementController controller;

    public RootXmlResource( final XmlResourceStore store )
    {
        super( null );
        this.store = store;
    }

    @Override
    public void init( final Element element )
    {
        super.init( element );
        final CustomXmlRootBinding custom = element.type().getAnnotation( CustomXmlRootBinding.class );
        if( custom != null )
        {
            try
            {
                this.controller = (RootElementController) custom.value().getDeclaredConstructor().newInstance();
            }
            catch( ReflectiveOperationException e )
            {
                throw new IllegalStateException( e );
            }
        }
        else
        {
            this.controller = new StandardRootElementController();
        }
        this.controller.init( this );
    }

    public Document getDomDocument()
    {
        return this.store.getDomDocument();
    }

    @Override
    public RootXmlResource root()
    {
        return this;
    }

    @Override
    public XmlElement getXmlElement( final boolean createIfNecessary )
    {
        org.w3c.dom.Element root = getDomDocument().getDocumentElement();
        if( root == null && createIfNecessary )
        {
            this.controller.createRootElement();
            root = getDomDocument().getDocumentElement();
        }
        return root == null ? null : new XmlElement( this.store, root );
    }

    @Override
    public void save() throws ResourceStoreException
    {
        getXmlElement( true );
        this.store.save();
    }

    @Override
    public <A> A adapt( final Class<A> adapterType )
    {
        final A a = super.adapt( adapterType );
        return a != null ? a : this.store.adapt( adapterType );
    }
}
