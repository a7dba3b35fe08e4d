package runtime;

public interface LazyValue {

    boolean isInitialized();

    Object getValue();

}
