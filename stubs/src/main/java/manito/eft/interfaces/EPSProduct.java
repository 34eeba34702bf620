package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSProduct: a product line sent with a request.

import java.math.BigDecimal;

public class EPSProduct {

    private String code_;
    private BigDecimal quantity_;
    private BigDecimal value_;
    private BigDecimal unitPrice_;
    private String itemId_;
    private String description_;
    private EPSTaxCode taxCode_;
    private String group_;
    private BigDecimal originalValue_;

    private EPSProduct() {
    }

    public EPSProduct(String argCode, BigDecimal argQuantity, BigDecimal argValue, BigDecimal argUnitPrice,
            String argItemId, String argDescription, EPSTaxCode argTaxCode, String argGroup) {
        code_ = argCode;
        quantity_ = argQuantity;
        value_ = argValue;
        unitPrice_ = argUnitPrice;
        itemId_ = argItemId;
        description_ = argDescription;
        taxCode_ = argTaxCode;
        group_ = argGroup;
    }

    public String getDescription() {
        return description_;
    }

    public BigDecimal getValue() {
        return value_;
    }

    public void setOriginalValue(BigDecimal argOriginalValue) {
        originalValue_ = argOriginalValue;
    }
}
