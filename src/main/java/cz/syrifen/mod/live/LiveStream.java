package cz.syrifen.mod.live;

/**
 * One stream that is on air: where it runs and the absolute http(s) address that opens it.
 */
public record LiveStream(Service service, String url) {
}
