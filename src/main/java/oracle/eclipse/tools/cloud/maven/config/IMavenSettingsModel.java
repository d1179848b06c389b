/*
 * Describes Maven user settings as a Sapphire element whose only property is the list of server
 * entries. MavenSettingsRootElementController supplies and checks the root element, and
 * MavenSettingsModelFactory instantiates this type over a file store.
 */
package oracle.eclipse.tools.cloud.maven.config;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlRootBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@CustomXmlRootBinding(MavenSettingsRootElementController.class)
public interface IMavenSettingsModel extends Element
{
	public static final String SETTINGS_FILE_NAME = "settings.xml";

	public static final ElementType TYPE = new ElementType(IMavenSettingsModel.class);
	
	/**
	 * Each server element under the servers child of the root becomes one IServer in this list.
	 * Inserting into the list adds such an element to the document.
	 */
	@Type(base = IServer.class)
	@XmlListBinding(path = "servers", mappings = {
            @XmlListBinding.Mapping(element = "server", type = IServer.class) })
    ListProperty PROP_SERVERS = new ListProperty(TYPE, "servers");	
	
	ElementList<IServer> getServers();
}
