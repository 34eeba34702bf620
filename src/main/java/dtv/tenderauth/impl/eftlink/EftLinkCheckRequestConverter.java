package dtv.tenderauth.impl.eftlink;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import dtv.util.ThreadSafeFormat;
import dtv.xst.dao.ttr.ICheckTenderLineItem;
import dtv.xst.dao.ttr.IIdentityVerification;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.io.IOException;
import java.io.StringWriter;
import java.text.Format;
import java.util.Date;
import java.util.List;

import manito.eft.interfaces.EPSCheque;
import manito.eft.interfaces.EPSRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * Authorization Request Converter for EFTLink check requests.
 *
 */
@SuppressWarnings("serial")
public class EftLinkCheckRequestConverter extends EftLinkCommonRequestConverter {

    private static final Logger LOG
        = LogManager.getLogger();

    private static final Format DATE_FORMAT = ThreadSafeFormat.getDateInstance("yyyyMMdd");

    /**
     * Adds MICR or keyed account information to the EFTLink request.
     *
     * @param argCheckLine The check line item.
     * @param argCheck Destination object.
     */
    protected void addCheckDetails(ICheckTenderLineItem argCheckLine,
            EPSCheque argCheck) {

        if (EftLinkUtils.isKeyed(argCheckLine.getEntryMethodCode())) {

            // Keyed account information.
            argCheck.setRouting(argCheckLine.getBankId());
            argCheck.setAccount(argCheckLine.getCheckAccountNumber());
            argCheck.setNumber(argCheckLine.getCheckSequenceNumber());
        } else {
            // Scanned MICR line.
            argCheck.setRawData(argCheckLine.getMicrData());
        }
    }

    /**
     * Adds customer birth date data to the 'identification' struct.
     *
     * @param argLine
     * @param argJsonGenerator
     *
     * @throws java.io.IOException
     */
    protected void addDateOfBirth(ICheckTenderLineItem argLine, JsonGenerator argJsonGenerator)
        throws IOException {

        Date dob = argLine.getCustomerBirthDate();
        if (dob != null) {
            argJsonGenerator.writeStringField("dob", DATE_FORMAT.format(dob));
        }
    }

    /**
     * Adds identification information to the EFTLink request.
     *
     * @param argCheck Destination object.
     * @param argLine The check line item.
     */
    protected void addIdentification(EPSCheque argCheck, ICheckTenderLineItem argLine) {
        try (StringWriter out = new StringWriter();
                JsonGenerator generator = new JsonFactory().createGenerator(out)) {
            generator.writeStartObject();
            IIdentityVerification dl = getIdentityVerification(argLine);
            if (dl != null) {
                argCheck.setIdType(dl.getIdTypeCode());
                generator.writeStringField("province", dl.getIssuingAuthority());
                generator.writeStringField("id", dl.getIdNumber());
            }
            addDateOfBirth(argLine, generator);
            generator.writeEndObject();
            generator.flush();
            argCheck.setIdDetails(out.getBuffer().toString());
        } catch (IOException ex) {
            throw new Error(ex);
        }
    }

    /**
     * Extracts single customer identity verification data from the tender line.
     *
     * @param argTenderLine
     *
     * @return The first identity verification, or null if there is none.
     */
    protected IIdentityVerification getIdentityVerification(ITenderLineItem argTenderLine) {

        List<IIdentityVerification> verifications = argTenderLine.getIdentityVerifications();

        if (verifications != null && !verifications.isEmpty()) {
            return verifications.get(0);
        }

        return null;
    }

    /**
     * Populates the request with request type and check details.
     *
     * @param argAuthRequest
     *
     * @return The populated request.
     */
    @Override
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {

        EntryMessage m = LOG.traceEntry();

        EPSRequest request = super.makeEPSRequest(argAuthRequest);

        ICheckTenderLineItem checkLine = (ICheckTenderLineItem)argAuthRequest.getLineItem();
        // Check account data, if any is present.
        EPSCheque check = new EPSCheque();
        // Add identification data if applicable.
        addIdentification(check, checkLine);
        // Keyed account or MICR data.
        addCheckDetails(checkLine, check);
        request.setCheque(check);

        return LOG.traceExit(m, request);
    }
}
