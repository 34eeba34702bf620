package dtv.pos.iframework.security;
// Stand-in for the POS host's register state dtv.pos.iframework.security.StationState (members the module calls).
// Values come from system properties: dtv.pos.RetailLocationId (default 101), dtv.pos.WorkstationId (default 1),
// dtv.pos.OperatorId (default 1), dtv.pos.BusinessDate (yyyy-MM-dd, default today).

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/** Injectable: which store and register this is, its business date and its logged-on operator. */
public class StationState {

    public int getRetailLocationId() {
        return Integer.getInteger("dtv.pos.RetailLocationId", 101);
    }

    public int getWorkstationId() {
        return Integer.getInteger("dtv.pos.WorkstationId", 1);
    }

    /** @return the business date, at midnight */
    public Date getCurrentBusinessDate() {
        String date = System.getProperty("dtv.pos.BusinessDate");
        LocalDate day = (date == null) ? LocalDate.now() : LocalDate.parse(date);
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** @return the logged-on operator */
    public ISystemUser getSystemUser() {
        long operatorId = Long.getLong("dtv.pos.OperatorId", 1L);
        return () -> operatorId;
    }
}
