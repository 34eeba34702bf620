package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSTaxCode: the tax group and rate of a product.

import java.math.BigDecimal;

public class EPSTaxCode {

    private String code_;
    private BigDecimal rate_;

    private EPSTaxCode() {
    }

    public EPSTaxCode(String argCode, BigDecimal argRate) {
        code_ = argCode;
        rate_ = argRate;
    }
}
