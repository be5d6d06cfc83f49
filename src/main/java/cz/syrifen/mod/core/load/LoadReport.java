package cz.syrifen.mod.core.load;

import java.util.List;

import org.slf4j.Logger;

/**
 * What one load of a kind of data found: files kept, files dropped, and the error and warning
 * lines, each starting with the file's id.
 */
public record LoadReport(int loaded, int failed, List<String> errors, List<String> warnings) {

    public LoadReport {
        errors = List.copyOf(errors);
        warnings = List.copyOf(warnings);
    }

    /**
     * Logs {@code "Loaded <n> <label> (<f> failed, <w> warnings)"} at info, then one line per
     * error ({@code "<label> error: <line>"}) and per warning ({@code "<label> warning: <line>"})
     * at warn.
     */
    public void log(Logger logger, String label) {
        logger.info("Loaded {} {} ({} failed, {} warnings)", loaded, label, failed, warnings.size());
        for (String error : errors) logger.warn("{} error: {}", label, error);
        for (String warning : warnings) logger.warn("{} warning: {}", label, warning);
    }
}
