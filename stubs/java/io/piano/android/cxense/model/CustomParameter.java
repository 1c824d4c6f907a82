package io.piano.android.cxense.model;

/** Stand-in for the Cxense SDK's custom parameter: a name and a value. */
public final class CustomParameter {
    private final String name;
    private final String value;

    public CustomParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
