package dtv.hardware.rcptbuilding;
// Stand-in for the POS host's receipt interface dtv.hardware.rcptbuilding.IRcpt (members the module calls).

import dtv.docbuilding.IPrinterTargetInfo;

/** A built receipt and the printer it goes to. */
public interface IRcpt {

    IPrinterTargetInfo getPrinterTargetInfo();

    void setPrinterTargetInfo(IPrinterTargetInfo argInfo);
}
