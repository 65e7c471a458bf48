/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Runs an operation on records: the plug-ins that the entity's layout lists for the operation get
 * their hooks in the host's order, and the records are saved inside the transaction. Each run is
 * noted in MemoryStore.OPERATIONS.
 */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks, OperateOption option) {
        return executeOperate(operationKey, entity,
                BusinessDataServiceHelper.load(entity, "", new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))}), option);
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] dataEntities, OperateOption option) {
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : EntityMetadataCache.getLayout(entity).operations.getOrDefault(operationKey, new ArrayList<>())) {
            try {
                plugins.add((AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create operation plug-in " + className, e);
            }
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        plugins.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities)));
        SaveServiceHelper.save(dataEntities);
        plugins.forEach(p -> p.endOperationTransaction(new EndOperationTransactionArgs(operationKey, dataEntities)));
        plugins.forEach(p -> p.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, dataEntities)));
        // This stub always reports success and lists every record as succeeded, with no validation
        // step, whereas the platform's operation can report failure and return records that failed
        // validation.
        OperationResult result = new OperationResult(true);
        for (DynamicObject record : dataEntities) {
            result.getSuccessPkIds().add(record.getPkValue());
        }
        MemoryStore.OPERATIONS.add(operationKey + " " + entity + " " + result.getSuccessPkIds() + (option == null ? "" : " " + option));
        return result;
    }
}
