/**
 * Marks the classes that share the game's constants; it declares none of its own.
 */
public interface Constants {
}
