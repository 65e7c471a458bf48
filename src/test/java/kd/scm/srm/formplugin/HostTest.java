package kd.scm.srm.formplugin;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.orm.MemoryStore;

/** Runs each test on an empty store, with the records the test puts in. */
public abstract class HostTest {
    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    public static DynamicObject rec(String entity, Object... nameValues) {
        return MemoryStore.insert(entity, nameValues);
    }

    static DynamicObject stored(DynamicObject record) {
        return MemoryStore.find(record.getDataEntityType().getName(), record.getPkValue());
    }

    static List<DynamicObject> all(String entity) {
        return MemoryStore.select(entity, null, "id");
    }

    /** Opens a new bill of the form. */
    public static FormView newBill(String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        return FormView.open(parameter);
    }
}
