package dtv.hardware.types;
// Stand-in for the POS host's hardware family constants dtv.hardware.types.HardwareFamilyType (members the module calls).

/**
 * Device families. The name is the family part of a hardware type name ("Keyboard.KEYBOARD" starts with
 * {@code KEYBOARD.getName()}).
 */
public enum HardwareFamilyType {

    KEYBOARD("Keyboard"),
    SCANNER("Scanner");

    private final String name_;

    HardwareFamilyType(String argName) {
        name_ = argName;
    }

    /** @return the family name used in hardware type names */
    public String getName() {
        return name_;
    }

    @Override
    public String toString() {
        return name_;
    }
}
