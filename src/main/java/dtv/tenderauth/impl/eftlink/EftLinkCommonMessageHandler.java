/*
 * Works out, from auth process configuration, where EftLink requests for one tender are sent and
 * which merchant number they carry, and hands these to subclasses. setTenderId must be called
 * before init, because init looks up the tender by that id. init then reads settings from the
 * tender's auth process and each of its ancestors. The getters prefer a per-workstation entry from
 * the additional hosts map unless the PED pool property is on, and otherwise fall back to what
 * init stored. Until init finds a matching parameter, the corresponding field stays null.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.pos.iframework.security.StationState;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.HostList;
import dtv.tenderauth.config.AuthConfig;
import dtv.tenderauth.config.AuthConfigHelper;
import dtv.tenderauth.config.AuthProcessConfig;
import dtv.tenderauth.config.EftLinkCommunicationChannelsConfig;
import dtv.util.StringUtils;
import dtv.util.config.IConfigObject;
import dtv.util.config.ListConfig;
import dtv.util.config.MapConfig;
import dtv.util.config.ParameterConfig;
import dtv.xst.cleandto.tnd.Tender;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import manito.eft.common.properties.EFTConfigProperties;

/**
 * The common message handler for EftLink requests.
 *
 */
public abstract class EftLinkCommonMessageHandler implements Runnable {

    /**
     * Set through setTenderId; init reads it, so it must be assigned before init runs.
     */
    private String tenderId_;
    private HostList hostList_;
    private String deviceCommChannelUrl_;

    /**
    * Merchant Number
    *
    */
    private String _merchantNumber;


    @Inject
    private AuthConfigHelper _configHelper;

    @Inject
    private StationState      _stationState;

    @Inject
    private TenderHelper _tenderHelper;

    /**
     * Keyed by workstation id; each value holds that workstation's channel 0 and channel 1
     * settings.
     */
    private Map<Integer, EftLinkCommunicationChannelsConfig> additionalWorkstationHostsMap_;




    /**
     * The walk goes from child to parent, so a parameter found on a parent process overwrites the
     * value its child set, because the later assignment wins.
     */
    public void init() {
        Tender tend =
            _tenderHelper.getTender(tenderId_, getWorkstationId(), "");
          // With no tender for this id, nothing is configured and every field stays as it was.
          if (tend != null) {
              // Only the first tender option's auth method code selects the process chain.
              String curAuthCode =
                  tend.getTenderOptions().get(0).getAuthMethodCode();
              AuthProcessConfig proc =
                  ((AuthConfig) _configHelper.getRootConfig())
                      .getAuthProcessConfig(curAuthCode);
              // Ends when the lookup for the parent code yields no config.
              while (proc != null) {
                  List<ParameterConfig> params =
                      proc.getRawParameters();
                  for (ParameterConfig paramCfg : params) {
                      // A communicatorHosts value that is not a ListConfig skips this branch and
                      // falls through to the name checks below.
                      if (paramCfg.getValue() instanceof ListConfig
                          && "communicatorHosts".equals(paramCfg.getName())) {
                          ListConfig listConfig =
                              (ListConfig) paramCfg.getValue();
                          try {
                              List<IConfigObject> list = listConfig.getList();
                              // Each list entry becomes a host string through toString; any
                              // failure here is swallowed, which leaves hostList_ as it was.
                              hostList_ = new HostList(Collections
                                  .unmodifiableList(list.stream().map(Object::toString).collect(Collectors.toList())));
                          } catch (Exception e) {
                          }
                      } else if ("communicatorHost".equals(paramCfg.getName())) {
                          hostList_ =
                              new HostList(paramCfg.getValue().toString());
                      } else if ("deviceCommChannel".equals(paramCfg.getName())) {
                          deviceCommChannelUrl_ = paramCfg.getValue().toString();
                          } else if ("additionalWorkstationHostsMap".equals(paramCfg.getName())) {
                              MapConfig additionalcfg = ((MapConfig) paramCfg.getValue());
                              // A null map config leaves any map already picked up from a child in
                              // place.
                              if(additionalcfg != null) {
                                  additionalWorkstationHostsMap_ = additionalcfg.getParamValue();
                              }
                          } else if ("merchantNumber".equalsIgnoreCase(paramCfg.getName())) {
                              _merchantNumber = paramCfg.getValue().toString();
                          }
                  }

                  String parentCode = proc.getParentAuthMethodCode();
                  proc =
                      ((AuthConfig) _configHelper.getRootConfig()).getAuthProcessConfig(parentCode);
              }
          }
    }

    /**
    * Set the Tender Id
    *
    * @param argTenderId the tender id
    */
  public void setTenderId(String argTenderId) {
      tenderId_ = argTenderId;
  }


    /**
     * For example, with the pool property off and workstation 3 present in the map, the result is
     * entry 3's channel 1. Otherwise the result is the configured deviceCommChannel.
     */
    protected String getDeviceCommunicationURL() {
        boolean isPEDPoolEnabled = EFTConfigProperties.getInstance().getBoolean("PEDPoolOneCatchAllChannel0", false);
        if(!isPEDPoolEnabled &&additionalWorkstationHostsMap_ != null && additionalWorkstationHostsMap_.containsKey(getWorkstationId())) {
            EftLinkCommunicationChannelsConfig commConfig = additionalWorkstationHostsMap_.get(getWorkstationId());
            return  commConfig.getChannel1();
          }
          return deviceCommChannelUrl_;
      }

    protected HostList getHostList() {
        boolean isPEDPoolEnabled = EFTConfigProperties.getInstance().getBoolean("PEDPoolOneCatchAllChannel0", false);
          if(!isPEDPoolEnabled && additionalWorkstationHostsMap_ != null && additionalWorkstationHostsMap_.containsKey(getWorkstationId())) {

            EftLinkCommunicationChannelsConfig commConfig = additionalWorkstationHostsMap_.get(getWorkstationId());
            // A fresh HostList is built on each call here, while the fallback returns the single
            // instance created in init.
            return new HostList (commConfig.getChannel0());
          }
          return hostList_;
    }

    /**
    * Derive Merchant Number from Retail Location Id if not configured. Else, return the configured Merchant
    * Number.
    *
    * @return Merchant Number
    */
 protected String getMerchantNumber() {
     // For example, with no merchant number configured and retail location 101, the result is
     // "101".
     if (!StringUtils.isEmpty(_merchantNumber)) {
         return _merchantNumber;
     }
     return Integer.toString(_stationState.getRetailLocationId());
 }


    /**
     * Gets the retail location id
     *
     * @return the retail location id
     */
    protected int getRetailLocationId() {
        return _stationState.getRetailLocationId();
    }

    /**
     * Gets the workstation id
     *
     * @return the workstation id
     */
    protected int getWorkstationId() {
        return _stationState.getWorkstationId();
    }

}
