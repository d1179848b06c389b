/* Stand-in for Sapphire's FileSystemResourceType: the kind of file system entry a path value must name. */
package org.eclipse.sapphire.modeling.annotations;

public enum FileSystemResourceType
{
    FILE,
    FOLDER
}
