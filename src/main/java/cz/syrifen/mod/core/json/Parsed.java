package cz.syrifen.mod.core.json;

import java.util.List;

/** What a parser made of one file: the value (or null) and the problems found. */
public record Parsed<T>(T value, List<String> errors, List<String> warnings) {

    public static <T> Parsed<T> of(T value, Issues issues) {
        return new Parsed<>(value, issues.errors(), issues.warnings());
    }

    /** A value without any error; warnings do not count. */
    public boolean ok() {
        return value != null && errors.isEmpty();
    }
}
