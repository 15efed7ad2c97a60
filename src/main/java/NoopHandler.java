/**
 * Empty class that only takes on the Constants interface.
 */
public class NoopHandler implements Constants {
}
