/*
 * Controls the root element of the settings document for IMavenSettingsModel. createRootElement
 * builds a settings root in the Maven settings 1.0.0 namespace, together with its schema location.
 * checkRootElement accepts an existing document whose root is named settings in any Maven settings
 * namespace version, or in none.
 */
package oracle.eclipse.tools.cloud.maven.config;

import java.util.Collections;

import oracle.eclipse.tools.common.util.ObjectUtil;

import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.StandardRootElementController;
import org.eclipse.sapphire.modeling.xml.XmlResource;
import org.w3c.dom.Element;

public class MavenSettingsRootElementController extends StandardRootElementController
{
	@Override
	public void init( final XmlResource resource )
    {
        super.init( resource );
    }

	public void createRootElement( )
	{
		// The arguments are the namespace, an empty prefix so that the namespace is the default
		// one, the root name, and a namespace-to-schema-location map with one entry.
		final RootElementInfo rinfo = new RootElementInfo
		(
			"http://maven.apache.org/SETTINGS/1.0.0", 
			"", 
			"settings", 
			Collections.singletonMap ("http://maven.apache.org/SETTINGS/1.0.0", " http://maven.apache.org/xsd/settings-1.0.0.xsd")
		);

		createRootElement( resource().adapt( RootXmlResource.class ).getDomDocument(), rinfo );
	}

	public boolean checkRootElement( )
	{
		final Element root = resource().adapt( RootXmlResource.class ).getDomDocument().getDocumentElement();

		final String localName = root.getLocalName();
		final String namespace = root.getNamespaceURI();

		// Only the namespace prefix is compared, so a root in another settings schema version also
		// passes, as does a root without a namespace.
		if( ObjectUtil.equal( localName, "settings" ) && ( namespace == null || namespace.startsWith ("http://maven.apache.org/SETTINGS/") ) )
		{
			return true;
		}

		return false;
	}
}
