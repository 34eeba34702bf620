package dtv.pos.common;

import dtv.pos.framework.scope.ValueKey;

// Stand-in for the POS host's keys of values kept with the current transaction (the keys the module uses).
public final class TransactionScopeKeys {

    public static final ValueKey<Object> CREDIT_APPLICATION = new ValueKey<>("CREDIT_APPLICATION");
    public static final ValueKey<Object> SAVED_TENDER_INPUT = new ValueKey<>("SAVED_TENDER_INPUT");

    private TransactionScopeKeys() {}
}
