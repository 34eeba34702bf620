package dtv.docbuilding;
// Stand-in for the POS host's dtv.docbuilding.DefaultPrinterTargetInfo: a printer type and a backup printer type.

public class DefaultPrinterTargetInfo implements IPrinterTargetInfo {

    private final String printerType_;
    private final String backupPrinterType_;

    public DefaultPrinterTargetInfo(String argPrinterType, String argBackupPrinterType) {
        printerType_ = argPrinterType;
        backupPrinterType_ = argBackupPrinterType;
    }

    @Override
    public String getPrinterType() {
        return printerType_;
    }

    @Override
    public String getBackupPrinterType() {
        return backupPrinterType_;
    }

    @Override
    public String toString() {
        return "PrinterTarget[" + printerType_ + ", backup " + backupPrinterType_ + "]";
    }
}
