package dtv.pos.register.type;
// Stand-in for the POS host's line item types dtv.pos.register.type.LineItemType (members the module calls).

/** Kinds of transaction line; the name is the line item type code. */
public enum LineItemType {

    TENDER;

    /** @return the line item type code */
    public String getName() {
        return name();
    }
}
