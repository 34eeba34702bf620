package dtv.tenderauth.impl.ajb.ca;

import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.util.DateUtils;
import dtv.util.StringUtils;
import dtv.util.ThreadSafeFormat;
import dtv.util.sequence.SequenceFactory;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trn.IPosTransaction;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Date;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings({"deprecation","unused"})
public class CaApplicationRequestBuffer {
   private static final String SEQ_TYPE_PRIVATE_CREDIT_MICROFILM_NUMBER = "PRIVATE_CREDIT_MICROFILM_NUMBER";
   private static final Logger logger_ = LogManager.getLogger(CaApplicationRequestBuffer.class);
   private static final String VISA = "VISA";
   private static final String MASTERCARD = "MASTERCARD";
   private static final String OIL = "OIL";
   private static final String DEPT = "DEPT";

   /**
    * Convert the salutation/gender into one of "M", "F" or "U".
    */
   public static String getSex(PrivateCreditApplicationModel argModel) {
      String salutation = argModel.getParty().getSalutation();
      if (salutation != null) {
         if (salutation.toUpperCase().startsWith("MS")) {
            return "F";
         } else if (salutation.toUpperCase().startsWith("MRS")) {
            return "F";
         } else if (salutation.toUpperCase().startsWith("MISS")) {
            return "F";
         } else if (salutation.toUpperCase().startsWith("MR")) {
            return "M";
         }
      }
      String gender = argModel.getParty().getGender();
      if (gender != null) {
         if (gender.startsWith("M")) {
            return "M";
         } else if (gender.startsWith("F")) {
            return "F";
         }
      }
      return "U";
   }

   private static Format moneyFormat_ = ThreadSafeFormat.getDecimalInstance("0", DecimalFormatSymbols.getInstance(Locale.US));
   private static Format dateFormat_ = ThreadSafeFormat.getDateInstance("MMddyyyy");
   private int cursor_ = 0; // indicates the next field position for the API to store the data
   private final StringBuffer contents_ = new StringBuffer();

