/*
 * Declares the Sapphire model behind a storage object's property page. It holds read-only name,
 * URL, size and encryption values, an editable ordered list of custom metadata entries, and a
 * transient link to the owning container. Because it extends IKeyPairConfig, the same element also
 * carries the key-pair fields used for encryption. ObjectPropertyResource supplies these values
 * through bindings keyed on the PROP_ constants declared here.
 */
package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.FixedOrderList;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface IObjectProperties extends Element, IKeyPairConfig {

    /**
     * Every property definition below registers against this type, so it must stay declared before
     * the PROP_ constants that reference it.
     */
    ElementType TYPE = new ElementType(IObjectProperties.class);

    // *** PROP_NAME ***
    @Label(standard = "&name")
    @Required
    ValueProperty PROP_NAME = new ValueProperty(TYPE, "Name"); //$NON-NLS-1$

    Value<String> getName();

    void setName(String obj);

    // *** PROP_URL ***
    @Label(standard = "&URL")
    @ReadOnly
    ValueProperty PROP_URL = new ValueProperty(TYPE, "Url"); //$NON-NLS-1$

    Value<String> getUrl();

    void setUrl(String obj);

    // *** PROP_SIZE ***
    @Label(standard = "&size")
    @ReadOnly
    ValueProperty PROP_SIZE = new ValueProperty(TYPE, "Size"); //$NON-NLS-1$

    Value<String> getSize();

    void setSize(String obj);

    // *** PROP_ENCRYPTED ***
    @Type(base = Boolean.class)
    @ReadOnly
    ValueProperty PROP_ENCRYPTED = new ValueProperty(TYPE, "Encrypted"); //$NON-NLS-1$

    Value<Boolean> isEncrypted();

    void setEncrypted(String value);

    void setEncrypted(Boolean value);

    // *** PROP_CUSTOM_METADATA ***
    @Label(standard = "custom &metadata")
    @Type(base = IMetaData.class)
    @FixedOrderList
    @Documentation(content = "List of custom meta data")
    ListProperty PROP_CUSTOM_METADATA = new ListProperty(TYPE, "CustomMetadata"); //$NON-NLS-1$

    ElementList<IMetaData> getCustomMetadata();

    /**
     * A transient property keeps the live StorageContainer instance in memory only and is never
     * written to the backing resource.
     */
    @Type(base = oracle.eclipse.tools.cloud.storage.StorageContainer.class)
    TransientProperty PROP_CONTAINER = new TransientProperty(TYPE, "Container");

    Transient<StorageContainer> getContainer();

    void setContainer(StorageContainer con);
}
