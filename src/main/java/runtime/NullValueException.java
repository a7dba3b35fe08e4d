package runtime;

public class NullValueException extends NullPointerException {

}
