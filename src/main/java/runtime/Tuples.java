package runtime;

public abstract class Tuples {

	public static final ValuePair of(Object first, Object second) {
		return new ValuePair(first, second);
	}

}
