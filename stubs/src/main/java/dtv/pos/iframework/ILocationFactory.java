package dtv.pos.iframework;
// Stand-in for the POS host's store lookup dtv.pos.iframework.ILocationFactory (members the module calls).

import dtv.xst.dao.loc.IRetailLocation;

/** Finds stores. */
public interface ILocationFactory {

    /** @return the store with that retail location id, or null */
    IRetailLocation getStoreById(int argRetailLocationId);
}
