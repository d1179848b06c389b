/*
 * Part of the stand-in for the Oracle Cloud scanning SDK: the default class configuration. A class
 * under a restricted prefix (java., javax., ...) must be allowed by a class or package rule; any other
 * class (the application's own) is allowed. Denied classes, methods and fields override that.
 */
package oracle.cloud.scanning.spi.config.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.scanning.api.config.IClassConfiguration;
import oracle.cloud.scanning.api.config.Result;

final class ClassConfiguration implements IClassConfiguration {

    private final List<String> restricted = new ArrayList<String>();
    private final List<String> allowed = new ArrayList<String>();
    private final Map<String, Result> deniedClasses = new HashMap<String, Result>();
    private final Map<String, Result> deniedMethods = new HashMap<String, Result>();
    private final Map<String, Result> deniedFields = new HashMap<String, Result>();

    void addRule(final String[] f) {
        switch (f[0]) {
            case "restrict":
                this.restricted.add(f[1]);
                break;
            case "allow":
                this.allowed.add(f[1]);
                break;
            case "deny-class":
                this.deniedClasses.put(f[1], denied(f[2], f[3]));
                break;
            case "deny-method":
                this.deniedMethods.put(f[1] + "#" + f[2], denied(f[3], f[4]));
                break;
            case "deny-field":
                this.deniedFields.put(f[1] + "#" + f[2], denied(f[3], f[4]));
                break;
            default:
                throw new IllegalArgumentException("unknown rule " + f[0]);
        }
    }

    static Result denied(final String severity, final String message) {
        return new Result(false, Result.ResultSeverity.valueOf(severity), message);
    }

    @Override
    public Result checkClassAllowed(final String className) {
        final String name = normalize(className);
        final Result denied = this.deniedClasses.get(name);
        if (denied != null) {
            return new Result(false, denied.getSeverity(), "Class " + name + " is not allowed. " + denied.getMessage());
        }
        if (isRestricted(name) && !isAllowed(name)) {
            return new Result(false, Result.ResultSeverity.ERROR, "Class " + name + " is not in the whitelist of the Oracle Cloud.");
        }
        return Result.ALLOWED;
    }

    @Override
    public Result checkMethodAllowed(final String className, final String methodName, final List<String> argumentTypes) {
        final Result cls = checkClassAllowed(className);
        if (!cls.isAllowed()) {
            return cls;
        }
        final String name = normalize(className);
        final Result r = this.deniedMethods.get(name + "#" + methodName);
        if (r != null) {
            final String args = argumentTypes == null ? "" : String.join(",", argumentTypes);
            return new Result(false, r.getSeverity(), "Method " + name + "." + methodName + "(" + args + ") is not allowed. " + r.getMessage());
        }
        return Result.ALLOWED;
    }

    @Override
    public Result checkFieldAllowed(final String className, final String fieldName) {
        final Result cls = checkClassAllowed(className);
        if (!cls.isAllowed()) {
            return cls;
        }
        final String name = normalize(className);
        final Result r = this.deniedFields.get(name + "#" + fieldName);
        if (r != null) {
            return new Result(false, r.getSeverity(), "Field " + name + "." + fieldName + " is not allowed. " + r.getMessage());
        }
        return Result.ALLOWED;
    }

    private boolean isRestricted(final String name) {
        for (final String prefix : this.restricted) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAllowed(final String name) {
        final int dot = name.lastIndexOf('.');
        final String pkg = dot < 0 ? "" : name.substring(0, dot);
        for (final String pattern : this.allowed) {
            if (pattern.endsWith(".**")) {
                final String base = pattern.substring(0, pattern.length() - 3);
                if (pkg.equals(base) || pkg.startsWith(base + ".")) {
                    return true;
                }
            } else if (pattern.endsWith(".*")) {
                if (pkg.equals(pattern.substring(0, pattern.length() - 2))) {
                    return true;
                }
            } else if (pattern.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Binary or source names (a/b/C$D, a.b.C.D) and array types to the qualified name of the top-level class. */
    private static String normalize(final String className) {
        String name = className.replace('/', '.').replace('$', '.');
        final int bracket = name.indexOf('[');
        if (bracket >= 0) {
            name = name.substring(0, bracket);
        }
        final String[] segments = name.split("\\.");
        final StringBuilder top = new StringBuilder();
        for (final String segment : segments) {
            if (top.length() > 0) {
                top.append('.');
            }
            top.append(segment);
            if (!segment.isEmpty() && Character.isUpperCase(segment.charAt(0))) {
                break;
            }
        }
        return top.toString();
    }
}
