/*
 * Holds one shared PromptKey constant, created once by PromptKey.valueOf from its own name.
 */
package dtv.tenderauth.impl.ajb;

import dtv.pos.common.PromptKey;

public class AjbConstants {
    public static final PromptKey PRIVATE_CREDIT_DUPLICATE_ACCOUNT_LOOKUP_FAILED =
        PromptKey.valueOf("PRIVATE_CREDIT_DUPLICATE_ACCOUNT_LOOKUP_FAILED");
}
