package runtime;

public class ProviderException extends RuntimeException {

}
