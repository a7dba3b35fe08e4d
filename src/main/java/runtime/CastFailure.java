package runtime;

public class CastFailure extends ClassCastException {

    public CastFailure(String text) {
        super(text);
    }
}
