package runtime;

public final class Marker {

	public static final Marker INSTANCE = new Marker();

	private Marker() {
	}
}
