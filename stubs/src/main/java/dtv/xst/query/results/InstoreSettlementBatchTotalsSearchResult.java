package dtv.xst.query.results;
// Stand-in for the POS host's query result dtv.xst.query.results.InstoreSettlementBatchTotalsSearchResult: count and net amount of a settlement batch.

import java.math.BigDecimal;

public class InstoreSettlementBatchTotalsSearchResult {
    private int totalcount_;
    private BigDecimal totalamount_ = BigDecimal.ZERO;

    public int getTotalcount() {
        return totalcount_;
    }

    public void setTotalcount(int argTotalcount) {
        totalcount_ = argTotalcount;
    }

    public BigDecimal getTotalamount() {
        return totalamount_;
    }

    public void setTotalamount(BigDecimal argTotalamount) {
        totalamount_ = argTotalamount;
    }

    @Override
    public String toString() {
        return "InstoreSettlementBatchTotalsSearchResult[totalcount=" + totalcount_ + ", totalamount=" + totalamount_ + "]";
    }
}