   public CaApplicationRequestBuffer(PrivateCreditApplicationModel argModel) {
      setNextField(4, "APII"); // system/company type
      setNextField(1, "N");    // Conditional PIN
      setNextField(3, "000");    // Conditional ACP
      setNextField(3, "114");    // conditional dealer number
      setNextField(8, "9000");

      setNextField(3, argModel.getLineItem().getRetailLocationId()); // branch code:  retail Location ID
      setNextField(1, "");      // income amount code (unused)
      setNextField(15, argModel.getLastName().toUpperCase());  // last name (uppercase)
      setNextField(10, argModel.getFirstName().toUpperCase()); // first name (uppercase)
      setNextField(1, argModel.getMiddleName());
      setNextField(3, argModel.getSuffix()); // optional suffix
      setNextField(30, argModel.getAddress1()); // street address
      setNextField(5, argModel.getApartment());
      setNextField(22, argModel.getCity());
      setNextField(3, argModel.getState());
      setNextField(6, argModel.getPostalCode());
      setNextField(3, ""); // country
      setNextField(2, argModel.getResidenceYears());
      setNextField(2, argModel.getResidenceMonths());
      setNextField(10, StringUtils.removeNonAlphaNumeric(argModel.getHomePhoneNumber()));
      setNextField(2, 1L); // home phone type, always '1'
      setNextField(9, StringUtils.removeNonAlphaNumeric(argModel.getSocialSecurityNumber())); // social security number
      setNextField(15, "");
      setNextField(16, "");
      Date dob = argModel.getDateOfBirth();
      setNextField(8, dob); // date of birth
      if (dob == null) {
         setNextField(3, "");
      } else {
         int age = DateUtils.getAge(DateUtils.getNewDate(), dob);
         setNextField(3, age); // age
      }
      setNextField(1, true); // age verified
      setNextField(1, true); // sin/ss verified
      setNextField(1, true); // current address verified
      setNextField(1, true); // personal info verified
      setNextField(30, ""); // prev addr (line1)
      setNextField(5, "");  // prev addr (apt)
      setNextField(22,""); // prev addr (city)
      setNextField(3, ""); // prev addr (prv)
      setNextField(3, ""); // prev addr (cnt)
      setNextField(6, ""); // prev addr (zip)
      setNextField(3, ""); // prev length of res (years)
      setNextField(2, ""); // prev length of res (months)

      setNextField(30, argModel.getEmployer()); // employer name
      setNextField(30, argModel.getEmailAddress()); // email address
      setNextField(10, StringUtils.removeNonAlphaNumeric(argModel.getWorkPhoneNumber())); // employer phone
      setNextField(2, argModel.getEmploymentYears()); // current job duration (yrs)
      setNextField(2, argModel.getEmploymentMonths()); // current job duration (mths)
      setNextField(1, argModel.getEmploymentType());
      setNextField(20, argModel.getOccupation());
      setNextField(2, ""); // prev job duration yrs
      setNextField(9, argModel.getMonthlyIncome()); // per-month income
      setNextField(30, ""); // prev employer name
      setNextField(30, ""); // prev employer address / line1
      setNextField(30, ""); // prev employer address / line2
      setNextField(2, ""); // unused
      setNextField(20, ""); // prev job title

      setNextField(2, argModel.getDependentCount());
      setNextField(1, ! StringUtils.isEmpty(argModel.getBankChequeingAcct())); // checking account
      setNextField(23, argModel.getBankChequeingAcct());
      setNextField(30, argModel.getBankName());
      setNextField(30, argModel.getBankAddress1());
      setNextField(30, argModel.getBankAddress2());
      setNextField(30, argModel.getBankSavingsAcct());
      setNextField(1, argModel.getBankLoan());
      setNextField(2, ""); // reserved
      setNextField(1, ! StringUtils.isEmpty(argModel.getBankSavingsAcct())); // saving accounts
      setNextField(30, ""); // credit loc 2nd bank: name
      setNextField(30, ""); // credit loc 2nd bank: address line 1
      setNextField(30, ""); // credit loc 2nd bank: address line 2
      setNextField(1, false); // reserved
      setNextField(2, ""); // reserved
      setNextField(1, ! (StringUtils.isEmpty(argModel.getCreditCard1()) && StringUtils.isEmpty(argModel.getCreditCard2())));
      setNextField(20, ""); // creditor name
      setNextField(30, ""); // creditor address line 2
      setNextField(22, ""); // creditor address line 3
      setNextField(2, ""); // creditor country
      setNextField(7, ""); // balance outstanding
      setNextField(7, ""); // special relationship
      setNextField(1, argModel.getResidenceStatus());

      setNextField(1, getVisaMCFlag(argModel));  // visa/mc flag
      setNextField(23,  getVisaAccount(argModel));  // visa account
      setNextField(23,  getMCAccount(argModel));    // mc account
      setNextField(1, getDepartmentStoreCardFlag(argModel));
      setNextField(1, getOilCardCardFlag(argModel));
      setNextField(7, getMicroFilmNumber());       // microfilm #
      setNextField(8, "");      // viewcode 1987 (unused)
      setNextField(1, getLanguageCode(argModel));
      setNextField(8, "");      // viewcode 1988 (unused)
      setNextField(1, "");      // viewcode ext_acctstatus (unused)
      setNextField(30, argModel.getJointLastName());
      setNextField(8, argModel.getJointBirthDate());
      setNextField(30, argModel.getJointEmployer());
      setNextField(1, "R");     // relationship (fixed to "R")
      setNextField(1, getSex(argModel));
      setNextField(6, argModel.getSaleAmount());
      setNextField(6, "-ABCD-");     // user tracking
      setNextField(5, argModel.getLineItem().getRetailLocationId());
      setNextField(9, getSocialInsuranceNumber(argModel));
   }

   public String getContents() {
      return contents_.toString();
   }

   /**
    * Overwrites a field of the buffer with a space-padded value.
    *
    * @param argStart 0-based array index
    * @param argLength
    * @param argValue
    */
   public void setField(int argStart, int argLength, Object argValue) {
      int end = argStart + argLength;
      contents_.replace(argStart, end, formatField(StringUtils.nonNull(argValue), argLength));
   }

   protected void setNextField(int argLength, BigDecimal argValue) {
      setNextField(argLength, formatField(argValue, argLength));
   }

   protected void setNextField(int argLength, boolean argValue) {
      String value;
      if (argValue) {
         value = "Y";
      } else {
         value = "N";
      }
      setNextField(argLength, formatField(value, argLength));
   }

   protected void setNextField(int argLength, Boolean argValue) {
      if (argValue == null) {
         setNextField(argLength, "");
      } else {
         setNextField(argLength, argValue.booleanValue());
      }
   }

   protected void setNextField(int argLength, Date argValue) {
      setNextField(argLength, formatField(argValue, argLength));
   }

   protected void setNextField(int argLength, Integer argValue) {
      if (argValue == null) {
         setNextField(argLength, "");
      } else {
         setNextField(argLength, formatField(argValue.longValue(), argLength));
      }
   }

   protected void setNextField(int argLength, long argValue) {
      setNextField(argLength, formatField(argValue, argLength));
   }

   protected void setNextField(int argLength, String argValue) {
      int end = cursor_ + argLength;
      while (contents_.length() < end) {
         contents_.append(" ");
      }
      contents_.replace(cursor_, end, formatField(argValue, argLength));
      cursor_ += argLength;
   }

