package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSCheque: the cheque of a cheque request.

public class EPSCheque {

    private String routing_;
    private String account_;
    private String number_;
    private String rawData_;
    private String idType_;
    private String idDetails_;

    public void setRouting(String argRouting) {
        routing_ = argRouting;
    }

    public void setAccount(String argAccount) {
        account_ = argAccount;
    }

    public void setNumber(String argNumber) {
        number_ = argNumber;
    }

    public void setRawData(String argRawData) {
        rawData_ = argRawData;
    }

    public void setIdType(String argIdType) {
        idType_ = argIdType;
    }

    public void setIdDetails(String argIdDetails) {
        idDetails_ = argIdDetails;
    }
}
