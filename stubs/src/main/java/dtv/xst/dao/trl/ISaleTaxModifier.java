package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.ISaleTaxModifier (members the module calls; objects come from DataFactory).

import java.math.BigDecimal;

public interface ISaleTaxModifier {
    BigDecimal getRawTaxPercentage();
}
