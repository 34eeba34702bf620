package dtv.hardware.rcptbuilding;
// Stand-in for the POS host's receipt builder interface dtv.hardware.rcptbuilding.IRcptBuilder (members the module calls).

/** Builds the receipts configured for a source object (an auth response, an EFTLink receipt, ...). */
public interface IRcptBuilder {

    /**
     * @param argSource the object to build receipts for
     * @return the receipts, empty when none is configured for the source
     */
    IRcpt[] getRcpts(Object argSource);
}
