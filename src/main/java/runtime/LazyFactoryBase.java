package runtime;

abstract class LazyFactoryBase extends LazyFactoryRoot {

}
