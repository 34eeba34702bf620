/*
 * Turns an auth request into the message to send. A silent forward request passes straight
 * through. Any other request must be an IJaxbAuthRequest, whose marshall object is written as
 * indented XML under a root element named RequestData. Checked failures are wrapped in
 * ConfigException; runtime exceptions propagate unchanged.
 */
package dtv.tenderauth.impl.jaxb;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.AbstractRequestConverter;
import dtv.tenderauth.impl.xpay.XpaySilentForwardRequest;
import dtv.util.config.ConfigException;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

/**
 * Base auth request converter for Jaxb Marshalling
 *
 */
public class JaxbRequestConverter extends AbstractRequestConverter {

    @Override
    protected Object convertRequestImpl(IAuthRequest argAuthRequest) {

        try {
            // Silent forward requests already carry their payload, so it is passed through unchanged.
            if (argAuthRequest instanceof XpaySilentForwardRequest) {
                return ((XpaySilentForwardRequest) argAuthRequest).getPayload();
            }
            // Any other request type fails this cast with a ClassCastException, which the catch
            // below rethrows as is.
            IJaxbAuthRequest request = (IJaxbAuthRequest) argAuthRequest;
            StringWriter writer = new StringWriter();
            // TODO convert to shared JAXBContext object if time permits
            JAXBContext context = JAXBContext.newInstance(request.getMarshallClass());
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // Wrapping the object in a JAXBElement supplies the root element name, so the marshall
            // class needs no @XmlRootElement annotation.
            marshaller.marshal(
                    new JAXBElement<>(new QName("RequestData"),
                            (Class<Object>) request.getMarshallClass(),
                            request.getMarshallObject()),
                    writer);
            return writer.getBuffer().toString();
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw ((RuntimeException) ex);
            }
            throw new ConfigException(ex);
        }
    }
}
