/*
 * Sapphire model for a storage service's configuration: its name, REST endpoint, quota and usage
 * figures, a long-text REST command, and a list of further key pairs. It extends IKeyPairConfig,
 * so the service element itself carries key-pair fields, while PROP_OBJECT_KEY_PAIRS holds
 * additional IKeyPairConfig elements in a fixed order. The StorageServiceDesc is attached as a
 * transient property, so the live service descriptor travels with the model without being
 * persisted.
 */
package oracle.eclipse.tools.cloud.storage;

import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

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
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface IStorageServiceConfig extends IKeyPairConfig {

    public ElementType TYPE = new ElementType(IStorageServiceConfig.class);

    // *** PROP_NAME ***
    @Label(standard = "&name")
    @Required
    public ValueProperty PROP_NAME = new ValueProperty(TYPE, "Name"); //$NON-NLS-1$

    public Value<String> getName();

    public void setName(String value);

    // *** PROP_REST_URL ***
    @Label(standard = "&REST URL")
    public ValueProperty PROP_REST_URL = new ValueProperty(TYPE, "RestUrl"); //$NON-NLS-1$

    public Value<String> getRestUrl();

    public void setRestUrl(String value);

    // *** STORAGE SERVICE ***

    @Type(base = StorageServiceDesc.class)
    public TransientProperty PROP_STORAGE_SERVICE = new TransientProperty(TYPE, "StorageService");

    public Transient<StorageServiceDesc> getStorageService();

    public void setStorageService(StorageServiceDesc svc);

    // *** PROP_QUOTA ***
    @Label(standard = "qu&ota")
    public ValueProperty PROP_QUOTA = new ValueProperty(TYPE, "Quota"); //$NON-NLS-1$

    public Value<String> getQuota();

    public void setQuota(String value);

    // *** PROP_USED ***
    @Label(standard = "&Used")
    public ValueProperty PROP_USED = new ValueProperty(TYPE, "Used"); //$NON-NLS-1$

    public Value<String> getUsed();

    public void setUsed(String value);

    // *** PROP_AUTH_TOKEN ***
    @Type(base = String.class)
    @Label(standard = "&REST command")
    @LongString
    @Documentation(content = "The CURL command with authentication token which can be used to access Storage Service from command line.") //$NON-NLS-1$
    public ValueProperty PROP_AUTH_TOKEN = new ValueProperty(TYPE, "AuthToken"); //$NON-NLS-1$

    public Value<String> getAuthToken();

    public void setAuthToken(String value);

    // *** PROP_OBJECT_KEY_PAIRS ***
    @Label(standard = "Object encryption key pairs")
    @Type(base = IKeyPairConfig.class)
    @FixedOrderList
    @Documentation(content = "List of container specific key pairs")
    public ListProperty PROP_OBJECT_KEY_PAIRS = new ListProperty(TYPE, "ObjectKeyPairs"); //$NON-NLS-1$

    public ElementList<IKeyPairConfig> getObjectKeyPairs();
}
