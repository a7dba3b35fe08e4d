package runtime;

public final class StateException extends RuntimeException {

    public StateException(String text) {
        super(text);
    }

}
