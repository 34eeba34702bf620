package dtv.pos.framework.scope;

// Stand-in for the POS host's typed key of a scoped value.
public final class ValueKey<T> {

    private final String name_;

    public ValueKey(String argName) {
        name_ = argName;
    }

    @Override
    public String toString() {
        return name_;
    }
}
