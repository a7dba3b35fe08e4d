package runtime;

import functions.ValueProducer;

public abstract class LazyFactory extends LazyFactoryBase {

    public static LazyValue create(ValueProducer initializer) {
        return LazyFactoryRoot.createLazy(initializer);
    }

}
