package dtv.pos.customer.credit.model;
// Stand-in for the POS host's private-label credit application model
// dtv.pos.customer.credit.model.PrivateCreditApplicationModel (members the module calls).

import dtv.pos.customer.ICustomerHelper;
import dtv.pos.iframework.form.IEditModel;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The data a customer gives on a credit application, for the tender line the application is made on. The fields are
 * kept by name ({@link #getValue}/{@link #setValue}; names as in the getters, e.g. "firstName", "r10Fraud") and are
 * written to and read from XML as attributes of one element.
 */
public class PrivateCreditApplicationModel implements IEditModel {

    private static final String XML_ROOT = "PrivateCreditApplicationModel";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** The model's fields. */
    private static final List<String> FIELD_KEYS = List.of(
            "accountType", "address1", "address2", "address3", "address4", "annualHouseholdIncome",
            "apartment", "bankAddress1", "bankAddress2", "bankChequeingAcct", "bankLoan", "bankName",
            "bankSavingsAcct", "chargeAmount", "city", "country", "creditCard1", "creditCard1Type",
            "creditCard2", "creditCard2Type", "dateOfBirth", "declineCoverage", "dependentCount",
            "emailAddress", "employer", "employmentMonths", "employmentType", "employmentYears", "firstName",
            "homePhoneNumber", "insurancePlan", "jointBirthDate", "jointEmployer", "jointFirstName",
            "jointLastName", "lastName", "locale", "m10Fraud", "middleName", "monthlyIncome",
            "movedPast6Months", "occupation", "postalCode", "previousaddress1", "previousEmployer",
            "previousEmploymentMonths", "previousEmploymentYears", "previousOccupation", "previouszip",
            "primaryIdNumber", "primaryIdState", "primaryIdType", "primaryIdTypeDescription", "r10Fraud",
            "residenceMonths", "residenceStatus", "residenceYears", "saleAmount", "secondaryIdNumber",
            "secondaryIdType", "socialSecurityNumber", "state", "suffix", "workAddress", "workPhoneNumber");

    /** The type of each non-String field, for reading the XML back. */
    private static final Map<String, Class<?>> TYPES = new HashMap<>();

    static {
        for (String key : new String[] {"annualHouseholdIncome", "chargeAmount", "monthlyIncome", "saleAmount"}) {
            TYPES.put(key, BigDecimal.class);
        }
        for (String key : new String[] {"dateOfBirth", "jointBirthDate"}) {
            TYPES.put(key, Date.class);
        }
        for (String key : new String[] {"dependentCount", "employmentMonths", "employmentYears",
                "previousEmploymentMonths", "previousEmploymentYears", "residenceMonths", "residenceYears"}) {
            TYPES.put(key, Integer.class);
        }
        for (String key : new String[] {"bankLoan", "declineCoverage", "m10Fraud", "r10Fraud", "movedPast6Months"}) {
            TYPES.put(key, Boolean.class);
        }
    }

    private final Map<String, Object> values_ = new HashMap<>();
    private final IAuthorizableTenderLineItem lineItem_;
    private final IParty party_;

    /**
     * @param argLineItem the tender line the application is made on
     * @param argParty the applicant
     */
    public PrivateCreditApplicationModel(IAuthorizableTenderLineItem argLineItem, IParty argParty) {
        lineItem_ = argLineItem;
        party_ = argParty;
    }

    /**
     * Rebuilds a model from the XML that {@link #writeXml} wrote. The applicant is the customer of the line's
     * transaction.
     */
    public static PrivateCreditApplicationModel fromXml(IAuthorizableTenderLineItem argLineItem, String argXml,
            ICustomerHelper argCustomerHelper) throws IOException, ParserConfigurationException, SAXException {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(argXml))).getDocumentElement();
        if (!XML_ROOT.equals(root.getNodeName())) {
            throw new IOException("unexpected root [" + root.getNodeName() + "]");
        }
        Object trans = (argLineItem == null) ? null : argLineItem.getParentTransaction();
        IParty party = (trans instanceof IRetailTransaction) ? ((IRetailTransaction) trans).getCustomerParty() : null;
        PrivateCreditApplicationModel model = new PrivateCreditApplicationModel(argLineItem, party);
        for (int i = 0; i < root.getAttributes().getLength(); i++) {
            String key = root.getAttributes().item(i).getNodeName();
            model.values_.put(key, parse(key, root.getAttributes().item(i).getNodeValue()));
        }
        return model;
    }

    /** Writes the fields that have a value, as attributes of one element. */
    public void writeXml(XmlExportWriter argWriter) throws IOException {
        List<XmlExportAttribute> attrs = new ArrayList<>();
        for (Map.Entry<String, Object> e : values_.entrySet()) {
            if (e.getValue() != null) {
                attrs.add(new XmlExportAttribute(e.getKey(), format(e.getValue())));
            }
        }
        argWriter.writeHeader(XML_ROOT, attrs.toArray(new XmlExportAttribute[attrs.size()]));
        argWriter.writeFooter(XML_ROOT);
    }

    @Override
    public List<String> getFieldKeys() {
        return FIELD_KEYS;
    }

    /** @return the value of the named field, or null */
    @Override
    public Object getValue(String argFieldKey) {
        return values_.get(argFieldKey);
    }

    /** Sets the named field (done by the application form). */
    public void setValue(String argFieldKey, Object argValue) {
        values_.put(argFieldKey, argValue);
    }

    public IAuthorizableTenderLineItem getLineItem() {
        return lineItem_;
    }

    /** @return the tender of the line the application is made on */
    public ITender getTender() {
        return (lineItem_ == null) ? null : lineItem_.getTender();
    }

    /** @return the applicant */
    public IParty getParty() {
        return party_;
    }

    public String getAccountType() { return string("accountType"); }
    public String getAddress1() { return string("address1"); }
    public String getAddress2() { return string("address2"); }
    public String getAddress3() { return string("address3"); }
    public String getAddress4() { return string("address4"); }
    public String getApartment() { return string("apartment"); }
    public String getBankAddress1() { return string("bankAddress1"); }
    public String getBankAddress2() { return string("bankAddress2"); }
    public String getBankChequeingAcct() { return string("bankChequeingAcct"); }
    public String getBankName() { return string("bankName"); }
    public String getBankSavingsAcct() { return string("bankSavingsAcct"); }
    public String getCity() { return string("city"); }
    public String getCountry() { return string("country"); }
    public String getCreditCard1() { return string("creditCard1"); }
    public String getCreditCard1Type() { return string("creditCard1Type"); }
    public String getCreditCard2() { return string("creditCard2"); }
    public String getCreditCard2Type() { return string("creditCard2Type"); }
    public String getEmailAddress() { return string("emailAddress"); }
    public String getEmployer() { return string("employer"); }
    public String getEmploymentType() { return string("employmentType"); }
    public String getFirstName() { return string("firstName"); }
    public String getHomePhoneNumber() { return string("homePhoneNumber"); }
    public String getInsurancePlan() { return string("insurancePlan"); }
    public String getJointEmployer() { return string("jointEmployer"); }
    public String getJointFirstName() { return string("jointFirstName"); }
    public String getJointLastName() { return string("jointLastName"); }
    public String getLastName() { return string("lastName"); }
    /** @return the applicant's language code (e.g. "en", "fr_CA") */
    public String getLocale() { return string("locale"); }
    public String getMiddleName() { return string("middleName"); }
    public String getOccupation() { return string("occupation"); }
    public String getPostalCode() { return string("postalCode"); }
    public String getPreviousEmployer() { return string("previousEmployer"); }
    public String getPreviousOccupation() { return string("previousOccupation"); }
    public String getPreviousaddress1() { return string("previousaddress1"); }
    public String getPreviouszip() { return string("previouszip"); }
    public String getPrimaryIdNumber() { return string("primaryIdNumber"); }
    public String getPrimaryIdState() { return string("primaryIdState"); }
    public String getPrimaryIdType() { return string("primaryIdType"); }
    public String getPrimaryIdTypeDescription() { return string("primaryIdTypeDescription"); }
    public String getResidenceStatus() { return string("residenceStatus"); }
    public String getSecondaryIdNumber() { return string("secondaryIdNumber"); }
    public String getSecondaryIdType() { return string("secondaryIdType"); }
    public String getSocialSecurityNumber() { return string("socialSecurityNumber"); }
    public String getState() { return string("state"); }
    public String getSuffix() { return string("suffix"); }
    public String getWorkAddress() { return string("workAddress"); }
    public String getWorkPhoneNumber() { return string("workPhoneNumber"); }

    public BigDecimal getAnnualHouseholdIncome() { return (BigDecimal) values_.get("annualHouseholdIncome"); }
    public BigDecimal getChargeAmount() { return (BigDecimal) values_.get("chargeAmount"); }
    public BigDecimal getMonthlyIncome() { return (BigDecimal) values_.get("monthlyIncome"); }
    public BigDecimal getSaleAmount() { return (BigDecimal) values_.get("saleAmount"); }

    public Date getDateOfBirth() { return (Date) values_.get("dateOfBirth"); }
    public Date getJointBirthDate() { return (Date) values_.get("jointBirthDate"); }

    public Integer getDependentCount() { return (Integer) values_.get("dependentCount"); }
    public Integer getEmploymentMonths() { return (Integer) values_.get("employmentMonths"); }
    public Integer getEmploymentYears() { return (Integer) values_.get("employmentYears"); }
    public Integer getPreviousEmploymentMonths() { return (Integer) values_.get("previousEmploymentMonths"); }
    public Integer getPreviousEmploymentYears() { return (Integer) values_.get("previousEmploymentYears"); }
    public Integer getResidenceMonths() { return (Integer) values_.get("residenceMonths"); }
    public Integer getResidenceYears() { return (Integer) values_.get("residenceYears"); }

    public Boolean getBankLoan() { return (Boolean) values_.get("bankLoan"); }
    public Boolean getDeclineCoverage() { return (Boolean) values_.get("declineCoverage"); }
    public Boolean getM10Fraud() { return (Boolean) values_.get("m10Fraud"); }
    public Boolean getR10Fraud() { return (Boolean) values_.get("r10Fraud"); }

    /** @return true if the applicant moved in the last 6 months (false if not given) */
    public boolean getMovedPast6Months() {
        return Boolean.TRUE.equals(values_.get("movedPast6Months"));
    }

    private String string(String argKey) {
        Object value = values_.get(argKey);
        return (value == null) ? null : value.toString();
    }

    private static String format(Object argValue) {
        if (argValue instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) argValue);
        }
        if (argValue instanceof BigDecimal) {
            return ((BigDecimal) argValue).toPlainString();
        }
        return argValue.toString();
    }

    private static Object parse(String argKey, String argText) throws IOException {
        Class<?> type = TYPES.get(argKey);
        if (type == null) {
            return argText;
        }
        try {
            if (type == BigDecimal.class) {
                return new BigDecimal(argText);
            }
            if (type == Date.class) {
                return new SimpleDateFormat(DATE_FORMAT).parse(argText);
            }
            if (type == Integer.class) {
                return Integer.valueOf(argText);
            }
            return Boolean.valueOf(argText);
        } catch (ParseException | NumberFormatException ex) {
            throw new IOException("bad value [" + argText + "] for " + argKey, ex);
        }
    }
}
