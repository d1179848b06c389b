/*
 * Describes the manifest object wizard page: a required file name, a segment container and a
 * segment prefix, with a content type derived from them. ContainerValueProvider suggests segment
 * containers from the transient StorageService, and SegmentPrefixValueProvider supplies the
 * prefix. ContentTypeDefaultValueProvider reads all three to guess the content type. Without a
 * StorageService, no containers are suggested and the content type defaults to
 * application/octet-stream.
 */
package oracle.eclipse.tools.cloud.storage;

import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.FileName;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DependsOn;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * The new manifest object wizard's page for core properties.
 * 
 */
public interface IManifestObjectProperties extends IObjectProperties
{
    ElementType TYPE = new ElementType( IManifestObjectProperties.class );
    
    // *** ManifestName ***
    
    @Label( standard = "name" )
    @Required
    @Type( base = FileName.class )
    @Service( impl = ManifestObjectNameValidationService.class )
    ValueProperty PROP_MANIFEST_NAME = new ValueProperty( TYPE, "ManifestName" );
    
    Value<FileName> getManifestName();
    void setManifestName( String value );
    void setManifestName( FileName value );
    
    // *** SegmentContainer ***
    
    @Label( standard = "segment container" )
    @Required
    @Type( base = String.class )
    @Service( impl = ContainerValueProvider.class )
    ValueProperty PROP_SEGMENT_CONTAINER = new ValueProperty( TYPE, "SegmentContainer" );

    Value<String> getSegmentContainer();
    void setSegmentContainer( String value );
    
    // *** Prefix ***
    
    @Label( standard = "prefix" )
    @Required
    @Type( base = String.class )
    @Service( impl = SegmentPrefixValueProvider.class )
    ValueProperty PROP_PREFIX = new ValueProperty( TYPE, "Prefix" );

    Value<String> getPrefix();
    void setPrefix( String value );
    
    // *** ContentType ***
    
    @Label( standard = "content type" )
    @DependsOn("Prefix")
    @Required
    @Service(impl = ContentTypeDefaultValueProvider.class)
    ValueProperty PROP_CONTENT_TYPE = new ValueProperty( TYPE, "ContentType" );

    Value<String> getContentType();
    void setContentType( String value );
    
    // *** StorageService ***
    
    @Type( base = StorageServiceDesc.class )
    TransientProperty PROP_STORAGE_SERVICE = new TransientProperty( TYPE, "StorageService" );
    
    Transient<StorageServiceDesc> getStorageService();
    void setStorageService( StorageServiceDesc value );
}
