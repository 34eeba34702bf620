package dtv.hardware.rcptbuilding.copyrules;
// Stand-in for the POS host's receipt copy rule base dtv.hardware.rcptbuilding.copyrules.AbstractRcptCopyRule (members the module overrides).

/** Decides whether a receipt copy is printed for a source object. */
public abstract class AbstractRcptCopyRule {

    /**
     * @param argSource the object the receipt is built for
     * @return true if the copy applies to the source
     */
    protected abstract boolean doesRuleApply(Object argSource);

    /** @return true if the copy applies to the source (asked by the receipt builder) */
    public boolean appliesTo(Object argSource) {
        return doesRuleApply(argSource);
    }
}
