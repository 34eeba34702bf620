package dtv.docbuilding;
// Stand-in for the POS host's interface dtv.docbuilding.IPrinterTargetInfo: which printer a receipt goes to.

public interface IPrinterTargetInfo {

    /** @return the printer type (hardware use) the document prints on */
    String getPrinterType();

    /** @return the printer type used when the first one is not available */
    String getBackupPrinterType();
}
