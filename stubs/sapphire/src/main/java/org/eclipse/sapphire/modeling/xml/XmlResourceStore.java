/* Stand-in for Sapphire's XmlResourceStore: a DOM document (JDK DOM, namespace aware) over a byte store. */
package org.eclipse.sapphire.modeling.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.sapphire.modeling.ByteArrayResourceStore;
import org.eclipse.sapphire.modeling.FileResourceStore;
import org.eclipse.sapphire.modeling.ResourceStore;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlResourceStore extends ResourceStore
{
    private final ByteArrayResourceStore base;
    private final Document document;

    public XmlResourceStore( final File file ) throws ResourceStoreException
    {
        this( new FileResourceStore( file ) );
    }

    public XmlResourceStore( final ByteArrayResourceStore base ) throws ResourceStoreException
    {
        this.base = base;
        this.document = parse( new ByteArrayInputStream( base.getContents() ) );
    }

    public XmlResourceStore( final InputStream in ) throws ResourceStoreException
    {
        this.base = null;
        this.document = parse( in );
    }

    private static Document parse( final InputStream in ) throws ResourceStoreException
    {
        try
        {
            final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware( true );
            final byte[] bytes = in.readAllBytes();
            if( new String( bytes, "UTF-8" ).trim().isEmpty() )
            {
                return f.newDocumentBuilder().newDocument();
            }
            return f.newDocumentBuilder().parse( new ByteArrayInputStream( bytes ) );
        }
        catch( Exception e )
        {
            throw new ResourceStoreException( e );
        }
    }

    public Document getDomDocument()
    {
        return this.document;
    }

    @Override
    public void save() throws ResourceStoreException
    {
        if( this.base == null )
        {
            return;
        }
        try
        {
            removeWhitespace( this.document );
            final Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty( OutputKeys.INDENT, "yes" );
            t.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
            t.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "4" );
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform( new DOMSource( this.document ), new StreamResult( out ) );
            this.base.setContents( out.toByteArray() );
            this.base.save();
        }
        catch( ResourceStoreException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new ResourceStoreException( e );
        }
    }

    private static void removeWhitespace( final Node node )
    {
        Node child = node.getFirstChild();
        while( child != null )
        {
            final Node next = child.getNextSibling();
            if( child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty() && node.getChildNodes().getLength() > 1 )
            {
                node.removeChild( child );
            }
            else
            {
                removeWhitespace( child );
            }
            child = next;
        }
    }

    @Override
    public <A> A adapt( final Class<A> adapterType )
    {
        final A a = super.adapt( adapterType );
        return a != null || this.base == null ? a : this.base.adapt( adapterType );
    }
}
