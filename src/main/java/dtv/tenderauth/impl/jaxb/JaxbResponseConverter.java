/*
 * Turns a raw XML response string back into an IAuthResponse. The text is unmarshalled as
 * commResponseClass_, and the resulting object is passed, together with the original request, to a
 * constructor of authResponseClass_. Both classes are supplied through setParameter, which must
 * run before convertResponse. Otherwise the null class throws a NullPointerException. Checked
 * failures are wrapped in ConfigException; runtime exceptions propagate unchanged.
 */
package dtv.tenderauth.impl.jaxb;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthResponseConverter;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.IHasParameters;
import dtv.util.ObjectUtils;
import dtv.util.config.ConfigException;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

/**
 * Base auth response converter for Jaxb Marshalling
 *
 */
public class JaxbResponseConverter implements IAuthResponseConverter, IHasParameters {
    public static final String PARAM_COMM_RESPONSE_CLASS = "commResponseClass";
    public static final String PARAM_AUTH_RESPONSE_CLASS = "authResponseClass";

    private Class<Object> commResponseClass_;
    private Class<IAuthResponse> authResponseClass_;

    @Override
    public IAuthResponse convertResponse(Object argResponseObject, IAuthRequest argOriginalRequest) {
        try {
            // The response object must be a String; any other type throws a ClassCastException,
            // which is rethrown unchanged.
            StringReader r = new StringReader((String) argResponseObject);
            // TODO reuse JaxbContext
            JAXBContext context = JAXBContext.newInstance(commResponseClass_.getPackage().getName());
            Unmarshaller unm = context.createUnmarshaller();
            // Unmarshalling with a declared type maps the document's root element to
            // commResponseClass_ whatever that element is named.
            JAXBElement<Object> element = unm.unmarshal(new StreamSource(r), commResponseClass_);
            Object o = element.getValue();

            // Any exception from the first attempt triggers the fallback, including one thrown
            // inside a matching constructor. A failure in the fallback reaches the outer catch.
            try {
                // first try a constructor taking a plain Object
                return (IAuthResponse) ObjectUtils.createInstance(
                        authResponseClass_,
                        new Class<?>[] {Object.class, IAuthRequest.class},
                        new Object[] {o, argOriginalRequest});
            } catch (Exception exEntry) {
                // fall back to a constructor taking the comm response class
                return (IAuthResponse) ObjectUtils.createInstance(
                        authResponseClass_,
                        new Class<?>[] {commResponseClass_, IAuthRequest.class},
                        new Object[] {o, argOriginalRequest});
            }
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw ((RuntimeException) ex);
            }
            throw new ConfigException(ex);
        }
    }

    @Override
    public void setParameter(String argName, Object argValue) {
        // Values that are not Class instances, and unknown names, are ignored without error.
        // Setting the same name again replaces the earlier class.
        if (argValue instanceof Class<?> && PARAM_COMM_RESPONSE_CLASS.equals(argName)) {
            commResponseClass_ = (Class<Object>) argValue;
        } else if (argValue instanceof Class<?> && PARAM_AUTH_RESPONSE_CLASS.equals(argName)) {
            authResponseClass_ = (Class<IAuthResponse>) argValue;
        }
    }
}
