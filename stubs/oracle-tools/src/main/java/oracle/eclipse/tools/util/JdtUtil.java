/*
 * Stand-in for JdtUtil of the sibling plug-in oracle.eclipse.tools.util: finds, creates and checks
 * Java VM installs through JDT launching's real VM registry (JavaRuntime).
 */
package oracle.eclipse.tools.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.sapphire.Version;
import org.eclipse.sapphire.VersionConstraint;
import org.eclipse.sapphire.modeling.Status;

public final class JdtUtil {

    public static final String STANDARD_VM_TYPE = "org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType";

    private JdtUtil() {
    }

    public static IVMInstallType findStandardJvmType() {
        return JavaRuntime.getVMInstallType(STANDARD_VM_TYPE);
    }

    public static boolean isValidJvmInstall(final IPath location) {
        return location != null && isValidJvmInstall(location.toFile());
    }

    public static boolean isValidJvmInstall(final File location) {
        final IVMInstallType type = findStandardJvmType();
        return location != null && location.isDirectory() && type != null && type.validateInstallLocation(location).isOK();
    }

    /** All VM installs of all types, the default one first. */
    public static List<IVMInstall> getJvms() {
        final List<IVMInstall> jvms = new ArrayList<IVMInstall>();
        final IVMInstall def = JavaRuntime.getDefaultVMInstall();
        if (def != null) {
            jvms.add(def);
        }
        for (final IVMInstallType type : JavaRuntime.getVMInstallTypes()) {
            for (final IVMInstall jvm : type.getVMInstalls()) {
                if (!jvms.contains(jvm)) {
                    jvms.add(jvm);
                }
            }
        }
        return jvms;
    }

    public static IVMInstall findJvm(final File location) {
        final File loc = location.getAbsoluteFile();
        for (final IVMInstall jvm : getJvms()) {
            if (jvm.getInstallLocation() != null && jvm.getInstallLocation().getAbsoluteFile().equals(loc)) {
                return jvm;
            }
        }
        return null;
    }

    public static IVMInstall findOrCreateJvm(final String location) {
        return findOrCreateJvm(new File(location));
    }

    /** The registered VM install at the location, or a new standard one registered and saved; null when no valid JVM is there. */
    public static IVMInstall findOrCreateJvm(final File location) {
        final IVMInstall existing = findJvm(location);
        if (existing != null) {
            return existing;
        }
        final IVMInstallType type = findStandardJvmType();
        if (!isValidJvmInstall(location)) {
            return null;
        }
        String id;
        do {
            id = String.valueOf(System.nanoTime());
        } while (type.findVMInstall(id) != null);
        final VMStandin standin = new VMStandin(type, id);
        standin.setInstallLocation(location.getAbsoluteFile());
        String name = location.getName();
        for (int i = 2; type.findVMInstallByName(name) != null; i++) {
            name = location.getName() + " (" + i + ")";
        }
        standin.setName(name);
        final IVMInstall jvm = standin.convertToRealVM();
        try {
            JavaRuntime.saveVMConfiguration();
        } catch (final CoreException e) {
            throw new RuntimeException(e);
        }
        return jvm;
    }

    /** A JDK (a JVM with a compiler) whose Java version meets the constraint, the default JVM preferred; null when none. */
    public static IVMInstall findJdkByVersion(final VersionConstraint constraint) {
        for (final IVMInstall jvm : getJvms()) {
            final String version = javaVersion(jvm);
            if (isJdk(jvm.getInstallLocation()) && version != null && constraint.check(new Version(normalizeJavaVersion(version)))) {
                return jvm;
            }
        }
        return null;
    }

    public static JvmValidator validateJvm(final IVMInstall jvm) {
        return new JvmValidator(jvm == null ? null : jvm.getInstallLocation(), jvm == null ? null : javaVersion(jvm));
    }

    public static JvmValidator validateJvm(final File location) {
        final IVMInstall jvm = location == null ? null : findJvm(location);
        return new JvmValidator(location, jvm != null ? javaVersion(jvm) : javaVersion(location));
    }

    static boolean isJdk(final File location) {
        return location != null && (new File(location, "bin/javac").isFile() || new File(location, "bin/javac.exe").isFile());
    }

    static String javaVersion(final IVMInstall jvm) {
        if (jvm instanceof IVMInstall2 && ((IVMInstall2) jvm).getJavaVersion() != null) {
            return ((IVMInstall2) jvm).getJavaVersion();
        }
        return javaVersion(jvm.getInstallLocation());
    }

    /** JAVA_VERSION of the install's release file, or null. */
    static String javaVersion(final File location) {
        final File release = location == null ? null : new File(location, "release");
        if (release == null || !release.isFile()) {
            return null;
        }
        final Properties props = new Properties();
        try (InputStream in = Files.newInputStream(release.toPath())) {
            props.load(in);
        } catch (final IOException e) {
            return null;
        }
        final String v = props.getProperty("JAVA_VERSION");
        return v == null ? null : v.replace("\"", "").trim();
    }

    /** "1.8.0_292" to "8.0.292", "17.0.2" stays, "1.6" to "6". */
    static String normalizeJavaVersion(final String version) {
        String v = version.trim().replace('_', '.');
        final int dash = v.indexOf('-');
        if (dash > 0) {
            v = v.substring(0, dash);
        }
        if (v.startsWith("1.")) {
            v = v.substring(2);
        }
        return v;
    }

    static int major(final String version) {
        final String v = normalizeJavaVersion(version);
        final int dot = v.indexOf('.');
        try {
            return Integer.parseInt(dot < 0 ? v : v.substring(0, dot));
        } catch (final NumberFormatException e) {
            return -1;
        }
    }

    /** Checks a JVM location step by step; the first failed check gives the result. */
    public static final class JvmValidator {

        private final File location;
        private final String javaVersion;
        private Status result;

        JvmValidator(final File location, final String javaVersion) {
            this.location = location;
            this.javaVersion = javaVersion;
            if (location == null) {
                this.result = Status.createErrorStatus("No Java runtime is specified.");
            } else if (!isValidJvmInstall(location)) {
                this.result = Status.createErrorStatus("\"" + location.getAbsolutePath() + "\" is not a valid Java runtime location.");
            }
        }

        /** The JVM's Java version must be at least the given one (it compiles for that level); null checks nothing. */
        public JvmValidator version(final String required) {
            if (this.result == null && required != null && required.trim().length() > 0) {
                if (this.javaVersion == null) {
                    this.result = Status.createErrorStatus("The Java version of \"" + this.location.getAbsolutePath() + "\" could not be determined.");
                } else if (major(this.javaVersion) < major(required)) {
                    this.result = Status.createErrorStatus("Java " + required + " or later is required; \"" + this.location.getAbsolutePath()
                        + "\" is Java " + this.javaVersion + ".");
                }
            }
            return this;
        }

        public JvmValidator jdk() {
            if (this.result == null && !isJdk(this.location)) {
                this.result = Status.createErrorStatus("\"" + this.location.getAbsolutePath() + "\" is a JRE; a JDK is required.");
            }
            return this;
        }

        public Status result() {
            return this.result != null ? this.result : Status.createOkStatus();
        }
    }
}
