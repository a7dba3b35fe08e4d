package runtime;

public final class UnsetException extends RuntimeException {
}
