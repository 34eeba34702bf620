package dtv.pos.register;
// Stand-in for the POS host's store lookup and persistence defaults (ILocationFactory, IPersistenceDefaults) of the register.

import dtv.data2.IPersistenceDefaults;
import dtv.pos.iframework.ILocationFactory;
import dtv.pos.iframework.security.StationState;
import dtv.xst.dao.loc.IRetailLocation;

/**
 * This register's store and workstation (from {@link StationState}); the store's name and address come from the
 * system properties dtv.pos.StoreName (default "Store &lt;id&gt;"), dtv.pos.StoreCity, dtv.pos.StoreState and
 * dtv.pos.StorePostalCode.
 */
public class RegisterLocation implements ILocationFactory, IPersistenceDefaults {

    private final StationState station_ = new StationState();

    @Override
    public Long getRetailLocationId() {
        return (long)station_.getRetailLocationId();
    }

    @Override
    public Long getWorkstationId() {
        return (long)station_.getWorkstationId();
    }

    @Override
    public IRetailLocation getStoreById(int argRetailLocationId) {
        return new IRetailLocation() {
            @Override
            public long getRetailLocationId() {
                return argRetailLocationId;
            }

            @Override
            public String getStoreName() {
                return System.getProperty("dtv.pos.StoreName", "Store " + argRetailLocationId);
            }

            @Override
            public String getCity() {
                return System.getProperty("dtv.pos.StoreCity");
            }

            @Override
            public String getState() {
                return System.getProperty("dtv.pos.StoreState");
            }

            @Override
            public String getPostalCode() {
                return System.getProperty("dtv.pos.StorePostalCode");
            }
        };
    }
}
