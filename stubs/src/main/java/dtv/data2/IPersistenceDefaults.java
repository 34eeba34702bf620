package dtv.data2;
// Stand-in for the POS host's interface dtv.data2.IPersistenceDefaults: the store and register that new records belong to (injected).

public interface IPersistenceDefaults {
    Long getRetailLocationId();

    Long getWorkstationId();
}
