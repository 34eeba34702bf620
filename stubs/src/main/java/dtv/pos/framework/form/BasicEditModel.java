package dtv.pos.framework.form;

import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.form.IEditModelField;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// Stand-in for the POS host's form model base: the fields, each a bean property of the model.
public class BasicEditModel implements IEditModel {

    /** The event a model posts when what it shows changed. */
    public static final EventEnum STATUS_CHANGED = new EventEnum("STATUS_CHANGED");
    protected static final FormattableFactory FF = FormattableFactory.getInstance();

    /** Posts the model's events, with the model as their source's owner. */
    protected final Eventor events_ = new DefaultEventor(new EventDescriptor(getClass(), this));

    private final List<IEditModelField<?>> fields_ = new ArrayList<>();

    /**
     * @param argTitle the form's title (not kept here)
     * @param argDescription the form's description (not kept here)
     */
    public BasicEditModel(IFormattable argTitle, IFormattable argDescription) {
    }

    @Override
    public List<String> getFieldKeys() {
        List<String> keys = new ArrayList<>();
        for (IEditModelField<?> f : fields_) {
            keys.add(f.getFieldKey());
        }
        return keys;
    }

    @Override
    public Object getValue(String argFieldKey) {
        String name = Character.toUpperCase(argFieldKey.charAt(0)) + argFieldKey.substring(1);
        for (Method m : getClass().getMethods()) {
            if ((m.getParameterCount() == 0) && (m.getName().equals("get" + name) || m.getName().equals("is" + name))) {
                try {
                    return m.invoke(this);
                }
                catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot read field " + argFieldKey, ex);
                }
            }
        }
        throw new IllegalStateException("no field " + argFieldKey);
    }

    protected <T> void addField(IEditModelField<T> argField) {
        fields_.add(argField);
    }

    protected <T> void addField(String argFieldKey, Class<T> argType) {
        fields_.add(new EditModelField<>(argFieldKey));
    }

    /** Called once the fields are added (nothing to prepare here). */
    protected void initializeFieldState() {
    }
}
