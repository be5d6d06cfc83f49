package cz.syrifen.mod.core.load;

import java.io.IOException;

/** The text of one data file, read when asked. */
@FunctionalInterface
public interface TextSource {

    String read() throws IOException;
}
