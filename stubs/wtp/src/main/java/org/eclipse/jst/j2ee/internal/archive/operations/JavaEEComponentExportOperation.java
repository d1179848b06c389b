/* Stand-in for JST's org.eclipse.jst.j2ee.internal.archive.operations.JavaEEComponentExportOperation: writes
   the archive of a Java EE project: each resource folder of its component at its deploy path (Java source
   folders give the compiled output of the project instead, unless sources are exported too), and each
   reference at its deploy path: referenced projects as archives of their own (web as .war, others as
   .jar), referenced archives copied. */
package org.eclipse.jst.j2ee.internal.archive.operations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.j2ee.application.internal.operations.J2EEArtifactExportDataModelProvider;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualArchiveComponent;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class JavaEEComponentExportOperation implements IDataModelOperation {

    private static final String PLUGIN_ID = "org.eclipse.jst.j2ee";

    private final IDataModel model;

    public JavaEEComponentExportOperation( final IDataModel model ) {
        this.model = model;
    }

    public IStatus execute( final IProgressMonitor monitor, final IAdaptable info ) throws ExecutionException {
        final String projectName = this.model.getStringProperty( J2EEArtifactExportDataModelProvider.PROJECT_NAME );
        final String destination = this.model.getStringProperty( J2EEArtifactExportDataModelProvider.ARCHIVE_DESTINATION );
        final boolean overwrite = this.model.getBooleanProperty( J2EEArtifactExportDataModelProvider.OVERWRITE_EXISTING );
        final boolean sources = this.model.getBooleanProperty( J2EEArtifactExportDataModelProvider.EXPORT_SOURCE_FILES );
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( projectName );
        if( !project.isAccessible() ) {
            return new Status( IStatus.ERROR, PLUGIN_ID, 1, "Project " + projectName + " does not exist or is closed.", null );
        }
        if( destination.length() == 0 ) {
            return new Status( IStatus.ERROR, PLUGIN_ID, 1, "No archive destination is given.", null );
        }
        final File dest = new File( destination );
        if( dest.exists() && !overwrite ) {
            return new Status( IStatus.ERROR, PLUGIN_ID, 1, "The archive " + destination + " exists.", null );
        }
        if( monitor != null ) {
            monitor.subTask( "Exporting " + projectName );
        }
        try {
            if( dest.getAbsoluteFile().getParentFile() != null ) {
                dest.getAbsoluteFile().getParentFile().mkdirs();
            }
            try( OutputStream out = new FileOutputStream( dest ) ) {
                writeArchive( project, sources, out, new HashSet<>() );
            }
            return Status.OK_STATUS;
        }
        catch( IOException | CoreException e ) {
            throw new ExecutionException( "Exporting " + projectName + " to " + destination + " failed: " + e.getMessage(), e );
        }
    }

    private static void writeArchive( final IProject project, final boolean sources, final OutputStream target, final Set<IProject> seen )
        throws IOException, CoreException {
        seen.add( project );
        final VirtualComponent comp = new VirtualComponent( project );
        final Set<String> names = new HashSet<>();
        final ZipOutputStream zip = new ZipOutputStream( target );
        final List<IPath> sourceFolders = VirtualComponent.sourceFolders( project );
        final Set<String> outputsWritten = new HashSet<>();
        for( Object[] mapping : comp.getResourceMappings() ) {
            final IPath deployPath = (IPath) mapping[ 0 ];
            final IContainer folder = (IContainer) mapping[ 1 ];
            final boolean isSource = sourceFolders.contains( folder.getFullPath() );
            if( !isSource || sources ) {
                addFolder( zip, names, folder, deployPath, project, isSource ? null : outputFolders( project ) );
            }
            if( isSource && outputsWritten.add( deployPath.toString() ) ) {
                for( IContainer out : outputFolders( project ) ) {
                    addFolder( zip, names, out, deployPath, project, null );
                }
            }
        }
        for( IVirtualReference ref : comp.getReferences() ) {
            final IVirtualComponent c = ref.getReferencedComponent();
            final String entry = join( ref.getRuntimePath(), ref.getArchiveName() );
            if( c instanceof VirtualArchiveComponent ) {
                final File f = ( (VirtualArchiveComponent) c ).getUnderlyingDiskFile();
                if( f.isFile() && names.add( entry ) ) {
                    zip.putNextEntry( new ZipEntry( entry ) );
                    Files.copy( f.toPath(), zip );
                    zip.closeEntry();
                }
            }
            else if( c != null && c.getProject() != null && !seen.contains( c.getProject() ) && names.add( entry ) ) {
                zip.putNextEntry( new ZipEntry( entry ) );
                writeArchive( c.getProject(), sources, zip, seen );
                zip.closeEntry();
            }
        }
        zip.finish();
    }

    private static String join( final IPath runtimePath, final String name ) {
        String base = runtimePath == null ? "" : runtimePath.makeRelative().toString();
        if( base.length() > 0 && !base.endsWith( "/" ) ) {
            base = base + "/";
        }
        return base + name;
    }

    private static void addFolder( final ZipOutputStream zip, final Set<String> names, final IContainer folder, final IPath deployPath,
                                   final IProject project, final List<IContainer> excluded ) throws IOException {
        if( folder.getLocation() == null ) {
            return;
        }
        final File dir = folder.getLocation().toFile();
        if( !dir.isDirectory() ) {
            return;
        }
        final List<File> skip = new ArrayList<>();
        if( excluded != null ) {
            for( IContainer c : excluded ) {
                if( c.getLocation() != null ) {
                    skip.add( c.getLocation().toFile() );
                }
            }
        }
        addDir( zip, names, dir, deployPath.makeRelative().toString(), folder.getType() == IResource.PROJECT, skip );
    }

    private static void addDir( final ZipOutputStream zip, final Set<String> names, final File dir, final String prefix,
                                final boolean projectRoot, final List<File> skip ) throws IOException {
        final File[] files = dir.listFiles();
        if( files == null ) {
            return;
        }
        for( File f : files ) {
            if( skip.contains( f ) || projectRoot && f.getName().startsWith( "." ) ) {
                continue;
            }
            final String name = prefix.length() == 0 ? f.getName() : prefix + "/" + f.getName();
            if( f.isDirectory() ) {
                if( names.add( name + "/" ) ) {
                    zip.putNextEntry( new ZipEntry( name + "/" ) );
                    zip.closeEntry();
                }
                addDir( zip, names, f, name, false, skip );
            }
            else if( names.add( name ) ) {
                zip.putNextEntry( new ZipEntry( name ) );
                Files.copy( f.toPath(), zip );
                zip.closeEntry();
            }
        }
    }

    private static List<IContainer> outputFolders( final IProject project ) {
        final List<IContainer> list = new ArrayList<>();
        try {
            if( project.hasNature( JavaCore.NATURE_ID ) ) {
                final IJavaProject jp = JavaCore.create( project );
                addOutput( list, jp.getOutputLocation() );
                for( IClasspathEntry e : jp.getRawClasspath() ) {
                    if( e.getEntryKind() == IClasspathEntry.CPE_SOURCE && e.getOutputLocation() != null ) {
                        addOutput( list, e.getOutputLocation() );
                    }
                }
            }
        }
        catch( CoreException e ) {
            // no Java output
        }
        return list;
    }

    private static void addOutput( final List<IContainer> list, final IPath path ) {
        final IContainer c = path.segmentCount() == 1 ? ResourcesPlugin.getWorkspace().getRoot().getProject( path.segment( 0 ) )
            : ResourcesPlugin.getWorkspace().getRoot().getFolder( path );
        if( !list.contains( c ) ) {
            list.add( c );
        }
    }
}
