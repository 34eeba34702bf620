/*
 * Represents the reply to a Canadian private credit application. Applicant details are read back
 * from the application model of the originating request. The response code, account number and
 * credit limit are parsed from field 10 into a CaApplicationResponseBuffer, which is built once on
 * first use. The first character of the response code decides both the action code and the
 * approval status text. The constructor turns an approval into a translatable message that carries
 * the approved amount and the account number.
 */
package dtv.tenderauth.impl.ajb.ca;

import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.ajb.response.AbstractAjbResponse;
import dtv.tenderauth.impl.ajb.response.IAjbPrivateCreditApplicationResponse;

import java.math.BigDecimal;
import java.util.Date;

@SuppressWarnings("deprecation")
public class AjbPrivateCreditCaApplicationResponse extends AbstractAjbResponse implements IAjbPrivateCreditApplicationResponse {

   /**
    * One shared factory builds every formattable that this class uses to compose its approval
    * message.
    */
   private static final FormattableFactory FF = FormattableFactory.getInstance();

   /**
    * Private Credit application response
    */
   public AjbPrivateCreditCaApplicationResponse(IAuthRequest argRequest, String[] argFields, String argAuthorizationCode) {
      // The base constructor must store the raw fields first, because getActionCode below reads
      // field 10 through getResponseBuffer.
      super(argRequest, argFields, argAuthorizationCode);

      // A message is set here only for an approval; other outcomes get no message from this
      // constructor.
      if (this.getActionCode() == AC_APPROVED) {
         IFormattable approvedAmount = FF.getSimpleFormattable(this.getApprovedAmount(), FormatterType.MONEY);
         IFormattable acctNumber = FF.getLiteral(getAccountNumber());
         
         // The translation key takes two arguments: the credit limit formatted as money, and the
         // account number inserted literally without formatting.
         IFormattable message = FF.getTranslatable("_ajbPrivateCreditApproved", new IFormattable[] {approvedAmount, acctNumber });
         this.setMessage(message);
      }
   }

   public IAccountInformation getAccountInformation() {
      return null;
   }

   public String getAccountNumber() {
      return getResponseBuffer().getAccountNumber();
   }

   public int getActionCode() {
      // Only the first character of the response code is checked: a code such as "A01" gives 'A',
      // which maps to AC_APPROVED. A null or empty code gives ' ', which matches no case and falls
      // through to the base class mapping.
      switch (this.getCitiResponseCode()) {
         case 'A': return AC_APPROVED;
         case 'D': return AC_APPLICATION_DECLINED;
         case 'B': return AC_APPLICATION_BANK_DOWN;
         case 'E': return AC_APPLICATION_FORMAT_ERROR;
         case 'C': return 2099;
      }
      int actionCode = super.getActionCode();
      // Base codes 1 to 6 are moved into the application range; for example, 3 becomes
      // AC_APPLICATION_BASE + 3. Zero, negative values and values above 6 are returned unchanged.
      if (actionCode > 0 && actionCode <= 6) {
         actionCode = AC_APPLICATION_BASE + actionCode;
      }
      return actionCode;
   }

   public String getAddress1() {
      return this.getAppReq().getApplicationModel().getAddress1();
   }

   public String getAddress2() {
      return this.getAppReq().getApplicationModel().getAddress2();
   }

   public String getAddress3() {
      return this.getAppReq().getApplicationModel().getAddress3();
   }

   public String getAddress4() {
      return this.getAppReq().getApplicationModel().getAddress4();
   }

   public String getApartment() {
      return getAppReq().getApplicationModel().getApartment();
   }

   /**
    * Every applicant getter goes through this cast, so a request of any other type fails with a
    * ClassCastException.
    */
   public AjbPrivateCreditCaApplicationRequest getAppReq() {
      return (AjbPrivateCreditCaApplicationRequest) this.getRequest();
   }

   /**
    * Every code other than 'A' or 'D' ends up as "CANNOT PROCESS", including 'B', 'C', 'E' and a
    * null or empty code.
    */
   public String getApprovalStatus() {
      switch (this.getCitiResponseCode()) {
         case 'A': return "APPROVED";
         case 'D': return "DECLINE";
      }
      return "CANNOT PROCESS";
   }

   /**
    * The approved amount is the credit limit parsed from the response, not any amount taken from
    * the request.
    */
   public BigDecimal getApprovedAmount() {
      return getResponseBuffer().getCreditLimit();
   }

   public String getBankAddress1() {
      return getAppReq().getApplicationModel().getBankAddress1();
   }

   public String getBankAddress2() {
      return getAppReq().getApplicationModel().getBankAddress2();
   }

   public String getBankChequeingAcct() {
      return getAppReq().getApplicationModel().getBankChequeingAcct();
   }

   public Boolean getBankLoanFlag() {
      return getAppReq().getApplicationModel().getBankLoan();
   }

   public String getBankName() {
      return getAppReq().getApplicationModel().getBankName();
   }

   public String getBankSavingsAcct() {
      return getAppReq().getApplicationModel().getBankSavingsAcct();
   }

   public Date getBirthday() {
      return getAppReq().getApplicationModel().getDateOfBirth();
   }

   public String getCity() {
      return getAppReq().getApplicationModel().getCity();
   }

