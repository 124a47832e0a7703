/**
 * Declares no fields or methods, so it holds neither data nor behaviour.
 */
public final class SharedData {
}
