package dtv.pos.spring;

import dtv.pos.framework.scope.ValueKey;

// Stand-in for the POS host's newer home of the transaction scope keys: the same key objects as dtv.pos.common.TransactionScopeKeys.
public final class TransactionScopeKeys {

    public static final ValueKey<Object> CREDIT_APPLICATION = dtv.pos.common.TransactionScopeKeys.CREDIT_APPLICATION;

    private TransactionScopeKeys() {}
}
