package dtv.pos.tender.voucher.config;
// Stand-in for the POS host's voucher configuration root (dtv.pos.tender.voucher.config; members the module calls).
// It is read from the classpath resource VoucherConfig.xml, in this form (no resource: no vouchers configured):
//   <VoucherConfig>
//     <Voucher type="GIFT_CARD">
//       <Activity type="ISSUED" itemId="GC_ISSUE" tenderId="EFTLINK_GIFT_CARD"/>
//     </Voucher>
//   </VoucherConfig>

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** All configured voucher types. */
public class VoucherRootConfig {

    /** The classpath resource the configuration is read from. */
    public static final String RESOURCE = "VoucherConfig.xml";

    private final List<VoucherConfig> vouchers_ = new ArrayList<>();

    /**
     * Reads {@link #RESOURCE} from the classpath.
     *
     * @return the configuration; empty if the resource does not exist
     * @throws IllegalStateException if the resource cannot be read
     */
    public static VoucherRootConfig load() {
        VoucherRootConfig root = new VoucherRootConfig();
        try (InputStream in = VoucherRootConfig.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in == null) {
                return root;
            }
            Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList vouchers = doc.getElementsByTagName("Voucher");
            for (int i = 0; i < vouchers.getLength(); i++) {
                Element v = (Element) vouchers.item(i);
                VoucherConfig voucher = new VoucherConfig(v.getAttribute("type"));
                NodeList activities = v.getElementsByTagName("Activity");
                for (int j = 0; j < activities.getLength(); j++) {
                    Element a = (Element) activities.item(j);
                    voucher.addActivityConfig(new ActivityConfig(voucher, a.getAttribute("type"),
                            a.getAttribute("itemId"), emptyToNull(a.getAttribute("tenderId")),
                            RESOURCE + ":" + voucher.getType() + "." + a.getAttribute("type")));
                }
                root.vouchers_.add(voucher);
            }
            return root;
        } catch (Exception ex) {
            throw new IllegalStateException("cannot read " + RESOURCE, ex);
        }
    }

    /**
     * @param argItemId the id of a voucher item
     * @return the activity that sells that item, or null
     */
    public ActivityConfig getActivityConfigForItemId(String argItemId) {
        for (VoucherConfig voucher : vouchers_) {
            for (ActivityConfig activity : voucher.getActivityConfigs()) {
                if (activity.getItemId().equals(argItemId)) {
                    return activity;
                }
            }
        }
        return null;
    }

    private static String emptyToNull(String argValue) {
        return ((argValue == null) || argValue.isEmpty()) ? null : argValue;
    }
}
