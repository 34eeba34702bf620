package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSTender: an amount (a tender, a balance).

import java.math.BigDecimal;

public class EPSTender {

    private String description_;
    private BigDecimal value_;
    private String currency_;
    private BigDecimal exchangeRate_;
    private int lineItem_;

    private EPSTender() {
    }

    public EPSTender(String argDescription, BigDecimal argValue) {
        description_ = argDescription;
        value_ = argValue;
    }

    public String getDescription() {
        return description_;
    }

    public BigDecimal getValue() {
        return value_;
    }

    public String getCurrency() {
        return currency_;
    }

    public void setCurrency(String argCurrency) {
        currency_ = argCurrency;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate_;
    }

    public void setLineItem(int argLineItem) {
        lineItem_ = argLineItem;
    }
}
