package dtv.pos.common;
// Stand-in for the POS host's configuration settings dtv.pos.common.ConfigurationMgr (settings the module reads).
// Each setting is read from a system property, with the default given here:
//   dtv.config.Currency                              ISO 4217 code, default "USD"
//   dtv.config.OrganizationId                        default 1
//   dtv.config.BINSmartLookupEnabled                 default false
//   dtv.config.BINSmartLookupAuthMethodCode          default "" (none)
//   dtv.config.BINSmartLookupPreferredDefaultOnError "DEBIT" or "CREDIT", default "CREDIT"
//   dtv.config.SendCloseBatchEnabled                 default false
//   dtv.config.SendCloseBatchAuthMethodCode          default "" (none)

import java.util.Currency;

/** The register's configured settings. */
public final class ConfigurationMgr {

    private ConfigurationMgr() {
    }

    /** @return the local currency */
    public static Currency getCurrency() {
        return Currency.getInstance(System.getProperty("dtv.config.Currency", "USD"));
    }

    public static long getOrganizationId() {
        return Long.getLong("dtv.config.OrganizationId", 1L);
    }

    public static boolean isBINSmartLookupEnabled() {
        return Boolean.getBoolean("dtv.config.BINSmartLookupEnabled");
    }

    /** @return the auth method code of the BIN smart lookup, "" if none is configured */
    public static String getBINSmartLookupAuthMethodCode() {
        return System.getProperty("dtv.config.BINSmartLookupAuthMethodCode", "");
    }

    /** @return "DEBIT" or "CREDIT": what to ask when the BIN smart lookup fails */
    public static String getBINSmartLookupPreferredDefaultOnError() {
        return System.getProperty("dtv.config.BINSmartLookupPreferredDefaultOnError", "CREDIT");
    }

    public static boolean isSendCloseBatchEnabled() {
        return Boolean.getBoolean("dtv.config.SendCloseBatchEnabled");
    }

    /** @return the auth method code of the close batch request, "" if none is configured */
    public static String getSendCloseBatchAuthMethodCode() {
        return System.getProperty("dtv.config.SendCloseBatchAuthMethodCode", "");
    }
}
