package dtv.pos.framework.form;

import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.form.IEditModelField;

// Stand-in for the POS host's form model field: a bean property of the model, shown under its key.
public class EditModelField<T> implements IEditModelField<T> {

    private final String fieldKey_;

    EditModelField(String argFieldKey) {
        fieldKey_ = argFieldKey;
    }

    /**
     * @param argModel the model that owns the field
     * @param argFieldKey the field's key, also the name of its bean property
     * @param argType the value type (not kept here)
     * @param argAttributes display attributes (not used here)
     */
    public static <T> EditModelField<T> makeFieldDef(IEditModel argModel, String argFieldKey, Class<T> argType,
        int argAttributes) {
        return new EditModelField<>(argFieldKey);
    }

    @Override
    public String getFieldKey() {
        return fieldKey_;
    }
}
