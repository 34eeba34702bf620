package dtv.pos.register.type;
// Stand-in for the POS host's non-physical item subtypes dtv.pos.register.type.NonPhysicalItemSubType (members the module calls).

/** Subtypes of non-physical (service) items. */
public enum NonPhysicalItemSubType {

    EFTLINK_TOP_UP,
    EFTLINK_BILLING;

    /**
     * @param argSubtypeCode an item's non-physical subtype code, may be null
     * @return true if the code is this subtype's name (ignoring case)
     */
    public boolean matches(String argSubtypeCode) {
        return (argSubtypeCode != null) && name().equalsIgnoreCase(argSubtypeCode.trim());
    }
}