   /**
    * Formats the monetary value bigdecimal to a proper line buffer value.
    * @param argField
    * @param argLength
    * @return zero-padded string with no decimal point
    */
   private String formatField(BigDecimal argField, int argLength) {
      if (argField == null) {
         return formatField("", argLength);
      }
      return formatNumberField(moneyFormat_.format(argField.abs()), argLength);
   }

   /**
    * Formats the date to a space-padded string in MMDDYYYY format.
    */
   private String formatField(Date argField, int argLength) {
      String s;
      if (argField == null) {
         s = "";
      } else {
         s = dateFormat_.format(argField);
      }
      return formatField(s, argLength);
   }

   /**
    * Formats the 'number' to a zero-padded string up to argLength.
    */
   private String formatField(long argField, int argLength) {
      return formatFieldImpl(String.valueOf(argField), argLength, true);
   }

   /**
    * Pads the 'textual' string to the right with spaces up to argLength.
    */
   private String formatField(String argField, int argLength) {
      return formatFieldImpl(argField, argLength, false);
   }

   private String formatFieldImpl(String argField, int argLength, boolean argAsNumber) {
      StringBuffer sb = new StringBuffer(argLength * 2);
      sb.append(StringUtils.nonNull(argField));
      if (argAsNumber) {
         while (sb.length() < argLength) {
            sb.insert(0, '0');
         }
      } else {
         while (sb.length() < argLength) {
            sb.append(' ');
         }
      }

      if (sb.length() > argLength) {
         if (argAsNumber) {
            // drop the leading digits
            sb.replace(0, sb.length() - argLength, "");
         } else {
            // truncate the end of the string.
            sb.setLength(argLength);
         }
      }

      return sb.toString().substring(0, argLength);
   }

   private String formatNumberField(String argField, int argLength) {
      return formatFieldImpl(argField, argLength, true);
   }

   private String getCreditCard(PrivateCreditApplicationModel argModel, String argCardType) {
      if (argCardType.equals(argModel.getCreditCard1Type())) {
         return argModel.getCreditCard1();
      } else if (argCardType.equals(argModel.getCreditCard2Type())) {
         return argModel.getCreditCard2();
      } else {
         return null;
      }
   }

   private boolean getDepartmentStoreCardFlag(PrivateCreditApplicationModel argModel) {
      return hasCardType(argModel, DEPT);
   }

   private String getLanguageCode(PrivateCreditApplicationModel argModel) {
      if (argModel.getLocale() == null) {
         return null;
      } else if (argModel.getLocale().startsWith(Locale.ENGLISH.getLanguage())) {
         return "1";
      } else if (argModel.getLocale().startsWith(Locale.FRENCH.getLanguage())) {
         return "9";
      } else {
         logger_.warn("unexpected locale '" + argModel.getLocale() + "'");
         return null;
      }
   }

   private String getMCAccount(PrivateCreditApplicationModel argModel) {
      return getCreditCard(argModel, MASTERCARD);
   }

   private String getMicroFilmNumber() {
      return SequenceFactory.getNextStringValue(SEQ_TYPE_PRIVATE_CREDIT_MICROFILM_NUMBER);
   }

   private boolean getOilCardCardFlag(PrivateCreditApplicationModel argModel) {
      return hasCardType(argModel, OIL);
   }

   /**
    * Returns the social insurance number of the employee (cashier) operating the transaction.
    */
   private String getSocialInsuranceNumber(PrivateCreditApplicationModel argModel) {
      IAuthorizableLineItem lineItem = argModel.getLineItem();
      IPosTransaction tran = lineItem.getParentTransaction();
      IParty operatorParty = tran.getOperatorParty();
      String socialInsuranceNumber = operatorParty.getSocialSecurityNbr();
      if (StringUtils.isEmpty(socialInsuranceNumber)) {
         throw new IllegalStateException("The employee does not have a Social Insurance Number. " +
                                         " The authorization cannot proceed.  No data in " +
                                         "crm_party.social_security_nbr for party_id='" + operatorParty.getPartyId() + "', " +
                                         "employee_id='" + operatorParty.getEmployeeId() + "'" +
                                         "--should have the employee's S.I.N.");
      }
      return socialInsuranceNumber;
   }
   private String getVisaAccount(PrivateCreditApplicationModel argModel) {
      return getCreditCard(argModel, VISA);
   }

   private boolean getVisaMCFlag(PrivateCreditApplicationModel argModel) {
      return hasCardType(argModel, VISA) || hasCardType(argModel, MASTERCARD);
   }

   private boolean hasCardType(PrivateCreditApplicationModel argModel, String argCardType) {
      return argCardType.equals(argModel.getCreditCard1Type()) || argCardType.equals(argModel.getCreditCard2Type());
   }
}
