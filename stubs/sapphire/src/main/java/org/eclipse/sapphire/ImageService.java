/* Stand-in for Sapphire's ImageService: gives the image shown for an element. */
package org.eclipse.sapphire;

import org.eclipse.sapphire.services.DataService;

public abstract class ImageService extends DataService<ImageData>
{
    @Override
    protected final void init()
    {
        initImageService();
    }

    protected void initImageService()
    {
    }
}
