package runtime;

public enum Severity {

	WARNING,

	ERROR,

	HIDDEN
}