   public String getCountry() {
      return getAppReq().getApplicationModel().getCountry();
   }

   public String getCreditCard1() {
      return getAppReq().getApplicationModel().getCreditCard1();
   }

   public String getCreditCard1Type() {
      return getAppReq().getApplicationModel().getCreditCard1Type();
   }

   public String getCreditCard2() {
      return getAppReq().getApplicationModel().getCreditCard2();
   }

   public String getCreditCard2Type() {
      return getAppReq().getApplicationModel().getCreditCard2Type();
   }

   public Boolean getDeclineCoverageFlag() {
      return getAppReq().getApplicationModel().getDeclineCoverage();
   }

   public Integer getDependentCount() {
      return getAppReq().getApplicationModel().getDependentCount();
   }

   public String getEmployer() {
      return getAppReq().getApplicationModel().getEmployer();
   }

   public Integer getEmploymentMonths() {
      return getAppReq().getApplicationModel().getEmploymentMonths();
   }

   public String getEmploymentType() {
      return null;
   }

   public Integer getEmploymentYears() {
      return getAppReq().getApplicationModel().getEmploymentYears();
   }

   public String getFirstName() {
      return getAppReq().getApplicationModel().getFirstName();
   }

   public Date getJointBirthDate() {
      return getAppReq().getApplicationModel().getJointBirthDate();
   }

   public String getJointEmployer() {
      return getAppReq().getApplicationModel().getJointEmployer();
   }

   public String getJointFirstName() {
      return getAppReq().getApplicationModel().getJointFirstName();
   }

   public String getJointLastName() {
      return getAppReq().getApplicationModel().getJointLastName();
   }

   public String getLanguage() {
      return "???";
   }

   public String getLastName() {
      return getAppReq().getApplicationModel().getLastName();
   }

   /**
    * The model's middle name is returned as it is, without shortening it to an initial.
    */
   public String getMiddleInitial() {
      return getAppReq().getApplicationModel().getMiddleName();
   }

   public BigDecimal getMonthlyIncome() {
      return getAppReq().getApplicationModel().getMonthlyIncome();
   }

   public BigDecimal getNetChargeAmount() {
      return getAppReq().getApplicationModel().getChargeAmount();
   }

   public String getOccupation() {
      return getAppReq().getApplicationModel().getOccupation();
   }

   public String getPostalCode() {
      return getAppReq().getApplicationModel().getPostalCode();
   }

   public String getPreviousEmployer() {
      return getAppReq().getApplicationModel().getPreviousEmployer();
   }

   public Integer getPreviousEmploymentMonths() {
      return getAppReq().getApplicationModel().getPreviousEmploymentMonths();
   }

   public Integer getPreviousEmploymentYears() {
      return getAppReq().getApplicationModel().getPreviousEmploymentYears();
   }

   public String getPreviousOccupation() {
      return getAppReq().getApplicationModel().getPreviousOccupation();
   }

   public Integer getResidenceMonths() {
      return getAppReq().getApplicationModel().getResidenceMonths();
   }

   public String getResidenceStatus() {
      return "???";
   }

   public Integer getResidenceYears() {
      return getAppReq().getApplicationModel().getResidenceYears();
   }

   public String getResponseCode() {
      return getResponseBuffer().getResponseCode();
   }

   /**
    * The location comes from the request's line item rather than from the application model.
    */
   public long getRetailLocNumber() {
      return getAppReq().getLineItem().getRetailLocationId();
   }

   public BigDecimal getSaleAmount() {
      return getAppReq().getApplicationModel().getSaleAmount();
   }

   public String getSex() {
      // This uses the same rule as the request buffer, so the value matches what was sent. The
      // salutation is checked first and the gender second, giving "U" when neither matches. For
      // example, "Mrs" does not start with "MS", so it reaches the "MRS" check and returns "F".
      return CaApplicationRequestBuffer.getSex(getAppReq().getApplicationModel());
   }

   public String getSocialSecurityNumber() {
      return getAppReq().getApplicationModel().getSocialSecurityNumber();
   }

   public String getState() {
      return getAppReq().getApplicationModel().getState();
   }

   public String getTelephone1() {
      return getAppReq().getApplicationModel().getHomePhoneNumber();
   }

   public String getTelephone2() {
      return getAppReq().getApplicationModel().getWorkPhoneNumber();
   }

   public String getWorkAddress() {
      return getAppReq().getApplicationModel().getWorkAddress();
   }

   /**
    * Returning a space for a null or empty code lets both switch statements fall through to their
    * defaults instead of failing on charAt.
    */
   private char getCitiResponseCode() {
      String rc = getResponseCode();
      if (rc != null && rc.length() > 0) {
         return rc.charAt(0);
      }
      return ' ';
   }
   
   /**
    * The parsed response is cached in this field, and every later accessor reuses it.
    */
   private CaApplicationResponseBuffer responseBuffer_;

   private CaApplicationResponseBuffer getResponseBuffer() {
      if (responseBuffer_ == null) {
         // Field index 10 holds the application-specific response data, which is parsed only on
         // the first call.
         responseBuffer_ = new CaApplicationResponseBuffer(getField(10));
      }
      return responseBuffer_;
   }
}
