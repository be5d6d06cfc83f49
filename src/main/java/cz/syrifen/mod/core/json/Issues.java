package cz.syrifen.mod.core.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors and warnings found while reading one file, each as {@code "<path>: <message>"},
 * or the message alone for the whole file (path {@code ""}).
 */
public final class Issues {

    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    /** A problem that fails the file. */
    public void error(String path, String message) {
        errors.add(line(path, message));
    }

    /** A problem that is only reported. */
    public void warn(String path, String message) {
        warnings.add(line(path, message));
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List<String> errors() {
        return List.copyOf(errors);
    }

    public List<String> warnings() {
        return List.copyOf(warnings);
    }

    private static String line(String path, String message) {
        return path == null || path.isEmpty() ? message : path + ": " + message;
    }
}
