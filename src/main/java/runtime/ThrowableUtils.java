package runtime;

public abstract class ThrowableUtils extends ThrowableUtilsBase {

	public static void addSuppressed(Throwable exception, Throwable suppressed) {
		ThrowableUtilsBase.addSuppressed(exception, suppressed);
	}

}
